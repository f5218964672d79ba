package qnext.external.services.sphoto.support;

import javax.imageio.ImageIO;

/**
 * Process-wide settings of the photo service's image decoding.
 */
public final class PhotoSetup
{
	private PhotoSetup()
	{
	}

	/**
	 * Makes ImageIO decode in memory, without temporary files.
	 */
	public static void setup()
	{
		// ImageIO settings apply to the whole JVM, so every other ImageIO user loses the disk
		// cache too.
		ImageIO.setUseCache(false);
	}
}
