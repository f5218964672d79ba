package qnext.external.services.lib.image;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;

/**
 * A decoded part of a photo: which pyramid tile it is, the region of the image it covers and
 * its encoded data.
 */
public class DecodedImage implements Destroyable
{
	private Picture picture;
	private ImageRegion region;
	private EncodedImage encoded;

	public DecodedImage()
	{
	}

	public DecodedImage(Picture picture, ImageRegion region, EncodedImage encoded)
	{
		this.picture = picture;
		this.region = region;
		this.encoded = encoded;
	}

	public Picture getPicture()
	{
		return picture;
	}

	public ImageRegion getRegion()
	{
		return region;
	}

	public EncodedImage getEncoded()
	{
		return encoded;
	}

	/**
	 * Drops the references, so the image data can be collected.
	 */
	public void destroy()
	{
		// After this all three getters return null.
		picture = null;
		region = null;
		encoded = null;
	}
}
