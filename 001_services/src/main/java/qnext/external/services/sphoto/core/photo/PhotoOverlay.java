package qnext.external.services.sphoto.core.photo;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.lib.image.style.Style;

/**
 * Marks drawn over a photo; further overlays can be added to it, so one overlay holds the
 * overlays it passes its changes on to.
 */
public class PhotoOverlay
{
	/**
	 * Each setter stores its value and then passes it to these overlays, which pass it on to
	 * theirs. An overlay must not reach itself through them, or the setters recurse without end.
	 */
	private final List<PhotoOverlay> overlays = new ArrayList<PhotoOverlay>();

	private double scale = 1;
	private Style style;
	private int orientation;
	private int maxExtent;

	/**
	 * The added overlay keeps its own values until the next setter call on this one.
	 */
	public void add(PhotoOverlay overlay)
	{
		overlays.add(overlay);
	}

	/**
	 * The scale the photo is drawn at.
	 */
	public void setScale(double scale)
	{
		this.scale = scale;
		for(PhotoOverlay overlay : overlays)
		{
			overlay.setScale(scale);
		}
	}

	public void setStyle(Style style)
	{
		this.style = style;
		for(PhotoOverlay overlay : overlays)
		{
			overlay.setStyle(style);
		}
	}

	/**
	 * The rotation of the photo, in degrees.
	 */
	public void setOrientation(int orientation)
	{
		this.orientation = orientation;
		for(PhotoOverlay overlay : overlays)
		{
			overlay.setOrientation(orientation);
		}
	}

	/**
	 * The longer side of the photo as drawn, in pixels.
	 */
	public void setMaxExtent(int maxExtent)
	{
		this.maxExtent = maxExtent;
		for(PhotoOverlay overlay : overlays)
		{
			overlay.setMaxExtent(maxExtent);
		}
	}
}
