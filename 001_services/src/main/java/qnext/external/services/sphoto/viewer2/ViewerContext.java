package qnext.external.services.sphoto.viewer2;

import javax.swing.JSplitPane;

import qnext.external.services.common.data.value.Setting;
import qnext.external.services.lib.image.ImageRegion;

/**
 * The photo viewer as its parts and the synchronised viewing see it.
 */
public interface ViewerContext
{
	/**
	 * The viewer's settings (a ViewerSettings).
	 */
	Object getGuiConfiguration();

	JSplitPane getPreviewSplitPane();

	/**
	 * Shows the region of the photo that the peer shows.
	 */
	void applyImage(ImageRegion region);

	/**
	 * Takes the peer's view mode.
	 */
	void applyState(int state);

	/**
	 * Takes the peer's setting; null clears it.
	 */
	void applySetting(Setting setting);

	/**
	 * Takes the peer's value, such as the index of the photo shown; -1 clears it.
	 */
	void applyValue(int value);

	void applyData(Object data);

	void setLocalMode(boolean local);

	void setSyncMode(boolean sync);

	void enterSync();

	void leaveSync();

	void refresh();
}
