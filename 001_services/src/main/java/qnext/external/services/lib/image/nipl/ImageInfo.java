package qnext.external.services.lib.image.nipl;

import java.awt.Dimension;

import qnext.external.services.lib.image.format.ColorFormat;

/**
 * What the native library reports about an input image; its fields are filled by the native
 * side.
 */
public class ImageInfo
{
	/**
	 * Plain int fields, filled by the native side, so their names and types must stay as they are.
	 */
	protected int width;
	protected int height;
	protected int previewWidth;
	protected int previewHeight;
	protected int colorFormat;
	protected int frameCount;

	public Dimension getImageSize()
	{
		return new Dimension(width, height);
	}

	public Dimension getPreviewSize()
	{
		return new Dimension(previewWidth, previewHeight);
	}

	public ColorFormat getColorFormat()
	{
		return ColorFormat.fromIndex(colorFormat);
	}

	public int getFrameCount()
	{
		return frameCount;
	}

	/**
	 * Nothing to free: the object holds only Java fields.
	 */
	public void destroy()
	{
	}
}
