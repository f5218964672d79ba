package qnext.external.services.lib.bytes;

public class ByteConverter
{
    private byte [] bytes;
    private long value;

    public ByteConverter(byte [] b) {
        this(b, 0, b.length);
    }

    public ByteConverter(byte [] b, int offset, int length) {
        value = bytesToLong(b, offset, length);
    }

    public ByteConverter(long value) {
        bytes = longToBytes(value, -1);
    }

    public ByteConverter(long value, int length) {
        bytes = longToBytes(value, length);
    }

    public long getValue() {
        return value;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public static long bytesToLong(byte [] towrite, int cursor, int length)
    {
        return bytesToLongWithBits(towrite, cursor, length, false);
    }

    /**
     * Big-endian: the byte at cursor is most significant. With ignoreHighBits each byte holds 7
     * bits, so {0x01, 0x7F} gives 255.
     */
    public static long bytesToLongWithBits(byte [] towrite, int cursor, int length, boolean ignoreHighBits)
    {
        int shiftAmount = ignoreHighBits ? 7 : 8;
        long bitmask = ignoreHighBits ? 0x7f : 0xff;
        long retval = 0;
        // unsigned shifting from right to left
        int end = (cursor+length-1);
        for(int i = cursor; i <= end; i++)
        {
            // Masking stops sign extension of negative bytes; more than 8 bytes, or 9 with 7-bit
            // groups, overflows the long.
            retval = retval | ((towrite[i]&bitmask) << shiftAmount*(end-i));
        }

        return retval;
    }

    public static byte [] longToBytes(long value, int fieldLength)
    {
        return longToBytesWithBits(value, fieldLength, false);
    }

    public static byte [] longToBytesWithBits(long value, int fieldLength, boolean ignoreHighBits)
    {
        // take byte size of value if no size given
        if(fieldLength == -1)
        {
            // Minimum bytes to hold the value, for example 0x1234 gives 2 and 0 gives 0; a
            // negative value gives 8, or 10 with 7-bit groups.
            int bitsPerByte = ignoreHighBits ? 7 : 8;
            fieldLength = (64 - Long.numberOfLeadingZeros(value) + bitsPerByte - 1) / bitsPerByte;
        }

        int shiftAmount = ignoreHighBits ? 7 : 8;
        long bitmask = ignoreHighBits ? 0x7f : 0xff;
        byte[] b = new byte[fieldLength];

        // Writes from the last byte backwards, so the result is big-endian; bits beyond
        // fieldLength are dropped.
        for(int i = fieldLength-1; i >= 0; i--)
        {
            b[i] = (byte)(value & bitmask);
            value = value >>>shiftAmount;
        }
        return b;
    }

    /**
     * Unlike longToBytes, the result is little-endian: 0x1234 with length 2 gives {0x34, 0x12}.
     */
    public static byte [] longToBytesSized(long value, int fieldLength)
    {
        // take byte size of value if no size given
        if(fieldLength == -1)
        {
            fieldLength = (64 - Long.numberOfLeadingZeros(value) + 7) / 8;
        }

        byte [] b = new byte[fieldLength];
        for(int i = 0; i < b.length; i++)
        {
            b[i] = (byte)(value >> i * 8);   // shift 8 bits
            b[i] &= 0xff;         // don't care what's next to byte boundary
        }
        return b;
    }
}
