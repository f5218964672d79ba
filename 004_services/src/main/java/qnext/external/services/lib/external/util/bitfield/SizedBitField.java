package qnext.external.services.lib.external.util.bitfield;

/** 
 * A BitField with a constructor-defined width.
 */
public class SizedBitField extends BitField 
{
    /**
     * Holds the bit width of this object.
     */
    protected class BitWidth extends BitValue.BitValueBase
    {
        private final int width;

        /**
         * Instantiates the object with a hard bit width constraint.
         *
         * @param width bound on the width of this object
         */
        public BitWidth(int width)
        {
            super();
            this.width = width;
        }

        /**
         * @return the bit width specified in the constructor
         */
        public int getWidth() {
            return width;
        }
    }

    private BitWidth layout;
    
    public BitValue.BitValueBase getLayout()
    {
        // Null while the BitField super constructor runs, because this field is not yet assigned
        // at that point.
        return this.layout;
    }
    
    /**
     * Constructors sized after the Java primitive types.
     */
    protected SizedBitField(long bits)
    {
        // The no-argument super constructor skips setBits, so the layout is assigned before
        // setBits runs its range check.
        super();
        layout = new BitWidth(Long.SIZE);
        setBits(bits);
    }
    
    protected SizedBitField(int bits)
    {
        super();
        layout = new BitWidth(Integer.SIZE);
        // A negative int is sign-extended to long and so sets bits above 32, which triggers the
        // range message.
        setBits(bits);
    }
    
    protected SizedBitField(short bits)
    {
        super();
        layout =  new BitWidth(Short.SIZE);
        setBits(bits);
    }
    
    protected SizedBitField(byte bits)
    {
        super();
        layout =  new BitWidth(Byte.SIZE);
        setBits(bits);
    }

    /**
     * Constructor for unsigned scalar.
     *
     * @param bits long representing these bits
     * @param length bit width of the field
     */
    public SizedBitField(long bits, int length)
    {
        super();
        layout = new BitWidth(length);
        setBits(bits);
    }

    public SizedBitField(SizedBitField other)
    {
        super();
        // A new layout is built from the other object's width instead of sharing its layout
        // object.
        int bitCount = other.getLayout().getWidth();
        layout = new BitWidth(bitCount);
        setBits(other.getBits());
    }



    public SizedBitField(BitField[] bitVals) {
        // Copies the result of concat through the copy constructor, so the temporary field is
        // discarded.
        this(SizedBitField.concat(bitVals));
    }

    /**
     * @param bitVals array of bit fields to concatenate, first one highest
     */
    public static SizedBitField concat(BitField[] bitVals)
    {
        // Element 0 ends up in the highest bits. Example: widths 4 and 8 with values 0xa and 0x5c
        // give 0xa5c at width 12.
        long bits = 0;
        int width = 0;
        for (int i = 0;  i < bitVals.length;  ++i) {
            BitField nthVal = bitVals[i];
            int nthWidth = nthVal.getLayout().getWidth();
                
            width += nthWidth;
            // Each value is masked to its own width before it is ORed in. A total width over 64
            // pushes the earliest bits out of the long.
            long nthMask = nthWidth >= Long.SIZE ? -1L : (1L << nthWidth) - 1;
            bits = (bits << nthWidth) | (nthVal.getBits() & nthMask);
        }
        
        return new SizedBitField(bits, width);
    }
}
