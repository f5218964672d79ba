package qnext.external.services.sphoto.photo.menu.layout;

import javax.swing.ImageIcon;

import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTable;

/**
 * The skinned parts of a photo view that its controllers use: the scroll pane and table of the
 * photos and the icons of the file types.
 */
public interface PhotoSkinLayout
{
	InstanceScrollPane getScrollPane();

	InstanceTable getTable();

	ImageIcon getBmpIcon();

	ImageIcon getGifIcon();

	ImageIcon getJpgIcon();

	ImageIcon getPngIcon();

	ImageIcon getTgaIcon();

	ImageIcon getTifIcon();

	ImageIcon getMovieIcon();

	ImageIcon getHoverIcon();

	ImageIcon getDisabledIcon();
}
