package qnext.external.services.swing.table.drag;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Tracks a mouse drag with the left button over the components it listens to and reports its
 * start, moves, end and cancel.
 */
public abstract class BaseDragHandler implements MouseListener, MouseMotionListener {

    private JComponent dragSource;
    private Point dragPoint;

    protected abstract void dragStarted(JComponent source);

    protected abstract void dragEnded(JComponent source);

    protected abstract void dragCanceled(JComponent source);

    protected abstract void dragMoved(JComponent source, Point point);

    /**
     * Point of the drag in the coordinates of its source, or null when no drag runs.
     */
    public Point getDragPoint() {
        return dragPoint;
    }

    /**
     * Cancels the running drag, if any.
     */
    public void cancelDrag() {
        if (null != dragSource) {
            // Cleared before the callback, so a callback that calls cancelDrag finds no drag
            // running.
            JComponent source = dragSource;
            dragSource = null;
            dragPoint = null;
            dragCanceled(source);
        }
    }

    public void mousePressed(MouseEvent e) {
        // A press while a drag still runs, its release never seen, cancels that drag.
        cancelDrag();
    }

    public void mouseDragged(MouseEvent e) {
        // Events of another button or from a source that is not a JComponent neither start nor
        // move a drag.
        if (false == SwingUtilities.isLeftMouseButton(e) || false == e.getSource() instanceof JComponent) {
            return;
        }
        JComponent source = (JComponent) e.getSource();
        // The first left drag event fixes the source; later events from other bound components
        // stay with it.
        if (null == dragSource) {
            dragSource = source;
            dragStarted(source);
        }
        // Points from any bound component are converted into the drag source's coordinates.
        dragPoint = SwingUtilities.convertPoint(source, e.getPoint(), dragSource);
        dragMoved(dragSource, dragPoint);
    }

    public void mouseReleased(MouseEvent e) {
        if (null != dragSource) {
            JComponent source = dragSource;
            dragSource = null;
            dragPoint = null;
            dragEnded(source);
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
}
