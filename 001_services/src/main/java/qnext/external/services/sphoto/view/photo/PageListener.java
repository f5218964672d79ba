package qnext.external.services.sphoto.view.photo;

import qnext.external.services.sphoto.ui.model.Photo;

/**
 * Told when a page view shows another photo.
 */
public interface PageListener
{
	void onPageChanged(Photo model);
}
