/*
 * Enumerates image file formats, each pairing a token with a lowercase name, and resolves a format
 * from a string such as a file extension or format name. A static block registers JPEG, PNG, TIFF,
 * BMP, GIF and TGA in a name catalog, in an extension catalog keyed by the name with a leading
 * dot, and in a token-to-name table. UNKNOWN and NONE are left out of all three. fromName searches
 * those catalogs and falls back to UNKNOWN.
 */
package qnext.external.services.lib.image.format;

import java.util.Hashtable;

import qnext.external.services.lib.util.types.EnumeratedType;
import qnext.external.services.lib.util.types.catalog.Catalog;

public class ImageFormat extends EnumeratedType {

	// constants:
	public static final ImageFormat UNKNOWN = new ImageFormat(0, "unknown");
	public static final ImageFormat NONE = new ImageFormat(1, "none");
	public static final ImageFormat JPEG = new ImageFormat(2, "jpeg");
	public static final ImageFormat PNG = new ImageFormat(3, "png");
	public static final ImageFormat TIFF = new ImageFormat(4, "tiff");
	public static final ImageFormat BMP = new ImageFormat(5, "bmp");
	public static final ImageFormat TGA = new ImageFormat(6, "tga");
	public static final ImageFormat GIF = new ImageFormat(7, "gif");

	// internal registration of constants
	public static final Catalog nameCatalog = new Catalog();
	public static final Catalog extensionCatalog = new Catalog();
	/**
	 * Maps the token, boxed as an Integer, to the name, e.g. 2 to "jpeg"; the jpg and tif synonyms
	 * below go only into the catalogs, not here.
	 */
	public static final Hashtable codeNames = new Hashtable();
	static {
		// Works only because the three tables above are created first: static initializers run in
		// textual order, and register writes into them.
		register(JPEG);
		register(PNG);
		register(TIFF);
		register(BMP);
		register(GIF);
		register(TGA);
		
		// add JPEG synonym jpg
		nameCatalog.add("jpg", JPEG);
		extensionCatalog.add(".jpg", JPEG);
		
		// add TIFF synonym tif
		nameCatalog.add("tif", TIFF);
		extensionCatalog.add(".tif", TIFF);
	}
	
	private static void addByName(Catalog cat, ImageFormat format) {
		cat.add(format.getName(), format);
	}
	
	private static void addByExtension(Catalog cat, ImageFormat format) {
		// Builds the key by prefixing a dot to the name, so PNG is filed under ".png".
		cat.add("." + format.getName(), format);
	}
	
	private static void register(ImageFormat format) {
		addByName(nameCatalog, format);
		addByExtension(extensionCatalog, format);
		codeNames.put(new Integer(format.getToken()), format.getName());
	}

	// developer interface
	public static ImageFormat fromName(String key) {
		Object value = null;
		// Tries the extension catalog first, so a key like ".png" resolves there; otherwise two
		// name-catalog lookups follow, the second with DEFAULT_MATCH alone.
		value = extensionCatalog.find(key,
			Catalog.STRICT_MATCH | Catalog.DEFAULT_MATCH, 0, false);
		if (null != value) {
			return (ImageFormat)value;
		}
		
		value = nameCatalog.find(key,
				Catalog.STRICT_MATCH | Catalog.DEFAULT_MATCH, 0, false);
		
		if (null == value) {
			value = nameCatalog.find(key,
					Catalog.DEFAULT_MATCH, 0, false);
		}
		if (null != value) {
			return (ImageFormat)value;
		}
		// Reached when all three lookups return null.
		return UNKNOWN;
	}

	private String name;

	private ImageFormat(int v, String name) {
		super(v);
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

}
