package qnext.external.services.sphoto.pan.view;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import qnext.external.services.lib.image.ImageMath;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.sphoto.viewer2.ImageLayout;

/**
 * What part of the photo a zoom view shows and how large: the viewport's zoom (1 when the whole
 * photo fits the panel) and the offset of the view in the photo's normalised coordinates, where
 * the longer side of the photo is 1. Zooming keeps the point under the mouse in place; the view
 * is kept over the photo, and centred on a side that is smaller than the panel.
 */
public class ViewState
{
	/**
	 * The same constant as ViewMode.PAN.
	 */
	public static final ViewMode MODE_PAN = ViewMode.PAN;

	/**
	 * How far in the view may zoom: one pixel of the photo shown as this many pixels.
	 */
	private static final double MAX_PIXEL_ZOOM = 4.0;

	private final TiledPhotoPanel panel;
	private final ViewportController viewport;
	private ViewTransform saved;

	public ViewState(TiledPhotoPanel panel)
	{
		this.panel = panel;
		this.viewport = new ViewportController(panel);
	}

	public ViewportController getViewport()
	{
		return viewport;
	}

	public boolean isMode(ViewMode mode)
	{
		return mode == panel.getMode();
	}

	/**
	 * The part of the photo in view, at the resolution it is shown.
	 */
	public ImageRegion getViewRegion()
	{
		return toRegion(0, 0);
	}

	/**
	 * The part of the photo that would be in view after dragging the photo by the given pixels.
	 */
	public ImageRegion toRegion(int dx, int dy)
	{
		int scale = viewport.getScaleFactor();
		// Dragging the photo right (positive dx) moves the view left over the photo, hence the
		// subtraction. Unlike moveTo, the result is not kept over the photo.
		Rectangle2D.Double bounds = new Rectangle2D.Double(viewport.getOffsetX() - viewport.toImageScale(dx),
			viewport.getOffsetY() - viewport.toImageScale(dy), viewport.getViewWidth(), viewport.getViewHeight());
		return new ImageRegion(bounds, scale);
	}

	/**
	 * Moves the view to the region's place.
	 */
	public void applyRegion(ImageRegion region)
	{
		Rectangle2D.Double bounds = region.getBounds();
		// Only the region's position is used; its size and scale are ignored, so the zoom stays as
		// it is, and the position is clamped.
		moveTo(bounds.x, bounds.y);
	}

	/**
	 * Zooms so the rectangle of the panel (in pixels) fills the view.
	 */
	public void applyRectangle(Rectangle r)
	{
		// An empty or zero-sized rectangle, such as a click without a drag, leaves the view as it
		// is.
		if(0 >= r.width || 0 >= r.height)
		{
			return;
		}
		// Converted before the zoom changes, because the conversion depends on the zoom and offset
		// in effect now.
		double x = viewport.toImageX(r.x);
		double y = viewport.toImageY(r.y);
		// The smaller ratio keeps all of the rectangle in view: a 200x100 rectangle in an 800x600
		// panel gives min(4, 6) = 4.
		double factor = Math.min(panel.getPanel().getWidth() / (double)r.width, panel.getPanel().getHeight() / (double)r.height);
		setZoom(viewport.getZoom() * factor);
		// The rectangle's corner becomes the view's corner, so any extra room on the looser side
		// falls to the right or below.
		moveTo(x, y);
		notifyChanged();
	}

	public void zoomIn(int x, int y)
	{
		zoomAt(x, y, viewport.getZoom() * 2);
	}

	public void zoomOut(int x, int y)
	{
		zoomAt(x, y, viewport.getZoom() / 2);
	}

	/**
	 * Zooms in (positive steps) or out around the centre of the panel.
	 */
	public void zoomBy(int steps)
	{
		// Each step doubles or halves: 2 steps zoom in four times, -1 zooms out by half.
		zoomAt(panel.getPanel().getWidth() / 2, panel.getPanel().getHeight() / 2, viewport.getZoom() * Math.pow(2, steps));
	}

	/**
	 * Shows the photo at the scale given as pixels of the photo per pixel of the panel, around the
	 * centre of the panel.
	 */
	public void setScale(double scale)
	{
		if(0 >= scale)
		{
			return;
		}
		ImageLayout layout = panel.getSettings();
		// Photo pixels per panel pixel when the whole photo fits: a 4000 pixel longer side fitted
		// to 800 gives 5, so a scale of 1 asks for zoom 5. max(1, ...) avoids dividing by zero.
		double fitScale = Math.max(layout.getWidth(), layout.getHeight()) / (double)Math.max(1, getZoomLimits().getBestFitSize());
		zoomAt(panel.getPanel().getWidth() / 2, panel.getPanel().getHeight() / 2, fitScale / scale);
	}

