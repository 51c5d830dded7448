package app.util;

import kotlin.UNINITIALIZED_VALUE;

import intrinsics.Checks;

import java.io.Serializable;

import v4.Producer;

public final class Lazy<T> implements Serializable {

    @Override
    public final String toString() {
        return cachedValue != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";

    }

    public Producer<? extends T> initializer;
    public volatile Object cachedValue;
    public final Object lock;

    public Lazy(Producer<? extends T> initializer) {
        this.initializer = initializer;
        this.cachedValue = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = this;
    }

    @SuppressWarnings("unchecked")
    public final T getValue() {
        Object value = this.cachedValue;
        if (value != UNINITIALIZED_VALUE.INSTANCE) {
            return (T) value;
        }
        synchronized (this.lock) {
            value = this.cachedValue;
            if (value == UNINITIALIZED_VALUE.INSTANCE) {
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
