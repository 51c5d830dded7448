/*
 * Single shared stateless instance whose toString prints the Kotlin Unit name.
 */
package app.util;

public final class Unit {

    public static final Unit INSTANCE = new Unit();

    @Override
    public final String toString() {
        return "kotlin.Unit";
    }
}
