/*
 * Draws a rubber-band rectangle over a group of Swing components and reports its start, changes
 * and end to a SelectionListener, leaving the actual selecting to that listener. Every attached
 * component shares one mouse handler and one key handler: a press records the event, a drag of
 * more than 5 pixels begins the selection, further drags recompute the rectangle, and release or
 * Escape ends it. The rectangle is kept in the coordinates of the component the drag began on, or
 * of the view inside a viewport, and is converted for each component when painting or repainting.
 */
package qnext.external.services.common.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

/**
 * The UI implementation for the rectangular selection.
 * It is not concerned with the selection behaviour of
 * other components. All it does, it provides with selection
 * and provides necessary event notifications back.
 */
public class RectSelectionUI extends ComponentUI {
    private Collection components;
    /**
     * Current rectangle with non-negative size, in activeComponent coordinates.
     */
    private Rectangle selectionRect;
    /**
     * Rectangle from the last paint, repainted along with the current one so the old outline is
     * cleared.
     */
    private Rectangle previousRect;
    private boolean selecting;
    /**
     * Press location in activeComponent coordinates, the fixed corner of the rectangle.
     */
    private Point startPoint;

    /**
     * Component the drag started on; a JViewport here is replaced by its view in beginSelection.
     */
    private Component activeComponent;

    private MouseInputListener mouseHandler;
    /**
     * Solely to abort selection.
     */
    private KeyListener keyHandler;

    /**
     * Set by Escape so that the following mouse release is consumed.
     */
    private boolean cancelledByKey;

    private SelectionListener listener;

    /*
     * Dashed stroke for the selection box.
     */
    private static final Stroke DASHED_STROKE = new BasicStroke(1.0f,
                                BasicStroke.CAP_BUTT,
                                BasicStroke.JOIN_BEVEL,
                                0.0f,
                                new float[] {1.f},
                                0.f);

    /////////////////////////////////////////////////////////////////////////////
    // construction
    /////////////////////////////////////////////////////////////////////////////
    public RectSelectionUI(SelectionListener listener) {
        this.listener = listener;
        components = new LinkedList();
        selecting = false;
        selectionRect = new Rectangle();
        previousRect = new Rectangle();
        // One handler instance serves every attached component, so the selection state is shared
        // by the group.
        mouseHandler = createMouseHandler();
        keyHandler = new EscapeKeyListener();
    }

    /////////////////////////////////////////////////////////////////////////////
    // implementation of the ComponentUI
    /////////////////////////////////////////////////////////////////////////////

    public void installUI(JComponent c) {
        attachComponent(c);
    } // installUI

    public void uninstallUI(JComponent c) {
        detachComponent(c);
    } // uninstallUI

    /////////////////////////////////////////////////////////////////////////////
    // public interface
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Adds the component to the selection group and installs the listeners on it.
     */
    public void attachComponent(JComponent c) {
        components.add(c);
        installListeners(c);
    } // attachComponent()

    /**
     * Detaches the given component from the current selection group. This does not effect
     * other components.
     * @see #attachComponent
     */
    public void detachComponent(JComponent c) {
        components.remove(c);
        removeListeners(c);
    }
    /////////////////////////////////////////////////////////////////////////////
    // protected implementation
    /////////////////////////////////////////////////////////////////////////////
    protected void installListeners(JComponent c) {
        c.addMouseListener(mouseHandler);
        c.addMouseMotionListener(mouseHandler);
        c.addKeyListener(keyHandler);
    }

    protected void removeListeners(JComponent c) {
	    c.removeMouseListener(mouseHandler);
	    c.removeMouseMotionListener(mouseHandler);
	    c.removeKeyListener(keyHandler);
    }

