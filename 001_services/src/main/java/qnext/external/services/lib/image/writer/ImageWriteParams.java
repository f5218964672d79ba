/*
 * Holds the mutable settings for one write: the output format, a crop rectangle in source pixels,
 * the size the crop is scaled to, a sample type and a background colour. The writers read the
 * rectangle and the target size together. The setters store values without checks, so keeping them
 * consistent is left to the writers.
 */
package qnext.external.services.lib.image.writer;

import java.awt.Color;

import qnext.external.services.lib.image.format.ImageFormat;
import qnext.external.services.lib.image.format.SampleType;

public class ImageWriteParams
{
    private ImageFormat compressType;
    private SampleType format;

    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Output dimensions; the native writer uses only the larger of the two, as a maximum size.
     */
    private int scaledWidth;
    private int scaledHeight;

    private Color background;

    /**
     * The defaults describe a 1x1 JPEG crop at the origin, scaled to 1x1, with a black background,
     * so a useful write needs the region and scaled size set first.
     */
    public ImageWriteParams()
    {
        this.compressType = ImageFormat.JPEG;
        this.format = SampleType.DEFAULT;

        this.x = 0;
        this.y = 0;

        this.width = 1;
        this.height = 1;

        this.scaledWidth = 1;
        this.scaledHeight = 1;

        this.background = new Color(0, 0, 0);
    }

    public ImageFormat getCompressType()
    {
        return compressType;
    }

    public void setCompressType(ImageFormat compressType)
    {
        this.compressType = compressType;
    }

    public SampleType getFormat()
    {
        return format;
    }

    public void setFormat(SampleType format)
    {
        this.format = format;
    }

    public int getX()
    {
        return x;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public int getY()
    {
        return y;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getScaledWidth()
    {
        return scaledWidth;
    }

    public void setScaledWidth(int scaledWidth)
    {
        this.scaledWidth = scaledWidth;
    }

    public int getScaledHeight()
    {
        return scaledHeight;
    }

    public void setScaledHeight(int scaledHeight)
    {
        this.scaledHeight = scaledHeight;
    }

    public Color getBackground()
    {
        return background;
    }

    public void setBackground(Color background)
    {
        this.background = background;
    }
}
