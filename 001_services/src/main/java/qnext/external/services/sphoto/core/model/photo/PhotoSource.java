package qnext.external.services.sphoto.core.model.photo;

import java.util.List;

/**
 * A source of photos to load into a photo view.
 */
public interface PhotoSource
{
	/**
	 * The photos of the source, in their order.
	 */
	List getItems();
}
