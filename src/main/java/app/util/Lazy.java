/*
 * Lazily computes a value once and caches it. The first getValue runs the initializer under the
 * lock, stores the result and drops the initializer. Later calls read the volatile cache without
 * locking. A null result is cached like any other, because the uninitialized marker is a separate
 * object.
 */
package app.util;

import kotlin.UNINITIALIZED_VALUE;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;

public final class Lazy<T> implements Serializable {

    @Override
    public final String toString() {
        // Only reports the value once it has been computed; calling toString never triggers the
        // initializer.
        return cachedValue != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";

    }

    public Function0<? extends T> initializer;
    public volatile Object cachedValue;
    public final Object lock;

    public Lazy(Function0<? extends T> initializer) {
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
            // The value is checked again under the lock because another thread may have filled it
            // in while this one waited.
            value = this.cachedValue;
            if (value == UNINITIALIZED_VALUE.INSTANCE) {
                Function0<? extends T> got = this.initializer;
                Intrinsics.checkNotNull(got);
                // If invoke throws, the cache stays uninitialized and the initializer is kept, so
                // the next call tries again.
                value = got.invoke();
                this.cachedValue = value;
                this.initializer = null;
            }
        }
        return (T) value;
    }
}
