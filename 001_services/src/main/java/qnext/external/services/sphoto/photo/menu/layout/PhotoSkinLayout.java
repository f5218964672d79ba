package qnext.external.services.sphoto.photo.menu.layout;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTable;

import qnext.external.services.sphoto.client.gui.skin.RowLayout;

/**
 * The skinned parts of a photo view that its controllers use: the scroll pane and table of the
 * photos and the icons of the file types.
 */
public interface PhotoSkinLayout
{
	InstanceScrollPane getScrollPane();

	InstanceTable getTable();

	/**
	 * One icon for each image file type the view lists; videos use getMovieIcon.
	 */
	ImageIcon getBmpIcon();

	ImageIcon getGifIcon();

	ImageIcon getJpgIcon();

	ImageIcon getPngIcon();

	ImageIcon getTgaIcon();

	ImageIcon getTifIcon();

	ImageIcon getMovieIcon();

	ImageIcon getHoverIcon();

	ImageIcon getDisabledIcon();

	/** Space between thumbnails across a row, from the skin. */
	int getThumbnailSpacingX();

	/** Space between rows of thumbnails, from the skin. */
	int getThumbnailSpacingY();

	/** Space above the first row of thumbnails, from the skin. */
	int getPanelBorderTop();

	AbstractButton getPreviousButton();

	AbstractButton getNextButton();

	AbstractButton getDeleteButton();

	AbstractButton getSelectAllButton();

	AbstractButton getSelectNoneButton();

	/** The combo box choosing how the photos are shown. */
	JComboBox getComboBox();

	/** Shows the selected photo in the full viewer. */
	void showFullView();

	/** Acts on a photo double clicked, or on Enter or the "view image" item. */
	void reset();

	RowLayout createLayout();

	/** The formatter of the values the view shows; none unless the view has one. */
	default Object getFormatter()
	{
		// Callers must allow for null, since every view that does not override this returns it.
		return null;
	}
}
