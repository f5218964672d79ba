package qnext.external.services.lib.audio.file.ogg;

/**
 * This class extracts integers of arbitrary bit-length from a byte buffer
 */
public class BitReader
{
    /**
     * MASKS[n] has the low n bits set, for n from 0 to 32; for example MASKS[5] is 0x1f. Any n
     * above 32 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] MASKS =
    {
        0x00000000, 0x00000001, 0x00000003, 0x00000007, 0x0000000f, 0x0000001f,
        0x0000003f, 0x0000007f, 0x000000ff, 0x000001ff, 0x000003ff, 0x000007ff,
        0x00000fff, 0x00001fff, 0x00003fff, 0x00007fff, 0x0000ffff, 0x0001ffff,
        0x0003ffff, 0x0007ffff, 0x000fffff, 0x001fffff, 0x003fffff, 0x007fffff,
        0x00ffffff, 0x01ffffff, 0x03ffffff, 0x07ffffff, 0x0fffffff, 0x1fffffff,
        0x3fffffff, 0x7fffffff, 0xffffffff
    };

    //0 is the first bit read from, increasing in significance
    int byteIndex = 0;
    /**
     * byteIndex is an absolute index into data, while bytePosition counts bytes consumed since the
     * start offset. Only bytePosition is checked against length. bitOffset always stays within
     * 0..7.
     */
    byte[] data = null;
    int bitOffset = 0;
    int bytePosition = 0;
    int length = 0;
    
    public BitReader()
    {
        
    }

    /**
     * Fills b[0..len) with 8-bit reads. Past the end of the buffer each byte becomes (byte)-1,
     * that is 0xff.
     */
    public void readBytes(byte[] b, int len)
    {
        int count = len;
        int offset = 0;

        while(count-- != 0)
        {
            b[offset++] = (byte) readBits(8);
        }
    }

    /*
     * Reset the bit reader to the beginning of the buffer
     */
    void reset()
    {
        byteIndex = 0;
        bytePosition = 0;
        bitOffset = 0;
    }

    public void setBufferLength(byte[] buffer, int length)
    {
        setBuffer(buffer, 0, length);
    }

    /*
     * Sets the contents of the bit reader's buffer. Should not be called
     * while the reader is in the middle of reading bits
     */
    public void setBuffer(byte[] buffer, int offset, int length)
    {
        byteIndex = offset;
        data = buffer;
        bytePosition = 0;
        bitOffset = 0;
        this.length = length;
    }

    /*
     * Reads bits like readBits, but doesn't advance the read pointer forward.
     */
    public int peekBits(int numberToRead)
    {
        //get a mask of numberToRead 1-bits
        int mask = MASKS[numberToRead];
        int result = 0;
        // This is the number of bits needed, counted from the start of the current byte. For
        // example, 12 bits at offset 5 gives 17, which touches 3 bytes.
        int sum = numberToRead + bitOffset;

        //if we're reading past the end of the buffer, return EOF
        if
        (
            (bytePosition + 4) >= length && 
            (bytePosition + ((sum - 1) / 8)) >= length
        )
        {
            return -1;
        }

        //grab sizeof(int) bytes worth of data but more if required

        //add in the first byte
        result = (data[byteIndex] & 0xff) >>> bitOffset;

        //add in whatever bytes are left following sum
        if(sum > 8)
        {
            // Each later byte is shifted by its bit distance from the read start.
            result += (data[byteIndex + 1] & 0xff)
            << (8 - bitOffset);
            if(sum > 16)
            {
                result += (data[byteIndex + 2] & 0xff)
                    << (16 - bitOffset);
                if(sum > 24)
                {
                    result += (data[byteIndex + 3] & 0xff)
                        << (24 - bitOffset);
                    // A fifth byte is needed only for a misaligned read; 32 bits at offset 0 fit
                    // in four bytes.
                    if(sum > 32 && bitOffset != 0)
                    {
                        result += (data[byteIndex + 4] & 0xff)
                            << (32 - bitOffset);
                    }
                }
            }
        }

        //return the result
        result &= mask;
        return result;
    }


    //Read a single bit when the buffer being read is packed in high to low
    public int peekBit()
    {
        int bit = -1;

        // Bits are taken least-significant first, the same order as readBits.
        if(bytePosition < length)
        {
            bit = (data[byteIndex] >> bitOffset) & 1;
        }

        return bit;
    }

