package qnext.external.services.sphoto.skin.viewer;

import qnext.external.services.sphoto.cell.PhotoPanel;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;

/**
 * A photo panel that paints what it holds without waiting for its photo to be active.
 */
public abstract class StandalonePhotoPanel extends PhotoPanel
{
	protected StandalonePhotoPanel(PhotoSkinLayout skinLayout, PhotoImage photo)
	{
		// Passes both arguments on to PhotoPanel unchanged; subclasses supply the rest.
		super(skinLayout, photo);
	}
}
