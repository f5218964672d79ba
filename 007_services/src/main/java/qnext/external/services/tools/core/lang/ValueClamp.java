package qnext.external.services.tools.core.lang;

/**
 * Keeps a value within bounds.
 */
public final class ValueClamp {

    private ValueClamp() {
    }

    public static long clamp(long min, long max, long value) {
        // Expects min <= max; otherwise min always wins. E.g. clamp(0, 10, 15) gives 10.
        return Math.max(min, Math.min(max, value));
    }
}
