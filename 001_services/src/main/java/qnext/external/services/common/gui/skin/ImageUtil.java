package qnext.external.services.common.gui.skin;

import java.awt.Image;

/**
 * Turns the raw image of an image source into an image that can be drawn.
 */
public final class ImageUtil
{
	private ImageUtil()
	{
	}

	/**
	 * @return the raw image when it is an AWT image, else null
	 */
	public static Image toImage(Object raw)
	{
		// Null and any object that is not an Image give null instead of a failed cast.
		return (raw instanceof Image) ? (Image)raw : null;
	}
}
