package app.util;

import java.util.Objects;

/**
 * Small static helpers for null checks, argument checks and comparisons.
 */
public final class Preconditions {
    // An instance of the nested class is created once when this class is loaded.
    static {
        new Marker();
    }

    /**
     * Compares the two long values.
     */
    public static int compareLongs(long l1, long l2) {
        // Compares directly instead of subtracting, which could overflow, e.g. Long.MIN_VALUE - 1.
        // The result is always -1, 0 or 1.
        return l1 < l2 ? -1 : (l1 > l2 ? 1 : 0);
    }

    /**
     * True when both are null. Otherwise o1's equals decides, so the result can depend on argument
     * order.
     */
    public static boolean equalsSafe(Object o1, Object o2) {
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        return Objects.requireNonNull(reference, errorMessage);
    }

    /**
     * Compares the two int values.
     */
    public static int compareInts(int int1, int int2) {
        // Same as compareLongs: no subtraction, and the result is always -1, 0 or 1.
        return int1 < int2 ? -1 : (int1 > int2 ? 1 : 0);
    }

    /**
     * Check the value is greater than zero
     */
    public static int checkPositive(int value, String name) {
        // Zero is rejected too. For example, checkPositive(0, "size") throws "size > 0 required
        // but it was 0".
        if (value <= 0) {
            throw new IllegalArgumentException(name + " > 0 required but it was " + value);
        }
        return value;
    }

    static final class Marker {}
}
