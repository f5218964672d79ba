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
		if(0 >= w || 0 >= h)
		{
			return 0;
		}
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
	 * Maps the child region into the coordinates of the visible region: the result bounds are the
	 * child's bounds relative to the visible region's origin, measured in units of the view size,
	 * and the result keeps the visible region's resolution.
	 */
	public static void mapRegion(ImageRegion visible, Rectangle2D.Double viewSize, ImageRegion child, ImageRegion result)
	{
		Rectangle2D.Double v = visible.getBounds();
		Rectangle2D.Double c = child.getBounds();
		double sx = v.width / viewSize.width;
		double sy = v.height / viewSize.height;
		if(0 == sx || 0 == sy)
		{
			sx = 1;
			sy = 1;
		}
		result.setBounds(new Rectangle2D.Double((c.x - v.x) / sx, (c.y - v.y) / sy, c.width / sx, c.height / sy));
		result.setMaxSize(visible.getResolution());
	}
}
