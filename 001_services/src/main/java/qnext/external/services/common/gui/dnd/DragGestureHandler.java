/*
 * Turns a mouse press followed by a drag on a JComponent into a drag-and-drop export through its
 * TransferHandler. mousePressed keeps the press only when button 1 is down and the handler's
 * source actions yield an action. mouseDragged, once the pointer passes the drag threshold on
 * either axis, exports with that press, clears it, sets dragging and notifies the optional drag
 * listener. mouseReleased consumes the release ending such a drag and clears any pending press.
 */
package qnext.external.services.common.gui.dnd;

import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

import sun.awt.dnd.SunDragSourceContextPeer;
import sun.security.action.GetIntegerAction;

/**
 * Recognizes a drag gesture from mouse events and starts a drag through the
 * source component's TransferHandler.
 */
public class DragGestureHandler implements MouseInputListener {

  /**
   * Pending press that may start a drag; cleared once a drag starts, so one press exports at most
   * once.
   */
  private MouseEvent pressedEvent = null;
  private boolean dragging;
  private ActionListener dragListener;

  private static int getDragThreshold() {

    return computeDragThreshold();
  }

  /**
   * Requires button 1, then maps the modifiers to an action limited to the handler's source
   * actions; the source must be a JComponent with a TransferHandler.
   */
  protected int getDropAction(MouseEvent e) {

    int mod = e.getModifiersEx();
    int btnMask = MouseEvent.BUTTON1_DOWN_MASK;

    // Drags must involve button 1
    if ((mod & btnMask) != btnMask) { return DnDConstants.ACTION_NONE; }
        
      
    JComponent c = getSourceComponent(e);
    return SunDragSourceContextPeer.convertModifiersToDropAction(mod,
         c.getTransferHandler().getSourceActions(c));
  }

  public void mouseClicked(MouseEvent e) { }

  public void mousePressed(MouseEvent e) {
      
    pressedEvent = null;
    
    // Consuming the accepted press keeps other listeners from acting on it.
    if (canDrag(e) && (getDropAction(e) != DnDConstants.ACTION_NONE)) {
        
      pressedEvent = e;
      e.consume();
    }
  }

  public void mouseReleased(MouseEvent e) {
      
    if (true == dragging){ 
        
      e.consume(); 
      dragging = false;
    }
      
    pressedEvent = null;
  }

  public void mouseEntered(MouseEvent e) { }

  public void mouseExited(MouseEvent e) { }

  public void mouseDragged(MouseEvent e) {
      
    int action;
      
    if (pressedEvent != null) {
        
      e.consume();

      // The action comes from this drag event's modifiers, so keys changed since the press count;
      // ACTION_NONE leaves the press pending.
      if ((action = getDropAction(e)) == DnDConstants.ACTION_NONE) { return; }

      int dx = Math.abs(e.getX() - pressedEvent.getX());
      int dy = Math.abs(e.getY() - pressedEvent.getY());
      // With threshold 5, a press at (10,10) and a drag to (14,16) give dy 6, which starts the
      // export.
      if ((dx > getDragThreshold()) || (dy > getDragThreshold())) {

        JComponent c = getSourceComponent(e);
        c.getTransferHandler().exportAsDrag(c, pressedEvent, action);
        pressedEvent = null;
        this.dragging = true;
        
        // The listener receives a null event.
        if (null != this.dragListener) { this.dragListener.actionPerformed(null); }
      }
    }
  }

  public void mouseMoved(MouseEvent e) { }
  
  /**
   * Allows a drag to start unless the source component has no TransferHandler.
   */
  protected boolean canDrag(MouseEvent e) {
      
    JComponent c = getSourceComponent(e);
    // A source that is not a JComponent passes this check.
    return (c == null) ? true : (c.getTransferHandler() != null);
  }

  //------------------------------------------------------------------------------
  // Returns the event source if it is a JComponent, otherwise null.
  //------------------------------------------------------------------------------
  protected JComponent getSourceComponent(MouseEvent _evt) {

    Object o = _evt.getSource();

    return (o instanceof JComponent) ? (JComponent)o : null;
  }

  /**
   * Uses the awt.dnd.drag.threshold system property if positive, then the
   * DnD.gestureMotionThreshold desktop property, then 5; it is recomputed on every call.
   */
  public static int computeDragThreshold() {
    
    int defThr = 0;
    PrivilegedAction pa = new GetIntegerAction("awt.dnd.drag.threshold", defThr);
          
    int dThr = ((Integer)AccessController.doPrivileged(pa)).intValue();
          
    if (dThr > 0) { return dThr; }
    
    Integer t = (Integer)Toolkit.getDefaultToolkit().getDesktopProperty("DnD.gestureMotionThreshold");

    return (t != null) ? t.intValue() : 5;
  }
  
  /**
   * Holds a single listener; a new call replaces the old one and null disables notification.
   */
  public void setDragListener(ActionListener listener) {
      
    this.dragListener = listener;
  }
}
