package qnext.external.services.sphoto.ui.loader.image;

import qnext.external.services.common.gui.skin.GuiConfiguration;

/**
 * A view that browses images: it hands its image loader to the thumbnails it shows and keeps the
 * layout settings of its window.
 */
public interface ImageBrowseListener
{
	/**
	 * The loader the view's thumbnails are read on.
	 */
	ImageLoaderThread getImageLoaderThread();

	/**
	 * The layout settings of the view's window; setGuiConfiguration replaces them.
	 */
	GuiConfiguration getGuiConfiguration();

	void setGuiConfiguration(GuiConfiguration guiConfiguration);
}
