/*
 * Interprets a result stored as a plain Object: a Failure wrapper means failure, and anything else
 * is a success value. exceptionOrNull returns the wrapped Throwable, or null for any non-Failure
 * value, including null itself.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Result<T> implements Serializable {

    public static final Throwable exceptionOrNull(Object result) {
        return result instanceof Failure
                ? ((Failure) result).exception
                : null;
    }

    public final static class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            // A null exception is rejected here, which keeps hashCode below from throwing.
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        @Override
        public final boolean equals(Object o) {
            // Two failures are equal only when their exceptions are equal by equals.
            return o instanceof Failure && Intrinsics.areEqual(this.exception, ((Failure) o).exception);
        }

        @Override
        public final int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        public final String toString() {
            return "Failure(" + this.exception + ')';
        }
    }
}
