package qnext.external.services.sphoto.cell;

import qnext.external.services.sphoto.core.photo.PhotoOverlay;

/**
 * A view laid over a photo panel, such as its loading progress; it is handed the marks drawn over
 * the photo.
 */
public interface Overlay
{
	void addListener(PhotoOverlay overlay);
}
