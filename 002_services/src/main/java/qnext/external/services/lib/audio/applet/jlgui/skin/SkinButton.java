package qnext.external.services.lib.audio.applet.jlgui.skin;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * A button drawn from skin images: the normal face, the pressed face while the mouse is down, and
 * a third face shown when disabled or, for a toggle, when selected. With mouse-motion events in
 * its mask (48) it is a thumb: dragging moves it sideways, and each move and the release fire the
 * action; otherwise a click fires it.
 */
public class SkinButton extends Component implements SkinControl
{
    private final Image normal;

    private final Image pressedImage;

    private final Image third;

    private final boolean toggle;

    private final boolean draggable;

    private boolean selected;

    private boolean pressed;

    private int pressX;

    private String actionCommand;

    private ActionListener listener;

    public SkinButton(Image normal, Image pressed, Image disabledOrSelected, int eventMask)
    {
        this(normal, pressed, disabledOrSelected, eventMask, false, false);
    }

    public SkinButton(Image normal, Image pressed, Image disabledOrSelected, int eventMask,
        boolean toggle, boolean selected)
    {
        this.normal = normal;
        this.pressedImage = pressed;
        this.third = disabledOrSelected;
        this.toggle = toggle;
        this.selected = selected;
        // Only the mouse-motion bit (32) makes the button draggable. Presses and releases reach
        // processMouseEvent only with the mouse bit (16) or a registered mouse listener.
        this.draggable = (eventMask & AWTEvent.MOUSE_MOTION_EVENT_MASK) != 0;
        enableEvents(eventMask);
        // The size comes from the normal image, so it must already be loaded; otherwise getWidth
        // and getHeight give -1.
        setSize(normal.getWidth(null), normal.getHeight(null));
    }

    public void setActionCommand(String command)
    {
        this.actionCommand = command;
    }

    public String getActionCommand()
    {
        return actionCommand;
    }

    public void addActionListener(ActionListener l)
    {
        listener = AWTEventMulticaster.add(listener, l);
    }

    public void removeActionListener(ActionListener l)
    {
        listener = AWTEventMulticaster.remove(listener, l);
    }

    public boolean isPressed()
    {
        return pressed;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public Dimension getPreferredSize()
    {
        return getSize();
    }

    public void paint(Graphics g)
    {
        Image face = normal;
        if (pressed && null != pressedImage)
            face = pressedImage;
        else if (null != third && (toggle ? selected : false == isEnabled()))
            face = third;
        g.drawImage(face, 0, 0, this);
    }

    protected void processMouseEvent(MouseEvent e)
    {
        // A disabled button ignores presses and releases but still passes them to listeners.
        if (isEnabled())
        {
            if (e.getID() == MouseEvent.MOUSE_PRESSED)
            {
                pressed = true;
                pressX = e.getX();
                repaint();
            }
            else if (e.getID() == MouseEvent.MOUSE_RELEASED && pressed)
            {
                pressed = false;
                repaint();
                // A thumb fires on release wherever the mouse is. A click fires only if released
                // inside the bounds, so dragging off cancels it.
                if (draggable || contains(e.getX(), e.getY()))
                {
                    // The state flips before firing, so listeners see the new selection.
                    if (toggle)
                        selected = !selected;
                    fireAction();
                }
            }
        }
        // Keeps delivery to registered mouse listeners.
        super.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e)
    {
        if (draggable && pressed && e.getID() == MouseEvent.MOUSE_DRAGGED)
        {
            // The thumb moves by the offset from the press point: pressed at x 5 and dragged to
            // 12, it moves right by 7. It moves sideways only, and no range limit is applied here.
            setLocation(getX() + e.getX() - pressX, getY());
            fireAction();
        }
        super.processMouseMotionEvent(e);
    }

    private void fireAction()
    {
        // A local copy keeps a concurrent removal from clearing the listener between the check and
        // the call.
        ActionListener l = listener;
        if (null != l)
            l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
    }
}
