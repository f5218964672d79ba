package qnext.external.services.lib.image;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A part of an image. The bounds and the region of interest are in normalised coordinates, where
 * the longer side of the whole image is 1; the resolution is the pixel length that this longer
 * side gets when the region is rendered.
 */
public class ImageRegion implements Serializable
{
	/**
	 * Every region starts covering the whole unit square, each with its own rectangles.
	 */
	private Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, 1, 1);
	private Rectangle2D.Double roi = new Rectangle2D.Double(0, 0, 1, 1);
	private Rectangle2D.Double region = new Rectangle2D.Double(0, 0, 1, 1);
	/**
	 * Zero until set. The max size and zoom setters and getters all use this one field.
	 */
	private int resolution;
	private int subsampling = 1;
	private double scale = 1;

	public ImageRegion()
	{
	}

	/**
	 * Keeps the given rectangle itself, so later changes to it move this region.
	 */
	public ImageRegion(Rectangle2D.Double bounds, int resolution)
	{
		this.bounds = bounds;
		this.resolution = resolution;
	}

	/**
	 * The bounds object itself, so a caller may move it in place.
	 */
	public Rectangle2D.Double getBounds()
	{
		return bounds;
	}

	public void setBounds(Rectangle2D.Double bounds)
	{
		this.bounds = bounds;
	}

	public int getResolution()
	{
		return resolution;
	}

	public void setMaxSize(int maxSize)
	{
		this.resolution = maxSize;
	}

	public Rectangle2D.Double getRoi()
	{
		return roi;
	}

	public void setRoi(Rectangle2D.Double roi)
	{
		this.roi = roi;
	}

	public int getSubsampling()
	{
		return subsampling;
	}

	public void setSubsampling(int subsampling)
	{
		this.subsampling = subsampling;
	}

	public Rectangle2D.Double getRegion()
	{
		return region;
	}

	public void setRegion(Rectangle2D.Double region)
	{
		this.region = region;
	}

	public double getScale()
	{
		return scale;
	}

	public void setScale(double scale)
	{
		this.scale = scale;
	}

	/**
	 * The zoom is the resolution: the pixel length of the image's longer side.
	 */
	public int getZoom()
	{
		return resolution;
	}

	public void setZoom(int zoom)
	{
		this.resolution = zoom;
	}

	/**
	 * Whether the other region shows the same part at the same size: equal bounds and resolution.
	 */
	public boolean isSame(ImageRegion other)
	{
		// Rectangle2D equality compares the four doubles exactly. Roi, region, subsampling and
		// scale are not compared.
		return null != other && bounds.equals(other.bounds) && resolution == other.resolution;
	}

	@Override
	public String toString()
	{
		return "ImageRegion[" + bounds + " @" + resolution + "]";
	}
}
