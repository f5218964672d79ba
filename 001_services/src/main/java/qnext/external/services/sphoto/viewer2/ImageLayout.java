/*
 * Describes one image for layout: its pixel size, optionally turned upright by the stored
 * rotation, its largest dimension, and the tile grid columns and rows for that size. load reads
 * all of this from a property map, and the scale it obtains from the tile layout drives the
 * normalized source bounds. Until load succeeds, every numeric field stays at -1 and the source
 * bounds stay an empty rectangle at the origin.
 */
package qnext.external.services.sphoto.viewer2;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import qnext.external.services.common.data.PropertyMap;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.image.ImageTransforms;
import qnext.external.services.lib.image.TileLayout;
import qnext.external.services.lib.image.style.Style;

public class ImageLayout
        implements Destroyable
{
    private static final double DEFAULT_SCALE = -1.0;

    public static final int UNSET_SIZE = -1;
    public static final int UNSET_VALUE = -1;

    private double scale = DEFAULT_SCALE;

    private int height = UNSET_VALUE;
    private int width = UNSET_VALUE;

    private int columns = UNSET_VALUE;
    private int rows = UNSET_VALUE;

    private int maxHorizontalResolution = UNSET_VALUE;
    private int maxVerticalResolution = UNSET_VALUE;

    private int maxDimension = UNSET_VALUE;

    private final Style overlayStyle = new Style();
    private int rotationDegree = UNSET_VALUE;

    /**
     * Normalized bounds of the image, derived from the scale.
     */
    private Rectangle2D.Double sourceBounds
            = new Rectangle2D.Double();

    private void updateSourceBounds()
    {
        // The longer side is normalized to 1: a scale of 2 gives width 1 and height 0.5, and a
        // scale of 0.5 gives width 0.5 and height 1.
        final double finalScale = getScale();
        sourceBounds.x = 0;
        sourceBounds.y = 0;
        if (1.0 < finalScale)
            {
                sourceBounds.width = 1.0;
                sourceBounds.height = 1.0 / finalScale;
            }
        else
            {
                sourceBounds.width = finalScale;
                sourceBounds.height = 1.0;
            }
    }

    public Rectangle2D.Double getSourceBounds()
    {
        // Returns the live field rather than a copy, so callers see later changes from setScale,
        // and they get null after destroy.
        return (sourceBounds);
    }

    public boolean hasSize()
    {
        return ((0 < width) &&
                (0 < height));
    }

    public int getWidth()
    {
        return (width);
    }

    public int getHeight()
    {
        return (height);
    }

    public int getMaxDimension()
    {
        return (maxDimension);
    }

    public int getRotationDegree()
    {
        return (rotationDegree);
    }

    /**
     * Loads the image dimensions and rotation from the properties;
     * returns true if height, width and rotation are all known.
     *
     * @param source
     * @param upright applies the rotation to the dimensions
     * @return
     */
    public boolean load(PropertyMap source,
                        boolean upright)
    {
        final Rectangle rect =
                new Rectangle();
        boolean ok;
        // The maximum-allowed resolutions take precedence, and the pixel size properties are
        // required only for a side they do not supply.
        width = source.getInt("MaxAllowedHorizontalResolution",
                UNSET_SIZE);
        height = source.getInt("MaxAllowedVerticalResolution",
                UNSET_SIZE);
        if (UNSET_SIZE == width)
            {
                width = (source.requireInt(
                        "Width [Pixels]"));
            }
        if (UNSET_SIZE == height)
            {
                height = (source.requireInt(
                        "Height [Pixels]"));
            }
        // A non-positive side returns false before the rotation, scale, grid and maximum
        // resolutions are read, so those keep their earlier values.
        if ((0 >= height) ||
                (0 >= width))
            {
                return (false);
            }
        // A missing rotation is stored as -1 and makes load return false, though layout continues.
        rotationDegree = source.getInt(
                "RotationDegree", UNSET_SIZE);
        if (true == upright)
            {
                AffineTransform rotation = AffineTransform.getRotateInstance(
                        Math.toRadians(rotationDegree));
                // Width and height are replaced by the bounds that ImageTransforms gives for the
                // rotation, so the maximum dimension and the tile layout use the upright size.
                rect.setBounds(ImageTransforms.getBounds(rotation, width, height));
                width = rect.width;
                height = rect.height;
            }

        maxDimension = Math.max(height, width);

        // The grid and scale below are still computed when this is false.
        ok = ((UNSET_SIZE != height) &&
                (UNSET_SIZE != width) &&
                (UNSET_SIZE != rotationDegree));
        TileLayout layoutDescriptor =
                TileLayout.forSize(width, height);

        setScale(layoutDescriptor.getAspectRatio());
        byte activeIndex = layoutDescriptor.getLevel();
        columns = layoutDescriptor.getGrid().getColumns(activeIndex);
        rows = layoutDescriptor.getGrid().getRows(activeIndex);
        // These are read again without the pixel fallback, so they stay -1 when the properties are
        // absent even though width and height were found.
        maxHorizontalResolution = source.getInt(
                "MaxAllowedHorizontalResolution", UNSET_SIZE);
        maxVerticalResolution = source.getInt(
                "MaxAllowedVerticalResolution", UNSET_SIZE);
        return (ok);
    }

    public double getScale()
    {
        return (scale);
    }

    protected void setScale(double newScale)
    {
        // Setting the scale always recomputes the source bounds, which keeps the two in step.
        scale = newScale;
        updateSourceBounds();
    }

    public int getColumns()
    {
        return (columns);
    }

    public int getRows()
    {
        return (rows);
    }

    public int getMaxHorizontalResolution()
    {
        return (maxHorizontalResolution);
    }

    public int getMaxVerticalResolution()
    {
        return (maxVerticalResolution);
    }

    /**
     * The style the marks over the image are drawn in: the default style.
     */
    public Style getOverlayStyle()
    {
        return (overlayStyle);
    }

    public void destroy()
    {
        // After this, any load or setScale call fails because the source bounds are gone.
        sourceBounds = null;
    }
}
