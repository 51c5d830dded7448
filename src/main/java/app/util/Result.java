package app.util;

import intrinsics.Checks;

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
            Checks.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        @Override
        public final boolean equals(Object o) {
            return o instanceof Failure && Checks.areEqual(this.exception, ((Failure) o).exception);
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
