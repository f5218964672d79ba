package qnext.external.services.sphoto.client.gui.skin;

import javax.swing.AbstractButton;

import com.qnext.skin.InstancePanel;

import qnext.external.services.common.gui.skin.SkinIds;
import qnext.external.services.sphoto.core.cell.skin.BaseSkinIds;
import qnext.external.services.sphoto.core.cell.skin.PhotoSkinBase;
import qnext.external.services.sphoto.viewer3.PhotoViewerSkin;

/**
 * The skin of the slideshow window, from the viewer's skin file: the pane the photos are shown
 * in and the buttons to step through them.
 */
public class SlideshowPanel extends PhotoSkinBase
{
	private static final String SKIN_ID = "PLPHTSlideShow";

	/**
	 * The skin's ids carry the prefix "PLPHTSlideShow.", the same one the components below are
	 * found by.
	 */
	private final SkinIds ids = new BaseSkinIds()
	{
		protected String getPrefix()
		{
			return SKIN_ID + '.';
		}
	};

	private InstancePanel imageViewerPane;
	private AbstractButton previousButton;
	private AbstractButton nextButton;
	private AbstractButton shareButton;

	@Override
	protected void loadComponents()
	{
		super.loadComponents();
		// Each cast assumes the skin file gives a component of this type. Another type fails here
		// with a ClassCastException.
		imageViewerPane = (InstancePanel)findComponent(SKIN_ID + ".ImageViewer");
		previousButton = (AbstractButton)findComponent(SKIN_ID + ".Previous");
		nextButton = (AbstractButton)findComponent(SKIN_ID + ".Next");
		shareButton = (AbstractButton)findComponent(SKIN_ID + ".Share");
	}

	/**
	 * The slideshow has no skin file of its own and uses the viewer's path and layout.
	 */
	public String getResourcePath()
	{
		return PhotoViewerSkin.SKIN_PATH;
	}

	public String getSkinId()
	{
		return SKIN_ID;
	}

	public String getLayoutFile()
	{
		return PhotoViewerSkin.LAYOUT_FILE;
	}

	public SkinIds getSkinIds()
	{
		return ids;
	}

	public InstancePanel getImageViewerPane()
	{
		return imageViewerPane;
	}

	public AbstractButton getPreviousButton()
	{
		return previousButton;
	}

	public AbstractButton getNextButton()
	{
		return nextButton;
	}

	public AbstractButton getShareButton()
	{
		return shareButton;
	}

	/**
	 * Whether the slideshow was opened from an album being edited; the skin shows the state.
	 */
	public void setReady(boolean ready)
	{
		// The state reaches the skin as the text "true" or "false". The panel is refreshed only
		// when setParameter returns true.
		if(setParameter("Ready", String.valueOf(ready)))
		{
			refresh();
		}
	}
}
