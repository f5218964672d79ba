package qnext.external.services.lib.external.util;

/**
 * Comparison of numbers for sorting.
 */
public final class NumberCompare {

    private NumberCompare() {
    }

    public static int compare(long first, long second) {
        // Unlike first - second, this cannot overflow: Long.MIN_VALUE against 1 still gives a
        // negative result.
        return Long.compare(first, second);
    }
}
