package qnext.external.services.swing.table;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import qnext.external.services.table.selection.CellSelectionTable;

/**
 * Rubber-band selection of a cell selection table: a drag started on the empty area of the
 * table's viewport draws the selection window over the viewport and reports it to the table.
 */
public class TablePlugin {

    private final CellSelectionTable table;
    private final MouseAdapter windowListener = new WindowListener();
    private Point anchor;
    private Rectangle window;

    public TablePlugin(CellSelectionTable table) {
        this.table = table;
    }

    /**
     * Only a viewport is listened to; any other component is left as it is.
     */
    public void install(JComponent component) {
        if (component instanceof JViewport) {
            component.addMouseListener(windowListener);
            component.addMouseMotionListener(windowListener);
        }
    }

    /**
     * No viewport check here, since removing a listener that was never added does nothing.
     */
    public void uninstall(JComponent component) {
        component.removeMouseListener(windowListener);
        component.removeMouseMotionListener(windowListener);
    }

    /**
     * Paints the selection window over the component while one is drawn.
     */
    public void paint(Graphics g, JComponent component) {
        if (null != window && component instanceof JViewport) {
            Color selection = table.getSelectionBackground();
            // Alpha 64 of 255 fills the window in the selection colour at about a quarter opacity.
            g.setColor(new Color(selection.getRed(), selection.getGreen(), selection.getBlue(), 64));
            g.fillRect(window.x, window.y, window.width, window.height);
            g.setColor(selection);
            // The width - 1 and height - 1 keep the outline inside the filled area, because
            // drawRect covers width + 1 pixels.
            g.drawRect(window.x, window.y, window.width - 1, window.height - 1);
        }
    }

    /**
     * True unless the table is disabled.
     */
    public boolean isSelectionEnabled() {
        return table.isEnabled();
    }

    /**
     * True while a selection window is drawn.
     */
    public boolean isBusy() {
        return null != anchor;
    }

    private class WindowListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            // Only the left button on an enabled table sets the anchor; without one, drag and
            // release do nothing.
            if (SwingUtilities.isLeftMouseButton(e) && isSelectionEnabled()) {
                anchor = e.getPoint();
                table.startWindowSelection(e);
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (null != anchor) {
                // The window is rebuilt from the anchor on each drag, so it spans the anchor and
                // the current point whichever way the mouse moved. E.g. anchor (50,40) and point
                // (10,60) give x 10, y 40, width 40, height 20.
                window = new Rectangle(anchor);
                window.add(e.getPoint());
                // The table gets a copy, so changes it makes don't reach the painted window.
                table.updateWindowSelection(e, (JComponent) e.getSource(), new Rectangle(window));
                ((JComponent) e.getSource()).repaint();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (null != anchor) {
                // Cleared before the table is told, so isBusy is false and paint draws nothing
                // during endWindowSelection.
                anchor = null;
                window = null;
                table.endWindowSelection(e, true);
                ((JComponent) e.getSource()).repaint();
            }
        }
    }
}
