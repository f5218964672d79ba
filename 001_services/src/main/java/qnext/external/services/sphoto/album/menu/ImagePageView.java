package qnext.external.services.sphoto.album.menu;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.plaf.PanelUI;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.viewer.PageModel;
import qnext.external.services.sphoto.viewer.PageView;
import qnext.external.services.sphoto.viewer.ViewerHost;

/**
 * Page of the viewer showing a photo file as a whole, fitted to the panel and turned by the
 * photo's rotation. The file is read in the background; the listeners are asked to repaint when
 * it is ready.
 */
public class ImagePageView extends PageView
{
	/**
	 * Told when the page has something new to paint; called from any thread.
	 */
	public interface RepaintListener
	{
		void repaintRequested();
	}

	/**
	 * Guarded by its own lock. fireRepaint works on a copy, so listeners may add or remove
	 * themselves while being told.
	 */
	private final List listeners = new ArrayList();
	private PageModel model;
	/**
	 * volatile because the reader thread writes it and the painting thread reads it without a
	 * lock.
	 */
	private volatile BufferedImage image;

	public ImagePageView(SkinContext screen, ViewerHost host)
	{
		super(host);
	}

	public void addRepaintListener(RepaintListener listener)
	{
		synchronized(listeners)
		{
			listeners.add(listener);
		}
	}

	public void removeRepaintListener(RepaintListener listener)
	{
		synchronized(listeners)
		{
			listeners.remove(listener);
		}
	}

	private void fireRepaint()
	{
		Object[] all;
		synchronized(listeners)
		{
			all = listeners.toArray();
		}
		for(int i = 0; i < all.length; i++)
		{
			((RepaintListener)all[i]).repaintRequested();
		}
	}

	public void load(PageModel photo)
	{
		synchronized(this)
		{
			model = photo;
			// The image is cleared together with the model, so a picture of the previous photo is
			// never painted.
			image = null;
		}
		final PageModel requested = photo;
		// Only photo items have a file; other models show nothing.
		if(false == (photo instanceof PhotoItem))
		{
			return;
		}
		final File file = new File(((PhotoItem)photo).getPath());
		Thread reader = new Thread("ImagePageView")
		{
			public void run()
			{
				BufferedImage read = null;
				try
				{
					read = ImageIO.read(file);
				}
				catch(Exception e)
				{
					// A failed read leaves image null, which paints nothing, and the listeners are
					// still told.
					e.printStackTrace();
				}
				synchronized(ImagePageView.this)
				{
					// A later load has replaced the model, so this result is dropped and a slow
					// read cannot overwrite a newer photo.
					if(requested != model)
					{
						return;
					}
					image = read;
				}
				// Called outside the lock, so listeners may call back into this view.
				fireRepaint();
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public PageModel getModel()
	{
		return model;
	}

	public PanelUI createPanelUi()
	{
		return new PanelUI()
		{
			public void paint(Graphics g, JComponent c)
			{
				paintPage((Graphics2D)g, c.getWidth(), c.getHeight());
			}
		};
	}

	/**
	 * Draws the image centred, as large as fits, turned by the photo's rotation.
	 */
	private void paintPage(Graphics2D g, int width, int height)
	{
		BufferedImage shown = image;
		// The rotation comes only from PhotoImage models; other models paint nothing even with an
		// image loaded.
		if(null == shown || false == (model instanceof PhotoImage))
		{
			return;
		}
		int rotation = ((PhotoImage)model).getInt(PhotoImage.ROTATION, 0);
		// A quarter turn swaps the sides used for fitting: a 400x300 picture at 90 fits as
		// 300x400, and in a 600x600 panel the scale is min(600/300, 600/400) = 1.5.
		boolean sideways = (90 == rotation || 270 == rotation);
		int imageWidth = sideways ? shown.getHeight() : shown.getWidth();
		int imageHeight = sideways ? shown.getWidth() : shown.getHeight();
		double scale = Math.min((double)width / imageWidth, (double)height / imageHeight);
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// The order matters: move to the centre, turn, then scale, so the picture drawn about the
		// origin turns about its own centre.
		g2.translate(width / 2.0, height / 2.0);
		g2.rotate(Math.toRadians(rotation));
		g2.scale(scale, scale);
		g2.drawImage(shown, -shown.getWidth() / 2, -shown.getHeight() / 2, null);
		g2.dispose();
	}

	public void destroy()
	{
		synchronized(listeners)
		{
			listeners.clear();
		}
		image = null;
		model = null;
	}
}
