package qnext.external.services.lib.external.util.bitfield;

import java.io.DataOutputStream;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.io.stream.DataReader;

/**
 * Base class for a bit field held in a long, whose width is described
 * by its layout.  Equality and comparison operate on the raw bit value.
 */
public abstract class BitField extends Number implements SerBitField
{
    /**
     * Raw value of the field; all of the Number views, equals, hashCode and compareTo read this
     * field directly.
     */
    private long bits;

    /**
     * Returns null when the layout's error mask is zero, and also when clone() throws; callers
     * must check for null.
     */
    public BitValue maskCopy() {
        final long errMask = getLayout().getErrorMask();
        BitField mc = null;
        if (0 != errMask) {
            mc = null;
            try {
                mc = (BitField) clone();
            } catch (CloneNotSupportedException exn) {
                exn.printStackTrace();
            }
            if (null != mc)
                mc.bits = errMask;
        }  
        return mc;
    }
    

    
    protected final void setBits(long bits) {
        // A set bit above the layout width is only reported at INFO level; the value is still
        // stored unchanged.
        final long errMask = getLayout().getErrorMask();
        // Example: width 8 gives errMask 0xffffffffffffff00, so 0x1ff is reported but still
        // stored.
        if (0 != (bits & errMask))  {
            Debug.printMessage("Invalid bit check: value " +
                bits + "; errMask = " + errMask, Debug.ErrorLevel.INFO, BitValue.DEFAULT_ENABLED);
        }
        // Negative values always have the high bits set, so narrow fields log them as well.
        this.bits = bits;
    }
    
    /**
     * Initializes the object with a long value.
     * If the value has bits set beyond the width of the layout,
     * then a debug message is flagged.
     *
     * @param bits long representing this low-level construct
     */
    public BitField(long bits)
    {
        // Calls the overridable getLayout() during construction, so a subclass layout field is
        // still null at this point.
        super();
        setBits(bits);
    }
    
    /**
     * Leaves bits at zero so a subclass can create its layout first and then call setBits.
     */
    protected BitField() {
        super();
    }
    
    
    /**
     * A true copy constructor, as opposed to clone(), which theoretically
     * could return a subclass instead.
     *
     * @param other the instance to copy
     */
    public BitField(BitField other)
    {
        super();
        // Copies only the raw bits; the layout still comes from this object's getLayout().
        setBits(other.bits);
    }
    
    /**
     * @return internal bit representation, as a long
     */
    public long getBits()
    {
        return this.bits;
    }
    
    //---------- JavaObject/Comparable ----------
    
    public int compareTo(Object another)
    {
        int comparison = 0;

        // Throws ClassCastException if another is not a BitField, and NullPointerException if it
        // is null. Widths are ignored, so fields of different widths compare by value alone.
        long otherBits = ((BitField) another).bits;
        if (this.bits < otherBits) {
            comparison = -1;
        } else if (this.bits > otherBits) {
            comparison = 1;
        }
        return comparison;
    }
    
    /**
     * Compares raw bits.
     *
     * @return true iff that is a BitValue with the same raw bits
     */
    public final boolean equals(Object that)
    {
        boolean rv = false;
        // Accepts any BitValue but casts it to BitField, so a BitValue that is not a BitField
        // throws ClassCastException. Layout and width are not compared.
        if (that instanceof BitValue) {
            final BitField other = (BitField) that;
            rv = (this.bits == other.bits);
        }
        return rv;
    }

    /**
     * @return A relatively safe and efficient hash code, compatible with
     * the equals method.
     */
    public int hashCode()
    {
        // Folds the high 32 bits into the low 32, the same way Long.hashCode does, so equal bits
        // always give equal hashes.
        return (int) (bits ^ (bits >>> 32));
    }
    
    /**
     * Warning: this is NOT a safe copy operation compared with the
     * copy constructor, because clone() may return a subclass.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Object.clone makes a shallow copy, so the clone shares the same layout object.
        return (BitValue) super.clone();
    }
    
    //---------- Number ----------

    public final int intValue()
    {
        // Keeps only the low 32 bits, so a 64-bit value may change sign.
        return (int) this.bits;
    }
    
    public final long longValue()
    {
        return this.bits;
    }
    
    public final float floatValue()
    {
        // The long-to-float conversion can lose precision above 2^24.
        return this.bits;
    }
    
    public final double doubleValue()
    {
        // The long-to-double conversion can lose precision above 2^53.
        return this.bits;
    }
    
    //---------- accessors ----------
    
/**
 * Contains enough size information so that fromByteStream()
 * can read its raw byte value into a proper-length long.
 */
    public static class FieldSize extends BitValue.BitValueBase
    {
        protected final int width;
        protected final int byteCount;
        protected final int log2ByteCount;
        protected final long mask;

