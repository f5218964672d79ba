package qnext.external.services.sphoto.view.settings;

import java.awt.Dimension;

/**
 * Default sizes of the photo views.
 */
public interface ViewDefaults
{
	/**
	 * The size a downloaded reduced photo fits when the owner set no size limit.
	 */
	Dimension DOWNLOAD_SIZE = new Dimension(1600, 1200);
}
