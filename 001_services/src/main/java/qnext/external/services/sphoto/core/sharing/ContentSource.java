package qnext.external.services.sphoto.core.sharing;

/**
 * Names the kind of content that a content search describes.
 */
public class ContentSource
{
	/**
	 * The category of the described items.
	 */
	public String getCategory()
	{
		// Fixed; every content element a search builds carries this category.
		return "Photo";
	}
}
