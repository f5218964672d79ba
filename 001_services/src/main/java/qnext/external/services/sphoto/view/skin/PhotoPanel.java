package qnext.external.services.sphoto.view.skin;

import javax.swing.JComponent;

import qnext.external.services.sphoto.cell.ThumbnailPane;
import qnext.external.services.sphoto.thumbnail.view.PhotoSkinController;

/**
 * The presenter of the zone's album share panel: the photo panel of the controller's thumbnail
 * view, and the display that holds its thumbnails and the drop instructions above them.
 */
public class PhotoPanel extends qnext.external.services.sphoto.photomenu.PhotoPanel
{
	/**
	 * One display per panel; as an inner class it reaches this panel's photo menu and view.
	 */
	private final ThumbnailDisplay thumbnailDisplay = new ThumbnailDisplay();

	public PhotoPanel(PhotoSkinController controller)
	{
		super(controller);
	}

	public ThumbnailDisplay getThumbnailDisplay()
	{
		return thumbnailDisplay;
	}

	/**
	 * The thumbnails of the presenter's view and the panel that tells the user to drop photos.
	 */
	public class ThumbnailDisplay
	{
		/**
		 * The photo menu shows the drop panel while it has no photos and hides it once it has.
		 */
		public void setDropPanel(JComponent dropPanel)
		{
			getPhotoMenu().setVisibilityTarget(dropPanel);
		}

		public ThumbnailPane getThumbnailPane()
		{
			// Null while the panel has no view yet, so callers must check the pane before using
			// it.
			return (null == getView()) ? null : getView().getListView();
		}
	}
}
