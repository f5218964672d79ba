package qnext.external.services.lib.audio;

public class AudioTimeConverter {

    private int bits; // bit count this converter was created with
    public static final int TO_BYTES = 0;
    public static final int TO_KILOBYTES = 1;
    public static final int TO_MEGABYTES = 2;
    public static final int BYTES = 10; // bytes
    public static final int KILOBYTES = 11; // kilo bytes
    public static final int MEGABYTES = 12; // mega bytes
    public static final int KILO = 1000; // kilo or thousand
    public static final int MEGA = 1000000; // mega or million
    public static final int BITS_PER_BYTE = 8; // 8 bits per byte

    public AudioTimeConverter(int bitValue){
        bits = bitValue;
    }

    public int convert(int toUnit){
        return convertUnit(toUnit,  bits);
    }

    // TO_* units divide the value by 8 first; the others scale it as is.
    // Returns -1 for a zero value or an unknown unit.
    public static int convertUnit(int toUnit, int fromBits){
        // Only zero is rejected, so negative values still pass through and convert.
        if (0 != fromBits){
            switch (toUnit) {
                case TO_BYTES :
                    return (fromBits / BITS_PER_BYTE);
                case TO_KILOBYTES :
                    // Integer division truncates at each step, so 8 000 000 bits give 1000
                    // kilobytes but 7999 bits give 0.
                    return (fromBits / BITS_PER_BYTE)/KILO;
                case TO_MEGABYTES :
                    return (fromBits / BITS_PER_BYTE)/MEGA;
                case BYTES :
                    return fromBits;
                case KILOBYTES :
                    return fromBits/KILO;
                case MEGABYTES :
                    return fromBits/MEGA;
                default :
                    return -1; // unknown unit
            }
        }

        return -1; // zero value
    }

    // product truncated to int
    public static int multiplyToInt(long bytesPerSeconds, int durationInMicros){
        return (int)((bytesPerSeconds) * durationInMicros);
    }

    public static long toSeconds(int microsec){
        // Integer division truncates toward zero, so 1 999 999 gives 1 and -1 500 000 gives -1.
        return (microsec / 1000000);
    }

    public static long toMicros(long secs){
        return (secs * 1000000);
    }

    // value * 1 000 000 / divisor; -1 for a negative value or a non-positive divisor
    public static long ratioMicros(long microseconds, int millisecOrSecOrMicrosecValue){
        // Multiplying before dividing keeps the fraction, so 3 and 2 give 1 500 000 rather than 1
        // 000 000.
        return microseconds < 0 || millisecOrSecOrMicrosecValue <= 0 ? -1 : ((microseconds * 1000000L) / millisecOrSecOrMicrosecValue);
    }

    // value * factor / 1 000 000; -1 for a negative value or a non-positive factor
    public static long scaleMicros(long milliseconds, int microsec){
        // The multiplication is done in long, so 1500 and 2 000 000 give 3000.
        return milliseconds < 0 || microsec <= 0 ? -1 : ((milliseconds * microsec) / 1000000);
    }
}
