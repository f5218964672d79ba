package qnext.external.services.lib.external.util.bitfield;

/**
 * A comparable, cloneable bit value whose width is described by
 * a layout object.
 */
public interface BitValue extends Comparable, Cloneable {   
    /**
     * Flag passed along with debug messages from bit fields.
     */
    public boolean DEFAULT_ENABLED = true;
    
    /**
     * Common abstract superclass for the size description of a bit value.
     */
    public abstract static class BitValueBase {
        /**
         * @return bit width of the field
         */
        public abstract int getWidth();

        /**
         * Calculates the number of bytes to hold bitWidth bits.
         *
         * @param bitWidth bit width to get byte span for
         * @return smallest number of bytes enclosing the bit width
         */
        protected static final int bytesFor(final int bitWidth) {
            // Rounds up to whole bytes: width 1 to 8 gives 1, 9 gives 2, 64 gives 8. Width 0 gives
            // 0, because -1 >> 3 is -1.
            return ((bitWidth - 1) >> 3) + 1;
        }
    
        /**
         * @param byteCount byte count to get the stream size code for
         * @return stream size code: 0 none, 1 byte, 2 short, 3 int, 4 long
         */
        protected static final int log2ByteCount(final int byteCount) {
            // Valid only for byteCount 0 through 8; anything else throws
            // ArrayIndexOutOfBoundsException.
            return log2Bytes[byteCount];
        }
        
        /**
         * Indexed by byte count; byte counts that are not powers of two map to the next larger
         * stream type.
         */
        private static final int log2Bytes[] = {
            0,          // no bytes
            1,          // 1 byte
            2,          // 2 bytes
            3, 3,       // 3-4 bytes
            4, 4, 4, 4, // 5-8 bytes
        };
        
        /**
         * @param bitWidth bit width to generate mask for
         * @return long mask covering all bits above the lower bitWidth bits.
         */
        protected static final long maskBeyond(final int bitWidth) {
            // Java uses only the low 6 bits of a long shift count, so width 64 is handled
            // separately and returns zero. Widths 0 through 63 give the intended mask.
            return bitWidth >= 64 ? 0L : 0xffffffffffffffffL << bitWidth;
        }

        /**
         * @return mask of the bits beyond the width of the field
         */
        public long getErrorMask() {
            // Recomputed on every call; FieldSize overrides this with a precomputed value.
            return maskBeyond(getWidth());
        }
    }
    
    /**
     * @return a clone whose bits are set to the error mask,
     * or null if the error mask is zero or cloning fails
     */
    public BitValue maskCopy();
    
    /**
     * @return negative, zero or positive as this value is less than,
     * equal to or greater than another
     */
    public int compareTo(Object another);
  
    /**
     * @return true if this == that, false if not
     */
    public boolean equals(Object that);
    
    /**
     * @return hashcode for this object
     */
    public int hashCode();

    /**
     * Declared here so that callers can use clone() through the interface, since Object.clone is
     * protected.
     */
    public Object clone() throws CloneNotSupportedException
;

    /**
     * @return size description of this object
     */
    public BitValueBase getLayout();
}
