package app.util;

import androidx.activity.o_2;

import intrinsics.Checks;

import java.io.Serializable;

import v4.Producer;

public final class Lazy<T> implements Serializable {

    @Override
    public final String toString() {
        return cachedValue != o_2.J ? String.valueOf(getValue()) : "Lazy value not initialized yet.";

    }

    public Producer<? extends T> initializer;
    public volatile Object cachedValue;
    public final Object lock;

    public Lazy(Producer<? extends T> initializer) {
        this.initializer = initializer;
        this.cachedValue = o_2.J;
        this.lock = this;
    }

    @SuppressWarnings("unchecked")
    public final T getValue() {
        Object value = this.cachedValue;
        if (value != o_2.J) {
            return (T) value;
        }
        synchronized (this.lock) {
            value = this.cachedValue;
            if (value == o_2.J) {
                Producer<? extends T> got = this.initializer;
                Checks.checkNotNull(got);
                value = got.invoke();
                this.cachedValue = value;
                this.initializer = null;
            }
        }
        return (T) value;
    }
}
