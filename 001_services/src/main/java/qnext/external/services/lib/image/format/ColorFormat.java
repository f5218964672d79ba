package qnext.external.services.lib.image.format;

import java.util.Vector;

import qnext.external.services.lib.util.types.EnumeratedType;

/**
 * A class for enumerating the color format of pixels. Provides a mapping to
 * and from integer indices. Contains additional methods
 * for getting the number of bits used by that format.
 */
public class ColorFormat extends EnumeratedType {

	/**
	 * Constant: NiplColorFormat.NONE, code=0, number of bits=0
	 */
	public static final ColorFormat NONE = new ColorFormat(0, 0);

	/**
	 * Constant: NiplColorFormat.ARGB32, code=1, number of bits=32
	 */
	public static final ColorFormat ARGB32 = new ColorFormat(1, 32);

	/**
	 * Constant: NiplColorFormat.RGB32, code=2, number of bits=32
	 */
	public static final ColorFormat RGB32 = new ColorFormat(2, 32);

	/**
	 * Constant: NiplColorFormat.FORMAT_3, code=3, number of bits=32
	 */
	public static final ColorFormat FORMAT_3 = new ColorFormat(3, 32);

	/**
	 * Constant: NiplColorFormat.ABGR32, code=4, number of bits=32
	 */
	public static final ColorFormat ABGR32 = new ColorFormat(4, 32);

	/**
	 * Constant: NiplColorFormat.FORMAT_5, code=5, number of bits=32
	 */
	public static final ColorFormat FORMAT_5 = new ColorFormat(5, 32);

	/**
	 * Constant: NiplColorFormat.FORMAT_6, code=6, number of bits=24
	 */
	public static final ColorFormat FORMAT_6 = new ColorFormat(6, 24);

	/**
	 * Constant: NiplColorFormat.RGB24, code=7, number of bits=24
	 */
	public static final ColorFormat RGB24 = new ColorFormat(7, 24);

	/**
	 * Constant: NiplColorFormat.FORMAT_8, code=8, number of bits=8
	 */
	public static final ColorFormat FORMAT_8 = new ColorFormat(8, 8);

	/**
	 * Constant: NiplColorFormat.GRAY1, code=9, number of bits=1
	 */
	public static final ColorFormat GRAY1 = new ColorFormat(9, 1);

	/**
	 * Constant: NiplColorFormat.GRAY4, code=9, number of bits=4
	 */
	public static final ColorFormat GRAY4 = new ColorFormat(9, 4);

	/**
	 * Constant: NiplColorFormat.GRAY8, code=9, number of bits=8
	 */
	public static final ColorFormat GRAY8 = new ColorFormat(9, 8);

	/**
	 * Constant: NiplColorFormat.INDEXED8, code=10, number of bits=8
	 */
	public static final ColorFormat INDEXED8 = new ColorFormat(10, 8);

	/**
	 * Constant: NiplColorFormat.ALPHA8, code=11, number of bits=8
	 */
	public static final ColorFormat ALPHA8 = new ColorFormat(11, 8);

	/**
	 * Constant: NiplColorFormat.FORMAT_12, code=12, number of bits=8
	 */
	public static final ColorFormat FORMAT_12 = new ColorFormat(12, 8);

	/**
	 * Constant: NiplColorFormat.FORMAT_13, code=13, number of bits=8
	 */
	public static final ColorFormat FORMAT_13 = new ColorFormat(13, 8);

	/**
	 * Constant: NiplColorFormat.YUV32, code=14, number of bits=32
	 */
	public static final ColorFormat YUV32 = new ColorFormat(14, 32);

	/**
	 * Constant: NiplColorFormat.CMYK32, code=15, number of bits=32
	 */
	public static final ColorFormat CMYK32 = new ColorFormat(15, 32);

	/**
	 * Constant: NiplColorFormat.ARGB32_PACKED, code=16, number of bits=32
	 */
	public static final ColorFormat ARGB32_PACKED = new ColorFormat(16, 32);

