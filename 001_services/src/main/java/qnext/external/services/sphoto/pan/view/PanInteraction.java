/*
 * Pans the photo by dragging while the view state is in pan mode, hit-testing against the visible
 * image rectangle shifted by a settable drag origin. A press inside that rectangle starts the
 * drag; each move inside it extends the drag selection and repaints. A drag call then reshapes the
 * selection to the viewport's aspect ratio, shifts it back by the drag origin, hands it to the
 * view state and ends the drag. A release repaints and ends the drag as well. The public entry
 * points are synchronized on the instance, so these steps do not interleave.
 */
package qnext.external.services.sphoto.pan.view;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.sphoto.core.DebugChannels;
import qnext.external.services.sphoto.core.cell.Bounds;
import qnext.external.services.sphoto.cell.PhotoPanel;

class PanInteraction
        extends DragTool
        implements MouseHandler
{
    /**
     * Offset added to the visible rectangle.
     */
    private Point dragOrigin = new Point();

    private Robot robot;

    private boolean dragging;

    private ViewState imageView;

    private PhotoPanel viewer;

    private static final boolean DEBUG = false;

    public PanInteraction(PhotoPanel viewer,
                          ViewState imageView)
    {
        super(1);
        this.imageView = imageView;
        this.viewer = viewer;
    }

    @Override
    public void destroy()
    {
        viewer = null;
        dragOrigin = null;
        robot = null;
        super.destroy();
    }

    /**
     * Whether the point lies inside the current viewport rectangle.
     */
    private boolean isInside(int absoluteX, int absoluteY)
    {
        // The viewport rectangle is rebuilt on every test, so hits follow the latest zoom and drag
        // origin.
        final Bounds viewport =
                getViewportRect();
        final double left = viewport.getLeft(),
                top = viewport.getTop(),
                right = viewport.getRight(),
                bottom = viewport.getBottom();
        // Left and top edges count as inside, right and bottom do not: a rectangle at x 10 with
        // width 100 accepts x from 10 to 109.
        return ((absoluteX >= left) && (absoluteX < right) &&
                (absoluteY >= top) && (absoluteY < bottom));
    }

    public synchronized boolean press(int x, int y)
    {
        boolean started = false;
        // A press outside pan mode or outside the rectangle leaves dragging false, so the
        // following drag and move calls do nothing until a press is accepted.
        if ((true == imageView.isMode(ViewState.MODE_PAN)) &&
                (true == isInside(x, y)))
            {
                dragging = true;
                startDrag(x, y);
                updateDrag(x, y);
                started = true;
            }
        return (started);
    }

    public synchronized boolean drag(int x, int y)
    {
        boolean drag = false;
        if (true == dragging)
            {
                drag = true;
                fitRectangle(x, y,
                        imageView.getViewport().getVisibleRect());
                Rectangle r = selection.toRectangle();
                // Subtracting the drag origin undoes the shift that getViewportRect adds for hit
                // testing, so the rectangle passed on is in the viewport's own coordinates.
                r.x -= dragOrigin.x;
                r.y -= dragOrigin.y;
                imageView.applyRectangle(r);
                // endDrag clears the dragging flag, so a single drag call applies the rectangle at
                // most once and later drag or move calls return false until the next press.
                endDrag();
            }
        return drag;
    }

    public synchronized boolean release(int x, int y)
    {
        if (true == isDragging())
            {
                viewer.getPanel().repaint();
            }
        endDrag();
        // Returns true whether or not a drag was in progress.
        return (true);
    }

    protected void endDrag()
    {
        dragging = false;
        setDragActive(false);
        // The selection is collapsed to the origin, so the next press begins with an empty
        // selection.
        selection.setStart(0.0, 0.0);
        selection.setEnd(0.0, 0.0);
        viewer.getPanel().repaint();
    }

    /**
     * The visible image rectangle shifted by the drag origin.
     */
    protected Bounds getViewportRect()
    {
        Bounds rectangle =
                new Bounds();
        final Rectangle fitRectangle = imageView.getViewport().getVisibleRect();
        // With a visible rectangle at (0, 0) and a drag origin of (20, 30), the returned bounds
        // start at left 20 and top 30 with unchanged width and height.
        rectangle.setLocation(fitRectangle.x + dragOrigin.x,
                fitRectangle.y + dragOrigin.y);
        rectangle.setWidth(fitRectangle.width);
        rectangle.setHeight(fitRectangle.height);
        return (rectangle);
    }

    /**
     * While dragging inside the viewport, moves the drag
     * to the given point and repaints the viewer.
     */
    public synchronized boolean move(int screenX, int screenY)
    {
        if (true == dragging)
            {
                if (true == isInside(screenX, screenY))
                    {
                        viewer.prepareInteraction();

                        Bounds rectangle =
                                getViewportRect();

                        int mouseImageX =
                                (int) selection.getLeft();
                        int mouseImageY = (int) selection.getTop();
                        ViewportController controller = imageView.getViewport();

                        rectangle.translate(
                                -controller.toViewX(mouseImageX),
                                -controller.toViewY(mouseImageY));

                        // The drag selection and the active flag change only for points inside the
                        // rectangle; a move outside keeps the last accepted point.
                        updateDrag(screenX, screenY);
                        setDragActive(true);
                        viewer.getPanel().repaint();
                    }
            }
        // Reports true for the whole drag, even when the point was outside and nothing was
        // updated.
        return (dragging);
    }

    /**
     * @return true while a drag is in progress.
     */
    public boolean isDragging()
    {
        return dragging;
    }

    public synchronized void setDragOrigin(int aX, int aY)
    {
        // The origin shifts both the hit test and the rectangle applied in drag, so changing it
        // mid-drag moves both.
        dragOrigin.x = aX;
        dragOrigin.y = aY;
    }

    /**
     * Expands the selection to the aspect ratio of the given
     * rectangle, keeping it centred.
     */
    protected void fitRectangle(int mX, int mY, Rectangle windowSize)
    {
        final double aspectRatio = (((double) windowSize.width) /
                windowSize.height);
        // Locks the selection so its four values are read and rewritten as one step for any code
        // that also synchronizes on it.
        synchronized (selection)
            {
                double mouseImageX =
                        selection.getX();
                double mouseImageY = selection.getY();
                double imageWidth = selection.getWidth();
                double imageHeight =
                        selection.getHeight();

                double imageRatio = imageWidth / imageHeight;
                double newImageWidth = imageWidth, newImageHeight =
                        imageHeight;
                if (null != DebugChannels.panTrace)
                    {
                        ErrorLog.trace(DebugChannels.panTrace,
                                "Rect In: (" + mouseImageX + ", " + mouseImageY + ", " +
                                        imageWidth + ", " + imageHeight + ")");
                    }

                // The short side grows and the selection stays centred: with a 200 by 100 window
                // the ratio is 2, so a 50 by 50 selection widens to 100 and its x moves left by
                // 25, while a 100 by 20 selection (ratio 5) grows to 50 high and its y moves up by
                // 15.
                if (imageRatio < aspectRatio)
                    {
                        newImageWidth = imageHeight * aspectRatio;
                        mouseImageX -= (newImageWidth - imageWidth) / 2;
                    }
                else
                    {
                        newImageHeight = imageWidth / aspectRatio;
                        mouseImageY -= (newImageHeight - imageHeight) / 2;
                    }

                if (null != DebugChannels.panTrace)
                    {
                        ErrorLog.trace(DebugChannels.panTrace,
                                "Rect New: (" + mouseImageX + ", " + mouseImageY + ", " +
                                        newImageWidth + ", " + newImageHeight + ")");
                    }

                // The selection only ever grows here; neither side gets shorter.
                setSelectionStart(mouseImageX, mouseImageY);
                setSelectionEnd(mouseImageX + newImageWidth, mouseImageY +
                        newImageHeight);
            }
    }
}
