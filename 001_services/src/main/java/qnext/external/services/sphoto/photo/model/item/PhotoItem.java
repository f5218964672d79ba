package qnext.external.services.sphoto.photo.model.item;

import java.io.File;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;

/**
 * One photo file of an album. Its key is derived from the file's path, so the same file keeps the
 * same 18-digit duid.
 */
public class PhotoItem extends PhotoImage
{
	private final String name;
	private final String path;

	public PhotoItem(String name, String path)
	{
		// The key is made from the path before the fields are set; keyForPath is static, so it
		// needs no instance state.
		super(keyForPath(path));
		this.name = name;
		this.path = path;
		getProperty().put("Name", name);
	}

	/**
	 * An 18-digit key from the absolute path.
	 */
	public static NodeKey keyForPath(String path)
	{
		// Relative paths resolve against the working directory and nothing is canonicalised, so
		// "a/../b" and "b" give different keys.
		String text = new File(path).getAbsolutePath();
		long hash = 1125899906842597L;
		for(int i = 0; i < text.length(); i++)
		{
			// A 64-bit polynomial hash; overflow wraps silently.
			hash = 31 * hash + text.charAt(i);
		}
		// floorMod keeps the remainder in 0 to 899999999999999999 even for a negative hash, so the
		// key lies between 100000000000000000 and 999999999999999999: always 18 digits.
		return new NodeKey(100000000000000000L + Math.floorMod(hash, 900000000000000000L));
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}

	public String getNodeName()
	{
		return name;
	}

	/**
	 * The kind of change the photo carries, from its "Kind" property; 0 when none.
	 */
	public int getKind()
	{
		return getInt("Kind", 0);
	}

	public String getPhotoId()
	{
		return getKey().toString();
	}

	/**
	 * The same file is the same photo: an album holds it once.
	 */
	@Override
	public boolean equals(Object o)
	{
		// Compares the raw path, not the key, so a relative and an absolute path to one file are
		// different photos though their keys match. hashCode follows the same path.
		return (o instanceof PhotoItem) && ((PhotoItem)o).path.equals(path);
	}

	@Override
	public int hashCode()
	{
		return path.hashCode();
	}
}
