package qnext.external.services.lib.util.text;

/**
 * File name helpers.
 */
public final class FileProbe
{
	private FileProbe()
	{
	}

	/**
	 * The name with its extension replaced: ("a.png", ".jpg") gives "a.jpg", ("a", ".jpg") gives
	 * "a.jpg".
	 */
	public static String withExtension(String name, String extension)
	{
		int dot = name.lastIndexOf('.');
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = dot > slash ? name.substring(0, dot) : name;
		return base + extension;
	}
}