    /*
     * Advances the read buffer numberOfBits ahead
     */
    public void skipBits(int numberOfBits)
    {
        // There is no bounds check here. The position may pass length, and later reads then return
        // -1.
        int sum = numberOfBits + bitOffset;

        byteIndex += sum / 8;
        bytePosition += sum / 8;
        bitOffset = sum & 0x07;
    }

    /*
     * Advances reader one bit ahead.
     */
    public void advanceBit()
    {
        bitOffset++;
        if (bitOffset > 7)
        {
            bitOffset = 0;
            byteIndex++;
            bytePosition++;
        }
    }

    /*
     * Read a numberToRead-bit integer from the bit stream
     */
    public int readBits(int numberToRead)
    {
        //get a mask of numberToRead 1-bits
        int mask = MASKS[numberToRead];
        int result = 0;
        int sum = numberToRead + bitOffset;

        //if we're reading past the end of the buffer, return EOF
        if
        (
            ((bytePosition + 4) >= length) &&
            ((bytePosition + ((sum - 1) / 8)) >= length)
        )
        {
            // Even on EOF the position advances, so later reads stay past the end and keep
            // returning -1.
            byteIndex += (sum + 0) / 8;
            bytePosition += (sum + 0) / 8;
            bitOffset = sum & 0x07;
            return -1;
        }

        //grab sizeof(int) bytes worth of data but more if required
        //add in the first byte
        result = (data[byteIndex] & 0xff) >>> bitOffset;

        //add in whatever bytes are left following sum
        if(sum > 8)
        {
            result += (data[byteIndex + 1] & 0xff)
            << (8 - bitOffset);
            if(sum > 16)
            {
                result += (data[byteIndex + 2] & 0xff)
                    << (16 - bitOffset);
                if(sum > 24)
                {
                    result += (data[byteIndex + 3] & 0xff)
                        << (24 - bitOffset);
                    if(sum > 32 && bitOffset != 0)
                    {
                        result += (data[byteIndex + 4] & 0xff)
                            << (32 - bitOffset);
                    }
                }
            }
        }

        //return the result
        result &= mask;

        byteIndex += (sum + 0) / 8;
        bytePosition += (sum + 0) / 8;
        bitOffset = sum & 0x07;

        return result;
    }

    /*
     * Reads a single bit when the buffer being read is packed in high to low
     */
    public int readBit()
    {
        int bit = -1;

        if(bytePosition < length)
        {
            bit = (data[byteIndex] >> bitOffset) & 1;

            bitOffset++;
            if (bitOffset > 7)
            {
                bitOffset = 0;
                byteIndex++;
                bytePosition++;
            }
        }
        else
        {
            // Past the end the reader still advances one bit, so bit positions stay consistent
            // with readBits.
            bitOffset++;
            if (bitOffset > 7)
            {
                bitOffset = 0;
                byteIndex++;
                bytePosition++;
            }
        }

        return bit;
    }


    /*
     * Returns the current position of the reader in the bitstream in bytes
     */
    public int getBytePosition()
    {
        // A partly read byte counts as a whole one: 3 bytes plus 2 bits gives 4.
        return bytePosition + ((bitOffset + 7) / 8);
    }

    /*
     * Returns the current position of the reader in the bitstream in bits
     */
    public int getBitPosition()
    {
        return (bytePosition * 8) + bitOffset;
    }

    public byte[] getData()
    {
    	return data;
    }
    
    /**
     * Determines number of bits required to represent specified value.
     * @param value
     * @return number of bits required
     */
    public static int ilog(int value)
    {
        // ilog(0) is 0 and ilog(5) is 3. Negative values return 0 because the loop needs value >
        // 0.
        int result = 0;

        //each time we shift the value right one, it means we need
        //one more bit to represent the original value
        while(value > 0)
        {
            result ++;
            value >>>= 1;
        }

        return(result);
    }

    /**
     * Fail abruptly.
     * It exits the entire jvm.
     */
    public static void fail(String message)
    {
        // This terminates the whole JVM with status 1.
        System.err.println(message);
        System.exit(1);
    }
}