        /**
         * Example: width 12 gives byteCount 2, log2ByteCount 2 (short) and mask
         * 0xfffffffffffff000.
         */
        public FieldSize(int width)
        {
            super();
            this.width = width;
            // Width 0 gives byteCount 0; widths above 64 give an index beyond the 9-entry table in
            // log2ByteCount.
            this.byteCount = bytesFor(width);
            this.log2ByteCount = log2ByteCount(byteCount);
            this.mask = maskBeyond(width);
        }
        
        /**
         * @return bit width specified in constructor
         */
        public final int getWidth() {
            return width;
        }

        /**
         * @return byte count in which the bit width fits
         */
        public final int getByteCount() {
            return byteCount;
        }
        
        /**
         * @return stream size code of the byte count,
         *    used for case switching
         */
        public final int getLog2ByteCount() {
            return log2ByteCount;
        }

        /**
         * @return  error mask for checking maximum bit value,
         * equal to (0xffffffffffffffff << width)
         */
        public final long getErrorMask() {
            return mask;
        }
    }

    
    /**
     * Read 0, 1, 2, 4, or 8 bytes from the stream, depending on the bit width.
     *
     * @param strm  input stream to read from
     */
    public void fromByteStream(DataReader strm) throws java.io.IOException
    {
        final int log2ByteCnt = new FieldSize(getLayout().getWidth()).getLog2ByteCount();
        switch (log2ByteCnt) {
            case 0: this.setBits(0); break;
            // Byte and short reads are taken as unsigned, so a byte 0xff becomes 255 and stays
            // within the layout width.
            case 1: this.setBits(strm.readByte() & 0xffL); break;
            case 2: this.setBits(strm.readShort() & 0xffffL); break;
            // Widths of 3 bytes still read a full 4-byte int.
            case 3: this.setBits(strm.readInt()); break;
            case 4: this.setBits(strm.readLong()); break;
            default:
                // this should never happen, but...
                (new Throwable("log2ByteCnt = " + log2ByteCnt)).printStackTrace();
        }
    }
    
    /**
     * Write 0, 1, 2, 4, or 8 bytes to the stream, depending on the bit width.
     *
     * @param strm  output stream to write on
     */
    public void toByteStream(DataOutputStream strm) throws java.io.IOException
    {
        final int log2ByteCnt = new FieldSize(getLayout().getWidth()).getLog2ByteCount();
        switch (log2ByteCnt) {
            case 0: break;
            // The write methods keep only the low 8 or 16 bits, matching the sizes read in
            // fromByteStream.
            case 1: strm.writeByte((int) this.bits); break;
            case 2: strm.writeShort((int) this.bits); break;
            case 3: strm.writeInt((int) this.bits); break;
            case 4: strm.writeLong(this.bits); break;
            default:
                // this should never happen, but...
                (new Throwable("log2ByteCnt = " + log2ByteCnt)).printStackTrace();
        }
    }

    /**
     * @return decimal value, read at the byte width of the field
     */ 
    public String toString()
    {
        String s = "";
        
        // Values are printed as signed numbers of the field's byte size, so 0xff in a one-byte
        // field prints as -1.
        final int log2ByteCnt = new FieldSize(getLayout().getWidth()).getLog2ByteCount();
        switch (log2ByteCnt) {
            case 0: s = "0"; break;
            case 1: s = String.valueOf(this.byteValue()); break;
            case 2: s = String.valueOf(this.shortValue()); break;
            case 3: s = String.valueOf(this.intValue()); break;
            case 4: s = String.valueOf(this.longValue()); break;
            default:
                // this should never happen, but...
                (new Throwable("log2ByteCnt = " + log2ByteCnt)).printStackTrace();
        }
        return s;
    }

    /**
     * Reverse what toString does.
     *
     * @param s string representing the raw byte or element value
     */
    public void setFromString(String s)
    {
        // Parses with the same signed type that toString prints, so toString output parses back to
        // the same bits. Bad input throws NumberFormatException and leaves bits unchanged.
        final int log2ByteCnt = new FieldSize(getLayout().getWidth()).getLog2ByteCount();
        switch (log2ByteCnt) {
            case 0: this.setBits(0); break;
            case 1: this.setBits(Byte.parseByte(s)); break;
            case 2: this.setBits(Short.parseShort(s)); break;
            case 3: this.setBits(Integer.parseInt(s)); break;
            case 4: this.setBits(Long.parseLong(s)); break;
            default:
                // this should never happen, but...
                (new Throwable("log2ByteCnt = " + log2ByteCnt)).printStackTrace();
        }
    }
}
