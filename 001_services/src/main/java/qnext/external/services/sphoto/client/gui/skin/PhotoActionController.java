package qnext.external.services.sphoto.client.gui.skin;

import java.util.Iterator;
import java.util.List;

import com.qnext.skin.SkinException;

import qnext.external.services.common.gui.skin.ItemController;
import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.sphoto.cell.PhotoToolbarController;
import qnext.external.services.sphoto.cell.PhotoView;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.dialogs.KPSPropertiesDialog;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;
import qnext.external.services.sphoto.viewer2.ViewerItem;

/**
 * Carries out the actions of a photo view's buttons and menus on the view of its host: select
 * all or none, turn the selected photos, stop the slideshow. Views with actions of their own
 * override the hooks.
 */
public abstract class PhotoActionController implements ItemController, Destroyable
{
	private PhotoToolbarController host;

	public PhotoToolbarController getHost()
	{
		return host;
	}

	public void setHost(PhotoToolbarController host)
	{
		this.host = host;
	}

	/**
	 * The view of the host, or null without a host.
	 */
	private PhotoView getView()
	{
		// Every action goes through this, so each one does nothing while no host is set, as after
		// destroy.
		return (null == host) ? null : host.getView();
	}

	public void onActivate()
	{
	}

	public void onDeactivate()
	{
	}

	/**
	 * Selects every photo of the view.
	 */
	public void setSelectionEnabled()
	{
		PhotoView view = getView();
		if(null != view && null != view.getCurrentView())
		{
			view.getCurrentView().setFocusable(true);
		}
	}

	/**
	 * Selects no photo of the view.
	 */
	public void clearSelectionEnabled()
	{
		PhotoView view = getView();
		if(null != view && null != view.getCurrentView())
		{
			view.getCurrentView().setFocusable(false);
		}
	}

	public void rotateRight()
	{
		// The sign of the degrees is all that tells right from left.
		rotateSelected(90);
	}

	public void rotateLeft()
	{
		rotateSelected(-90);
	}

	private void rotateSelected(int degrees)
	{
		PhotoView view = getView();
		// A view without a selection list turns nothing.
		List selected = (null == view) ? null : view.getSelectedPhotos();
		if(null == selected)
		{
			return;
		}
		for(Iterator it = selected.iterator(); it.hasNext();)
		{
			Object photo = it.next();
			// Only PhotoImage entries are turned, and other objects in the selection are skipped.
			if(photo instanceof PhotoImage)
			{
				((PhotoImage)photo).rotate(degrees);
			}
		}
	}

	/**
	 * Shows the properties of the photo (or viewer item), or of the first selected one when null,
	 * in the view's properties dialog.
	 */
	public void showProperties(Object photo)
	{
		PhotoView view = getView();
		if(null == view)
		{
			return;
		}
		if(null == photo)
		{
			List selected = view.getSelectedPhotos();
			// With no photo given, the first selected one is used. An empty selection leaves null,
			// and no dialog is shown.
			photo = (null == selected || selected.isEmpty()) ? null : selected.get(0);
		}
		if(photo instanceof ViewerItem)
		{
			// A viewer item stands for its photo image, because the dialog only takes a
			// PhotoImage.
			photo = ((ViewerItem)photo).getPhotoImage();
		}
		// the dialog is made in the host's skin: the host itself, or the view it shows
		Object skin = (view.getHost() instanceof SkinContainer) ? view.getHost() : view.getHost().getThumbnailView();
		if(photo instanceof PhotoImage && skin instanceof SkinContainer)
		{
			try
			{
				KPSPropertiesDialog dialog = new KPSPropertiesDialog((SkinContainer)skin);
				dialog.setPhotoImage((PhotoImage)photo);
				// Only a PhotoSkinLayout skin is handed to the dialog as its layout.
				if(skin instanceof PhotoSkinLayout)
				{
					dialog.setPhotoSkinLayout((PhotoSkinLayout)skin);
				}
				dialog.setVisible(true);
			}
			catch(SkinException e)
			{
				// A skin that cannot build the dialog is logged, and the action ends without one.
				ErrorLog.log(e);
			}
		}
	}

	public void stopSlideshow()
	{
		PhotoView view = getView();
		if(null != view)
		{
			view.releaseDialogs();
		}
	}

	public void destroy()
	{
		// After this, every action finds no view and does nothing.
		host = null;
	}
}
