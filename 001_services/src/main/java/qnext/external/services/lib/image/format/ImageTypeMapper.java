/*
 * Translates between BufferedImage type codes and ColorFormat constants using two lookup tables
 * filled once in a static block. The tables are not inverses of each other. Several formats share
 * one code, so a round trip can return a different constant, and formats without an entry in
 * formatToCode have no code.
 */
package qnext.external.services.lib.image.format;

import java.awt.image.BufferedImage;
import java.util.HashMap;

public class ImageTypeMapper {

	private static final HashMap codeToFormat = new HashMap();
	private static final HashMap formatToCode = new HashMap();
	public ImageTypeMapper() {
	}
	static {
		// Codes missing from this table, such as TYPE_USHORT_GRAY, are never stored, and
		// fromTypeCode turns them into NONE.
		codeToFormat.put(new Integer(BufferedImage.TYPE_3BYTE_BGR), ColorFormat.FORMAT_6);
		codeToFormat.put(new Integer(BufferedImage.TYPE_4BYTE_ABGR), ColorFormat.ARGB32);
		codeToFormat.put(new Integer(BufferedImage.TYPE_BYTE_GRAY), ColorFormat.FORMAT_8);
		codeToFormat.put(new Integer(BufferedImage.TYPE_BYTE_INDEXED), ColorFormat.GRAY8);
		codeToFormat.put(new Integer(BufferedImage.TYPE_CUSTOM), ColorFormat.NONE);
		codeToFormat.put(new Integer(BufferedImage.TYPE_INT_ARGB_PRE), ColorFormat.RGB32);
		codeToFormat.put(new Integer(BufferedImage.TYPE_INT_BGR), ColorFormat.FORMAT_3);
		codeToFormat.put(new Integer(BufferedImage.TYPE_INT_RGB), ColorFormat.ABGR32);
	
		formatToCode.put(ColorFormat.ARGB32, new Integer(BufferedImage.TYPE_4BYTE_ABGR));
		formatToCode.put(ColorFormat.RGB32, new Integer(BufferedImage.TYPE_INT_ARGB_PRE));
		formatToCode.put(ColorFormat.FORMAT_6, new Integer(BufferedImage.TYPE_3BYTE_BGR));
		// GRAY1, GRAY4 and GRAY8 all map to TYPE_BYTE_INDEXED, while that code maps back only to
		// GRAY8.
		formatToCode.put(ColorFormat.GRAY1, new Integer(BufferedImage.TYPE_BYTE_INDEXED));
		formatToCode.put(ColorFormat.GRAY4, new Integer(BufferedImage.TYPE_BYTE_INDEXED));
		formatToCode.put(ColorFormat.GRAY8, new Integer(BufferedImage.TYPE_BYTE_INDEXED));
		formatToCode.put(ColorFormat.FORMAT_5, new Integer(BufferedImage.TYPE_CUSTOM));
		formatToCode.put(ColorFormat.FORMAT_8, new Integer(BufferedImage.TYPE_BYTE_GRAY));
		formatToCode.put(ColorFormat.RGB24, new Integer(BufferedImage.TYPE_CUSTOM));
		formatToCode.put(ColorFormat.NONE, new Integer(BufferedImage.TYPE_CUSTOM));
		formatToCode.put(ColorFormat.FORMAT_3, new Integer(BufferedImage.TYPE_INT_BGR));
		formatToCode.put(ColorFormat.ABGR32, new Integer(BufferedImage.TYPE_INT_RGB));

	}
	public static ColorFormat fromTypeCode(int code) {
		ColorFormat cf = (ColorFormat)codeToFormat.get(new Integer(code));
		if (null == cf) {
			cf = ColorFormat.NONE;
		}
		
		return cf;
	}

	/**
	 * Delegates to fromTypeCode with the image's own type code; a null image throws
	 * NullPointerException from getType.
	 */
	public static ColorFormat fromImage(BufferedImage image) {
		return fromTypeCode(image.getType());
	}
	
	public static int toTypeCode(ColorFormat format) {
		// For a format without an entry, such as GRAY16 or BGR24, get returns null and intValue
		// then throws NullPointerException.
		return ((Integer)formatToCode.get(format)).intValue();
	}
}
