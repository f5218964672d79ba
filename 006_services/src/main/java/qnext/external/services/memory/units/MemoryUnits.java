package qnext.external.services.memory.units;

/**
 * KILOBYTE to MEGABYTE units of BYTES
 */
public class MemoryUnits {

    /**
     * Kilobyte units of BYTES
     */
    public static long KILOBYTE = 1024;
    /**
     * same value as KILOBYTE
     */
    public static long KILOBYTE_COPY = KILOBYTE;

    /**
     * Mebibyte units of BYTE
     */
    public static long MEGABYTE = KILOBYTE * KILOBYTE;
}
