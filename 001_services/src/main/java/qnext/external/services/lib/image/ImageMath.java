package qnext.external.services.lib.image;

import java.awt.geom.Rectangle2D;

/**
 * Size and region arithmetic of images. Regions are normalised so that the longer side of the
 * whole image is 1.
 */
public final class ImageMath
{
	private ImageMath()
	{
	}

	/**
	 * The length of the longer side of a w x h image scaled to fit inside maxW x maxH, keeping its
	 * aspect. A 400x300 image in 200x200 gives 200; in 400x150 gives 200.
	 */
	public static int fitSize(int w, int h, int maxW, int maxH)
	{
		// An empty or negative size fits as 0, which also avoids dividing by zero.
		if(0 >= w || 0 >= h)
		{
			return 0;
		}
		// The tighter axis decides. 400x300 in 400x150 gives min(1.0, 0.5) = 0.5, so 400 * 0.5 =
		// 200.
		double scale = Math.min((double)maxW / w, (double)maxH / h);
		return (int)Math.round(Math.max(w, h) * scale);
	}

	/**
	 * The fitted length of the image's longer side in a panel of the given size.
	 */
	public static int fitExtent(int panelWidth, int panelHeight, int imageWidth, int imageHeight)
	{
		return fitSize(imageWidth, imageHeight, panelWidth, panelHeight);
	}

	/**
	 * The pixel length of the image's longer side to decode for a screen of the given size: the
	 * fitted length, never more than the image's own.
	 */
	public static int computeSubsampling(int screenWidth, int screenHeight, int imageWidth, int imageHeight)
	{
		// The cap keeps small images from being upscaled. 300x200 on a 1920x1080 screen fits at
		// 1620, so 300 is returned.
		return Math.min(Math.max(imageWidth, imageHeight), fitSize(imageWidth, imageHeight, screenWidth, screenHeight));
	}

	/**
	 * Same as fitExtent: the scale of the fitted image, as the pixel length of its longer side.
	 */
	public static int fitScale(int panelWidth, int panelHeight, int imageWidth, int imageHeight)
	{
		return fitSize(imageWidth, imageHeight, panelWidth, panelHeight);
	}

	/**
	 * The zoom of the image fitted in the panel: the pixel length of its longer side, as a region's
	 * zoom counts it.
	 */
	public static int computeZoom(int panelWidth, int panelHeight, int imageWidth, int imageHeight)
	{
		return fitSize(imageWidth, imageHeight, panelWidth, panelHeight);
	}

	/**
	 * The normalised bounds of a whole image of the given aspect (width over height): 2.0 gives
	 * (0, 0, 1, 0.5) and 0.5 gives (0, 0, 0.5, 1).
	 */
	public static Rectangle2D.Double boundsForAspect(double aspect)
	{
		// Landscape and square images span the full width, portrait ones the full height; aspect 1
		// gives the unit square.
		if(1.0 <= aspect)
		{
			return new Rectangle2D.Double(0, 0, 1, 1 / aspect);
		}
		return new Rectangle2D.Double(0, 0, aspect, 1);
	}

	public static Rectangle2D.Double computeRoi(double aspect)
	{
		return boundsForAspect(aspect);
	}

	public static Rectangle2D.Double getBounds(double aspect)
	{
		return boundsForAspect(aspect);
	}

	public static Rectangle2D.Double toRectangle(double aspect)
	{
		return boundsForAspect(aspect);
	}

	/**
	 * Maps the visible region into the coordinates of the child region: the result is the view's
	 * part of the photo placed relative to the child's origin, the size of the view, and keeps
	 * the visible region's resolution. Drawn at that resolution it fills the view whatever part
	 * of the photo the child covers.
	 */
	public static void mapRegion(ImageRegion visible, Rectangle2D.Double viewSize, ImageRegion child, ImageRegion result)
	{
		Rectangle2D.Double v = visible.getBounds();
		Rectangle2D.Double c = child.getBounds();
		// Only the origin moves; the size stays the view's. Visible (0.5, 0.25, 0.2, 0.2) over a
		// child at (0.5, 0) gives (0, 0.25, 0.2, 0.2). A new rectangle is set, so result never
		// shares bounds with visible or child.
		result.setBounds(new Rectangle2D.Double(v.x - c.x, v.y - c.y, v.width, v.height));
		result.setMaxSize(visible.getResolution());
	}
}
