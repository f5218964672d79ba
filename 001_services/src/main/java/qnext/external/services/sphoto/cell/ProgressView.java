package qnext.external.services.sphoto.cell;

import qnext.external.services.sphoto.ui.model.Photo;

/**
 * Shows how far the picture of a photo panel has loaded.
 */
public interface ProgressView
{
	/**
	 * The photo passed is the one whose loading the view shows.
	 */
	void onProgressChanged(Photo value);

	void setProgressValue(Photo value);
}
