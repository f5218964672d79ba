package qnext.external.services.swing.table.drag;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Tells its action listeners when a mouse drag starts that canStartDrag allows (command "drag", the
 * mouse event as source).
 */
public class MouseDragHandler implements MouseListener, MouseMotionListener {

    private final List<ActionListener> listeners = new ArrayList<ActionListener>();
    private boolean pressed = false;
    private boolean dragging = false;

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    /**
     * A drag may start with the left button, outside a popup trigger.
     */
    protected boolean canStartDrag(MouseEvent e) {
        return SwingUtilities.isLeftMouseButton(e) && false == e.isPopupTrigger();
    }

    public void mousePressed(MouseEvent e) {
        pressed = true;
        dragging = false;
    }

    public void mouseDragged(MouseEvent e) {
        // Fires once per press: dragging stays true until the next press or release. A drag with
        // no press seen here is ignored.
        if (pressed && false == dragging && canStartDrag(e)) {
            dragging = true;
            ActionEvent event = new ActionEvent(e, ActionEvent.ACTION_PERFORMED, "drag");
            // Iterates a copy so a listener may add listeners while being told.
            for (ActionListener listener : new ArrayList<ActionListener>(listeners)) {
                listener.actionPerformed(event);
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        pressed = false;
        dragging = false;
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
