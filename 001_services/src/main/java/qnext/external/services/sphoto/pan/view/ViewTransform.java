package qnext.external.services.sphoto.pan.view;

/**
 * The transform of the deep-zoom view: the image offset shown at the top left corner, the zoom
 * chosen by the user and the scale (pixels of the image's longer side) it gives.
 */
public class ViewTransform implements Cloneable
{
	public double offsetX;
	public double offsetY;
	public int scale;
	public double zoom = 1.0;

	public int getScale()
	{
		return scale;
	}

	public double getZoom()
	{
		return zoom;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// All fields are primitives, so the shallow copy of Object.clone is fully independent of
		// the original.
		return super.clone();
	}
}