	/**
	 * The size of the panel's sides to each other.
	 */
	public ScaleSpec getScaleSpec()
	{
		// max(1, ...) keeps the ratio finite while the panel has no height yet.
		return new ScaleSpec(panel.getPanel().getWidth() / (double)Math.max(1, panel.getPanel().getHeight()));
	}

	public ZoomLimits getZoomLimits()
	{
		ImageLayout layout = panel.getSettings();
		int bestFit = ImageMath.fitScale(panel.getPanel().getWidth(), panel.getPanel().getHeight(), layout.getWidth(), layout.getHeight());
		// Fitted size over the longer side, e.g. 800 / 4000 = 0.2; max(1, ...) avoids dividing by
		// zero for an empty layout.
		return new ZoomLimits(bestFit, bestFit / (double)Math.max(1, Math.max(layout.getWidth(), layout.getHeight())));
	}

	/**
	 * Keeps a copy of the view as it is now.
	 */
	public void saveState()
	{
		saved = viewport.copyTransform();
	}

	/**
	 * Asks for the pictures of the part now in view and repaints.
	 */
	public void notifyChanged()
	{
		panel.updateImage(getViewRegion());
		panel.getPanel().repaint();
	}

	/**
	 * After the panel changed its size: the zoom stays, the scale follows the new size.
	 */
	public void resetLayout()
	{
		// Re-applying the same zoom clamps it to the limits of the new panel size, and moving to
		// the same offset clamps it to the new view size.
		setZoom(viewport.getZoom());
		moveTo(viewport.getOffsetX(), viewport.getOffsetY());
		notifyChanged();
	}

	private void zoomAt(int x, int y, double zoom)
	{
		// The point under the mouse is taken in photo coordinates before the zoom changes; the
		// offset after it puts that same point back at (x, y).
		double imageX = viewport.toImageX(x);
		double imageY = viewport.toImageY(y);
		setZoom(zoom);
		moveTo(imageX - viewport.toImageScale(x), imageY - viewport.toImageScale(y));
		notifyChanged();
	}

	/**
	 * Sets the zoom between the whole photo and the largest pixel zoom.
	 */
	private void setZoom(double zoom)
	{
		ImageLayout layout = panel.getSettings();
		int bestFit = Math.max(1, getZoomLimits().getBestFitSize());
		// Upper bound: MAX_PIXEL_ZOOM times the longer side over the fitted size, e.g. 4 * 4000 /
		// 800 = 20; never below 1, so a photo smaller than the panel can still be shown.
		double max = Math.max(1.0, MAX_PIXEL_ZOOM * Math.max(layout.getWidth(), layout.getHeight()) / bestFit);
		// Zoom 1 is the whole photo, so zooming out never goes further than that.
		viewport.setZoom(Math.max(1.0, Math.min(max, zoom)));
	}

	/**
	 * Puts the view's corner at the point, kept over the photo.
	 */
	private void moveTo(double x, double y)
	{
		Rectangle2D.Double photo = panel.getSettings().getSourceBounds();
		viewport.setOffsetX(clamp(x, photo.width, viewport.getViewWidth()));
		viewport.setOffsetY(clamp(y, photo.height, viewport.getViewHeight()));
	}

	private static double clamp(double offset, double photoSize, double viewSize)
	{
		if(viewSize >= photoSize)
		{
			// A side smaller than the view is centred by a negative offset: photo 0.75 wide and
			// view 1.0 give -0.125.
			return (photoSize - viewSize) / 2;
		}
		// Otherwise kept between 0 and photoSize - viewSize: photo 1.0, view 0.25 and offset 0.9
		// give 0.75.
		return Math.max(0, Math.min(photoSize - viewSize, offset));
	}

	/**
	 * The shape of the view.
	 */
	public static class ScaleSpec
	{
		private final double ratio;

		ScaleSpec(double ratio)
		{
			this.ratio = ratio;
		}

		/**
		 * Width over height.
		 */
		public double getRatio()
		{
			return ratio;
		}
	}

	/**
	 * Where zooming starts: the size of the whole photo fitted in the panel.
	 */
	public static class ZoomLimits
	{
		private final int bestFitSize;
		private final double fitFactor;

		ZoomLimits(int bestFitSize, double fitFactor)
		{
			this.bestFitSize = bestFitSize;
			this.fitFactor = fitFactor;
		}

		/**
		 * The longer side of the fitted photo, in pixels.
		 */
		public int getBestFitSize()
		{
			return bestFitSize;
		}

		/**
		 * The fitted photo's pixels per pixel of the photo.
		 */
		public double getFitFactor()
		{
			return fitFactor;
		}
	}
}
