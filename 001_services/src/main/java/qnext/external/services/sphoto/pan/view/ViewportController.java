package qnext.external.services.sphoto.pan.view;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.image.ImageMath;
import qnext.external.services.sphoto.cell.PhotoPanel;
import qnext.external.services.sphoto.viewer2.ImageLayout;

/**
 * Maintains the view-related dimensions
 * and coordinates.
 */
public class ViewportController
        implements Destroyable
{
    /**
     * Holds zoom, integer scale and offsets; it is replaced wholesale by restoreTransform.
     */
    private ViewTransform transform = new ViewTransform();

    /**
     * If set, receives change events.
     */
    private TransformListener listener;

    /**
     * The viewer this controller belongs to.
     */
    private PhotoPanel viewer;

    /**
     * A shortcut to the viewer's settings record,
     * to detect the original image size.
     */
    private ImageLayout layout;

    public ViewportController(PhotoPanel viewer)
    {
        this.viewer = viewer;
        // Read once; later settings replaced on the viewer are not picked up.
        layout = viewer.getSettings();
    }

    /**
     * Sets the new zoom value for the transform block
     * and recalculates the scale.
     *
     * @param newValue must be positive
     */
    public void setZoom(double newValue)
    {
        transform.zoom = newValue;
        updateScale();
        if (null != listener)
            {
                listener.transformChanged(transform);
            }
    }

    public void setListener(TransformListener listener)
    {
        this.listener = listener;
    }

    protected void updateScale()
    {
        int fittingZoom = ImageMath.fitScale(
                viewer.getPanel().getWidth(),
                viewer.getPanel().getHeight(),
                layout.getWidth(), layout.getHeight());
        // The scale is rounded to whole numbers; a zoom of 1.5 on a fit of 3 gives 5, and a small
        // zoom gives at least 1 while the fit is positive.
        transform.scale = (int) Math.max(Math.min(1, fittingZoom),
                Math.round(transform.zoom * fittingZoom));
    }

    protected int toViewScale(double value)
    {
        return ((int) (Math.round(value * transform.scale)));
    }

    public double getRightEdge()
    {
        return (transform.offsetX +
                getViewWidth());
    }

    public double getBottomEdge()
    {
        return (transform.offsetY +
                getViewHeight());
    }

    public double getViewWidth()
    {
        // A scale of 0 divides to infinity here; getScaleFactor recomputes such a scale.
        return (((double) viewer.getPanel().getWidth()) / transform.scale);
    }

    public double getViewHeight()
    {
        return (((double) viewer.getPanel().getHeight()) / transform.scale);
    }

    public double toImageX(int viewX)
    {
        // OffsetX + (ViewX / ViewWidth) * ImageWidth

        final double imageWidth = (getRightEdge() -
                transform.offsetX);
        final int viewWidth = viewer.getPanel().getWidth();
        // A zero-width panel maps every point to the offset to avoid dividing by zero.
        return ((0 < viewWidth) ?
                ((imageWidth * (viewX / ((double) viewWidth)))
                        + transform.offsetX)
                : transform.offsetX);
    }

    public double toImageY(int viewY)
    {
        final double imageHeight = (getBottomEdge() -
                transform.offsetY);
        final int viewHeight = viewer.getPanel().getHeight();
        return ((0 < viewHeight) ?
                ((imageHeight * (viewY / ((double) viewHeight)))
                        + transform.offsetY)
                : transform.offsetY);
    }

    /**
     * Converts a length in view pixels into image units.
     */
    public double toImageScale(double viewScale)
    {
        return (viewScale / transform.scale);
    }

    /**
     * The image's source bounds in view coordinates.
     */
    public Rectangle getVisibleRect()
    {
        final Rectangle r = new Rectangle();
        final Rectangle2D.Double sb = layout.getSourceBounds();
        // Only the normalized source bounds are scaled; the offsets are not applied.
        r.x = toViewScale(sb.x);
        r.y = toViewScale(sb.y);
        r.width = toViewScale(sb.width);
        r.height = toViewScale(sb.height);
        return (r);
    }

    public int toViewX(int presentationX)
    {
        // Converts to image units, adds the offset, then scales back to view pixels.
        return toViewScale(toImageScale(presentationX) +
                transform.offsetX);
    }

    public int toViewY(int presentationY)
    {
        return toViewScale(toImageScale(presentationY) +
                transform.offsetY);
    }

    public double getOffsetX()
    {
        return (transform.offsetX);
    }

    public double getOffsetY()
    {
        return (transform.offsetY);
    }

    public void setOffsetX(double offset)
    {
        transform.offsetX = offset;
    }

    public void setOffsetY(double offset)
    {
        transform.offsetY = offset;
    }

    public double getZoom()
    {
        return (transform.getZoom());
    }

    /**
     * Retrieves the current scale factor.
     * <p/>
     * If the factor is not yet set,
     * (invoked before the scaling algorithm was run for the first time)
     * the scale is calculated forcefully; otherwise,
     * the cached value is returned.
     */
    public int getScaleFactor()
    {
        int stored = transform.getScale();
        if (0 >= stored)
            {
                updateScale();
                stored = transform.getScale();
            }
        return stored;
    }

    /**
     * Restores the transform from a copy of the given one.
     *
     * @param stored
     */
    public void restoreTransform(ViewTransform stored)
    {
        Object obj;
        try
            {
                // If cloning fails the transform becomes null, and later calls on it will fail.
                obj = stored.clone();
            }
        catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
                obj = null;
            }
        transform = (ViewTransform) obj;
    }

    /**
     * @return a copy of the transform.
     */
    public ViewTransform copyTransform()
    {
        Object obj;
        try
            {
                obj = transform.clone();
            }
        catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
                obj = null;
            }
        return ((ViewTransform) obj);
    }

    public void destroy()
    {
        // The transform is disposed even if a copy was handed out through copyTransform.
        Disposer.dispose(transform);
        transform = null;
        viewer = null;
        layout = null;
    }
}
