package qnext.external.services.lib.image;

/**
 * An image file that cannot be opened or decoded.
 */
public class ImageLoadException extends Exception
{
	/**
	 * The message is the name passed in, nothing added.
	 */
	public ImageLoadException(String name)
	{
		super(name);
	}
}
