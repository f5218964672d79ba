package qnext.external.services.sphoto.core.results.photo;

import qnext.external.services.lib.image.EncodedImage;

/**
 * The encoded image that a photo image request found.
 */
public class PhotoResult
{
	/**
	 * Fixed at construction; this result holds only this image.
	 */
	private final EncodedImage imageData;

	public PhotoResult(EncodedImage imageData)
	{
		this.imageData = imageData;
	}

	public EncodedImage getImageData()
	{
		return imageData;
	}
}
