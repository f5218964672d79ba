package qnext.external.services.sphoto.core.results;

import qnext.external.services.lib.image.EncodedImage;

/**
 * The reduced rendition that a reduced image request made.
 */
public class PhotoImageResult
{
	/**
	 * Fixed at construction; this result holds nothing else.
	 */
	private final EncodedImage reducedData;

	public PhotoImageResult(EncodedImage reducedData)
	{
		this.reducedData = reducedData;
	}

	public EncodedImage getReducedData()
	{
		return reducedData;
	}
}
