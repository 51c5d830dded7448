package app.util;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Represents a generic pair of two values.
 *
 * Two pairs are equal if both components are equal.
 *
 * @param <A> type of the first value.
 * @param <B> type of the second value.
 */
public final class Pair<A, B> implements Serializable {
    /**
     * Java serialization of a pair succeeds only if both components are serializable.
     */
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    /** Returns string representation of the pair including its first and second values. */
    @Override
    public final String toString() {
        return "(" + first + ", " + second + ")";
    }

    @Override
    public final boolean equals(Object o) {
        // Any two Pairs compare by their components with a null-safe equals, whatever their type
        // arguments.
        if (this == o) return true;
        if (!(o instanceof Pair)) return false;

        Pair<?, ?> other = (Pair<?, ?>) o;

        if (!Intrinsics.areEqual(first, other.first)) return false;
        if (!Intrinsics.areEqual(second, other.second)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // A null component counts as 0, matching equals. For example, component hashes 1 and 2
        // give 31 * 1 + 2 = 33.
        int result = first != null ? first.hashCode() : 0;
        result = 31 * result + (second != null ? second.hashCode() : 0);
        return result;
    }
}