    /**
     * Creates and returns the <code>MouseInputListener</code> used to drive selection.
     */
    protected MouseInputListener createMouseHandler() {
        return new SelectionMouseListener();
    } // createMouseHandler()

    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        if (true == selecting) {
            Graphics2D g2d = (Graphics2D)g;
            // keep the original stroke and color to restore them afterwards
            Stroke original = g2d.getStroke();
            Color originalColor = g2d.getColor();

            g2d.setStroke(DASHED_STROKE);
            g2d.setColor(Color.BLACK);
            // Draws in XOR mode against white, so the outline stands out from the pixels beneath
            // it.
            g2d.setXORMode(Color.WHITE);

            // The rectangle is moved from activeComponent space into this component's space before
            // drawing.
            Point magicStart = SwingUtilities.convertPoint(activeComponent, selectionRect.getLocation(), c);
            g2d.drawRect(magicStart.x, magicStart.y, selectionRect.width, selectionRect.height);

            // Recorded so the next repaint also covers where this outline was drawn.
            previousRect = new Rectangle(selectionRect);
            g2d.setStroke(original);
            g2d.setColor(originalColor);
        }
    } // paint()

    /**
     * Checks the requirements to start selection.
     * @param point0 Point in the coordinate space of the source.
     */
    protected boolean canStartSelection(Component sourceComponent, Point point0) {
        boolean result;
        // A press on a viewport may start a selection only if its view exists and is enabled; the
        // listener is not asked.
        if(sourceComponent instanceof JViewport) {
            JViewport sourceViewport = (JViewport) sourceComponent;
            Component viewed = sourceViewport.getView();
            result = (null != viewed && true == viewed.isEnabled());
        }
        else {
            // For other sources the listener decides, given a copy of the point.
            result = listener.canSelectAt(new Point(point0));
        }
        return result;
    } // canStartSelection()

    /**
     * Repaints the current and previous selection areas of all registered components.
     */
    private void repaintSelection() {
        for(Iterator i = components.iterator(); i.hasNext(); ) {
            JComponent comp = (JComponent) i.next();
            Point magicStart = SwingUtilities.convertPoint(activeComponent, selectionRect.getLocation(), comp);
            // One extra pixel each way, since drawRect covers width + 1 by height + 1 pixels.
            comp.repaint(magicStart.x, magicStart.y, (int) selectionRect.getWidth() + 1, (int) selectionRect.getHeight() + 1);
            Point magicEndPrev = SwingUtilities.convertPoint(activeComponent, previousRect.getLocation(), comp);
            comp.repaint(magicEndPrev.x, magicEndPrev.y, (int) previousRect.getWidth() + 1, (int) previousRect.getHeight() + 1);
        }
    }

    protected void updateSelection(MouseEvent me) {
        Point endingPoint = me.getPoint();
        Object src = me.getSource();
        // viewport coordinates are converted into the active component's space
        if(src instanceof JViewport) {
            JViewport viewport = (JViewport) src;
            endingPoint = SwingUtilities.convertPoint(viewport, endingPoint, activeComponent);
        }

        // Normalises to a positive size: start (50,40) and end (20,70) give x 20, width 30, y 70,
        // height -30, which flips to y 40, height 30.
        selectionRect.x = endingPoint.x;
        selectionRect.width = startPoint.x - endingPoint.x;
        if ( selectionRect.width < 0 ) {
            selectionRect.width = Math.abs( selectionRect.width );
            selectionRect.x = startPoint.x;
        }
        selectionRect.y = endingPoint.y;
        selectionRect.height = startPoint.y - endingPoint.y;

        if ( selectionRect.height < 0 ) {
            selectionRect.height = Math.abs(selectionRect.height);
            selectionRect.y = startPoint.y;
        }

        // The listener hears of the new rectangle before it is repainted.
        listener.selectionChanged(me, activeComponent, selectionRect);
        repaintSelection();
    } // updateSelection

    protected void beginSelection(MouseEvent me) {
        if(true == selecting) {
            throw new IllegalStateException("Selection window is already started.");
        }

        Point point0 = me.getPoint();
        // A viewport start is moved into its view, so startPoint and later points refer to the
        // scrolled content.
        if(activeComponent instanceof JViewport) {
            JViewport sourceViewport = (JViewport) activeComponent;
            activeComponent = sourceViewport.getView();
            startPoint = SwingUtilities.convertPoint(sourceViewport, point0, activeComponent);
        } else {
            startPoint = point0;
        }
        selecting = true;
        listener.selectionStarted(me);
   }

    protected void endSelection(MouseEvent me, boolean doSelect) {
        // The final repaint covers the last outline so it is cleared once selecting is false.
        selecting = false;
        listener.selectionEnded(me, doSelect);
        repaintSelection();
   } // endSelection()

    /**
     * @return Whether selection is being performed.
     */
    public boolean isSelecting() {
        return this.selecting;
    }

    /////////////////////////////////////////////////////////////////////////////
    // inner classes
    /////////////////////////////////////////////////////////////////////////////
    protected class EscapeKeyListener implements KeyListener {
        public void keyTyped(KeyEvent ke) {
            ;
        } // keyTyped()

        public void keyPressed(KeyEvent kevt) {
            // Escape acts only during a selection and ends it with doSelect false, passing the
            // listener a null event.
            if((KeyEvent.VK_ESCAPE == kevt.getKeyCode()) && (true == selecting)) {
                endSelection(null, false);
                cancelledByKey = true;
            }
        } // keyPressed()

        public void keyReleased(KeyEvent ke) {
        } // keyReleased();
    }

    public class SelectionMouseListener implements MouseInputListener {
        /**
         * The event saved at mouse press
         */
        private MouseEvent pressEvent = null;

        public void mouseClicked(MouseEvent me) {
            ;
        }

        public void mouseEntered(MouseEvent me) {
            ;
        }

        public void mouseExited(MouseEvent me) {
            ;
        }

        public void mousePressed(MouseEvent me) {
            if(false == canStartSelection( (Component) me.getSource(), me.getPoint())) {
                return;
            }

            pressEvent = me;
            me.consume();
            // A press while a selection is running ends it as an accepted selection.
            if(true == selecting) {
                endSelection(me, true);
            }
        }

        /**
         * If selection was started up, it should always finish up.
         */
        public void mouseReleased(MouseEvent me) {

            // The release after an Escape is consumed so it goes no further.
            if(true == cancelledByKey) {
                cancelledByKey = false;
                me.consume();
            }

            pressEvent = null;
            if(true == selecting) {
                endSelection(me, true);
                me.consume();
            }
        }

        public void mouseDragged(MouseEvent me) {
            // selection may only start after a press
            if( (false == selecting) && ( null != pressEvent ) ) {
                me.consume();
                // dragging tolerance before the selection starts
                int deltaX = Math.abs( me.getX() - pressEvent.getX());
                int deltaY = Math.abs( me.getY() - pressEvent.getY());
                if ((deltaX <= 5) && (deltaY <= 5)) {
                    return;
                }
                activeComponent = (Component) me.getSource();
                // The stored press event is used, so the fixed corner is where the mouse went
                // down, not where the tolerance was passed.
                beginSelection(pressEvent);
                updateSelection(me);
                // Cleared so that later drags only update the running selection.
                pressEvent = null;
            }
            if(true == selecting) {
                updateSelection(me);
            }
        } // mouseDragged()


        public void mouseMoved(MouseEvent me) {
            ;
        }
    }
}