	/**
	 * Constant: NiplColorFormat.FORMAT_17, code=17, number of bits=48
	 */
	public static final ColorFormat FORMAT_17 = new ColorFormat(17, 48);

	/**
	 * Constant: NiplColorFormat.BGR24, code=18, number of bits=24
	 */
	public static final ColorFormat BGR24 = new ColorFormat(18, 24);

	/**
	 * Raw output into an image buffer, which holds BGR24 pixels.
	 */
	public static final ColorFormat RAW = BGR24;

	/**
	 * Constant: NiplColorFormat.GRAY16, code=19, number of bits=16
	 */
	public static final ColorFormat GRAY16 = new ColorFormat(19, 16);

	// internal registration of constants
	private static final Vector registry = new Vector();
	
	

	/**
	 * The registry is indexed by token. It is grown first so that the token's position exists
	 * before inserting.
	 */
	private static void register(ColorFormat cf) {
		int i = cf.getToken();
		if (i > registry.size() - 1) {
			registry.setSize(i + 1);
		}
		// Vector.add(index, element) inserts and shifts any entries at or after that index right.
		// This makes the final positions depend on registration order.
		registry.add(i, cf);
	}
	static {
		// Registration order matters because of the inserting add in register.
		ColorFormat.register(NONE);
		ColorFormat.register(ARGB32);
		ColorFormat.register(RGB32);
		ColorFormat.register(FORMAT_3);
		ColorFormat.register(ABGR32);
		ColorFormat.register(FORMAT_5);
		
		ColorFormat.register(FORMAT_6);
		ColorFormat.register(RGB24);
		ColorFormat.register(FORMAT_8);
		
		// GRAY1, GRAY4 and GRAY8 all carry token 9 and differ only in bits, so they are registered
		// at the same index in turn.
		ColorFormat.register(GRAY1);
		ColorFormat.register(GRAY4);
		ColorFormat.register(GRAY8);
		ColorFormat.register(INDEXED8);
		ColorFormat.register(ALPHA8);
		ColorFormat.register(FORMAT_12);
		ColorFormat.register(FORMAT_13);
		ColorFormat.register(YUV32);
		ColorFormat.register(CMYK32);
		ColorFormat.register(ARGB32_PACKED);
		ColorFormat.register(FORMAT_17);
		ColorFormat.register(BGR24);
		ColorFormat.register(GRAY16);
	}

	/**
	 * Bits per pixel for this format, for example 24 for RGB24 and 1 for GRAY1.
	 */
	private int bits;

	/**
	 * Constructor.
	 * 
	 * @param v  the token representing the enumerated type
	 * @param bits  the number of bits represented by the enumerated type
	 */
	private ColorFormat(int v, int bits) {
		super(v);
		this.bits = bits;
	}

	/**
	 * Gets the number of bits represented by the enumerated type.
	 * 
	 * @return  number of bits
	 */
	public int getBits() {
		return bits;
	}

	/**
	 * Gets the enumerated value for the given mapping index.
	 * 
	 * @param i  a mapping index for an enumerated value
	 * @return  the enumerated value
	 */
	public static ColorFormat fromIndex(int i) {
		// Vector.get throws ArrayIndexOutOfBoundsException outside 0..size-1. Slots created by
		// setSize and never filled hold null.
		return (ColorFormat) registry.get(i);
	}

	/**
	 * Gets the mapping index for an enumerated value.
	 * 
	 * @param cf  an enumerated value
	 * @return  a mapping index for the enumerated value
	 */
	public static int toIndex(ColorFormat cf) {
		// indexOf compares with equals and returns -1 for a value not found in the registry.
		return registry.indexOf(cf);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// For example, RGB24 prints as "NiplColorFormat: 7 24".
		return "NiplColorFormat: " + this.getToken() + " " + this.bits;
	}

}
