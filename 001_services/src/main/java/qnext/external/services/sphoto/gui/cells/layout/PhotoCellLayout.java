package qnext.external.services.sphoto.gui.cells.layout;

import javax.swing.ImageIcon;

/**
 * A skin that gives the photo cells the images they paint in place of a thumbnail: the full
 * image and the preview image.
 */
public interface PhotoCellLayout
{
	ImageIcon getFullImage();

	ImageIcon getPreviewImage();
}
