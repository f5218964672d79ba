/*
 * Listens for drops on a JComponent, checks on entry whether the component's TransferHandler can
 * import the offered data flavors, and passes enter, over, exit and drop events to overridable
 * hooks while auto-scrolling Scrollable components whose pointer rests near an edge. dragEnter
 * records the component and start point, computes the visible and inner rectangles and creates the
 * Swing timer. dragOver starts the timer while the pointer moves no more than the hysteresis
 * between events, and stops it otherwise. Each timer tick recomputes the rectangles and scrolls
 * one unit toward any edge band holding the last point. dragExit and drop stop the timer and clear
 * the component, so a later dragOver with no component runs dragEnter again.
 */
package qnext.external.services.common.gui.dnd;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.plaf.UIResource;

import qnext.external.services.develop.log.ErrorLog;

public class DragAutoscroller implements 
    PointSource, DropTargetListener, UIResource, ActionListener {

  /**
   * Location from the latest accepted dragOver, returned by getPoint; reset does not clear it, so
   * it keeps the last location after an exit or drop.
   */
  protected Point currentLocation;
    
  /**
   * Width in pixels of the band along each edge in which a resting pointer causes scrolling.
   */
  private static final int AUTOSCROLL_MARGIN = 10;
  /**
   * Created on the first accepted dragEnter and reused by later drags; dragOver starts and stops
   * it and reset stops it.
   */
  private Timer autoscrollTimer;
  /**
   * Drag location from the previous dragEnter or dragOver; timer ticks scroll relative to it, and
   * reset sets it to null.
   */
  private Point lastPoint;
  /**
   * visibleRect holds the component's visible area and innerRect that area shrunk by the margins;
   * a point inside the first but outside the second triggers scrolling.
   */
  private Rectangle visibleRect = new Rectangle();
  private Rectangle innerRect = new Rectangle();
  /**
   * Largest movement in pixels on either axis between two drag events that still counts as
   * resting; it defaults to the margin and may be replaced by a desktop property in initTimer.
   */
  private int hysteresis = AUTOSCROLL_MARGIN;
  /**
   * Result of canImport at the last dragEnter; it gates the hooks and makes dragOver reject the
   * drag, and reset leaves it unchanged.
   */
  private boolean dragAccepted;
  private JComponent component;

  protected DragAutoscroller() {
    super();
  }

  /**
   * Called only for accepted drags, before the start point, bounds and timer are set up.
   */
  protected void onDragEnter(JComponent _comp) { /* Override me */ }

  protected void onDragExit(JComponent _comp) { /* Override me */ }

  protected void onDrop(JComponent _comp) { /* Override me */ }

  /**
   * Called on every accepted dragOver with the current location, after currentLocation is updated
   * and before the timer is started or stopped.
   */
  protected void onDragOver(JComponent _comp, Point _loc) { /* Override me */ }

  // recalculate drop acceptance bounds (where autoscroll occurs)
  void updateBounds(JComponent _comp) {

    // visible area in JComponent coords
    Rectangle vvrt = _comp.getVisibleRect();
      
    // Copies the values so visibleRect stays the same object that autoscroll reads.
    visibleRect.setBounds (vvrt.x, vvrt.y, vvrt.width, vvrt.height);
      
    // margins around edges to autoscroll
    int lm = AUTOSCROLL_MARGIN;
    int rm = AUTOSCROLL_MARGIN;
    int tm = AUTOSCROLL_MARGIN;
    int bm = AUTOSCROLL_MARGIN;
      
    // Insets start at zero, so a non-Scrollable component, or an axis shorter than 20 pixels, gets
    // no edge band and never scrolls along that axis; for a Scrollable 100x15 view the left and
    // right insets become 10 and the top and bottom stay 0, giving innerRect (x+10, y, 80, 15).
    Insets i = new Insets (0, 0, 0, 0);

    if (_comp instanceof Scrollable) {

      // min viewport size below which autoscrolling in that direction turned off
      int mvs = 20;

      if (vvrt.width >= mvs) {

        lm = AUTOSCROLL_MARGIN;
        rm = AUTOSCROLL_MARGIN;
        i.right = rm;
        i.left  = lm;
      }
      if (vvrt.height >= mvs) {

        tm = AUTOSCROLL_MARGIN;
        bm = AUTOSCROLL_MARGIN;
        i.bottom = bm;
        i.top    = tm;
      }
    }

    // updated inner active "drop-where-to-scroll" area for autoscroll
    innerRect.setBounds(
        vvrt.x + i.left, 
        vvrt.y + i.top,
        vvrt.width - (i.left + i.right), 
        vvrt.height - (i.top + i.bottom)
    );
  }

  /**
   * Scrolls at most one direction per axis, both axes when the point sits in a corner, by asking
   * scrollRectToVisible for a strip one unit increment deep just beyond the visible edge; with
   * visibleRect y=200, height 300, innerRect y=210 and a point at y=205, a unit of 16 requests the
   * strip y=184, height 16, so the view moves up.
   */
  void autoscroll(JComponent _comp, Point _dp) {
      
    if (_comp instanceof Scrollable) {

      Scrollable sb = (Scrollable)_comp;

      int i;
      int d;

      // i holds innerRect.y here and innerRect.x below, so the else-if branches compare against
      // the far inner edge, i plus the size.
      if (_dp.y < (i = innerRect.y)) {

        d = sb.getScrollableUnitIncrement(visibleRect, SwingConstants.VERTICAL,  -1);
        _comp.scrollRectToVisible (new Rectangle(innerRect.x, (visibleRect.y - d), innerRect.width, d));

      } else if (_dp.y > (i + innerRect.height)) {

        d = sb.getScrollableUnitIncrement(visibleRect, SwingConstants.VERTICAL,  +1);
        _comp.scrollRectToVisible (new Rectangle(innerRect.x, (visibleRect.y + visibleRect.height), innerRect.width, d));
      }

      if (_dp.x < (i = innerRect.x)) {

        d = sb.getScrollableUnitIncrement(visibleRect, SwingConstants.HORIZONTAL, -1);
        _comp.scrollRectToVisible (new Rectangle((visibleRect.x - d), innerRect.y, d, innerRect.height));

      } else if (_dp.x > (i + innerRect.width)) {

        d = sb.getScrollableUnitIncrement(visibleRect, SwingConstants.HORIZONTAL, +1);
        _comp.scrollRectToVisible (new Rectangle((visibleRect.x + visibleRect.width), innerRect.y, d, innerRect.height));
      }
    }
  }

  //------------------------------------------------------------------------------
  // Establish the scroll timer if necessary.
  //------------------------------------------------------------------------------
  private void initTimer() {

    // Built only once, so later drags keep the delays read the first time.
    if (autoscrollTimer == null) {

      Toolkit tk = Toolkit.getDefaultToolkit();

      // 100 ms defaults remain when a desktop property is absent or is not an Integer, since the
      // failed cast is caught.
      Integer initial = new Integer(100);
      Integer interval = new Integer(100);

      try {
        Integer value = (Integer)tk.getDesktopProperty("DnD.Autoscroll.initialDelay");
        if (value != null) { initial = value; }

      } catch (Exception e) { 
        // ignore
      }

      try {
        Integer value = (Integer)tk.getDesktopProperty("DnD.Autoscroll.interval");
        if (value != null) { interval = value; }

      } catch (Exception e) { 
        // ignore
      }

      // The timer calls this object's actionPerformed; coalescing merges ticks that pile up into
      // one.
      autoscrollTimer = new Timer(interval.intValue(), this);
      autoscrollTimer.setCoalesce(true);
      autoscrollTimer.setInitialDelay(initial.intValue());

      try {
        // A missing property makes the unboxing throw, which is caught, leaving hysteresis at the
        // margin value.
        hysteresis = ((Integer)tk.getDesktopProperty("DnD.Autoscroll.cursorHysteresis")).intValue();

      } catch (Exception e) { 
        // ignore
      }
    }
  }

  /**
   * The drop target's component must be a JComponent, or the cast throws ClassCastException.
   */
  static JComponent componentOf(DropTargetEvent e){

    return (JComponent)e.getDropTargetContext().getComponent();
  }

  //------------------------------------------------------------------------------
  // method from ActionListener used by the Timer to autoscroll Scrollable
  // components.
  //------------------------------------------------------------------------------
  public synchronized void actionPerformed(ActionEvent e) {

    // component is null after reset, so a tick arriving after an exit or drop does nothing.
    if (component != null) {

      // Bounds are recomputed on each tick because the previous tick's scrolling moved the visible
      // area.
      updateBounds(component);

      if (visibleRect.contains(lastPoint)) {

        // autoscroll only when the point lies outside the inner area
        if (!innerRect.contains(lastPoint)) {
            
          autoscroll(this.component, lastPoint);
        }
      }
    }
  }

  //------------------------------------------------------------------------------
  //  DropTargetListener method.
  //------------------------------------------------------------------------------
  public void dragEnter(DropTargetDragEvent e) {
      
    // set reference to TransferHandler component
    component = componentOf(e);
      
    // verify source data flavor compatible with this TransferHandler
    dragAccepted = component.getTransferHandler().canImport(component, e.getCurrentDataFlavors());
      
    // good source, and good potential target component
    if (dragAccepted) {
        
      // The hook runs before lastPoint, bounds and timer are prepared for this drag.
      onDragEnter(component);
      
      // Scrollable autoscroll begin recognized by scroll timer
      lastPoint = e.getLocation();
      updateBounds(component);
      initTimer();
      
    } else e.rejectDrag();
  }

  //------------------------------------------------------------------------------
  //  DropTargetListener method.
  //------------------------------------------------------------------------------
  public void dragOver(DropTargetDragEvent e) {
      
    // verify dragEnter() acceptibility reference to TransferHandler component
    if (null == component) { dragEnter(e); }
      
    // the validated source has been rejected, so ignore
    if (dragAccepted) {
      
      // acceptable source already notified
      Point loc = e.getLocation();
      
      // These null checks only log and do not return.
      if (null == loc) ErrorLog.log("Current point is invalid", ErrorLog.ErrorLevel.ERROR, true);
      if (null == component) ErrorLog.log("Component is invalid", ErrorLog.ErrorLevel.ERROR, true);
      // Set before onDragOver so getPoint inside the hook returns this event's location.
      currentLocation = loc;
      onDragOver(component, loc);
      
      // Start or stop the autoscroll (Scrollables only)
      if (null == lastPoint) {
        // After a reset lastPoint is null; falling back to loc makes the distance zero, so the
        // timer starts.
        ErrorLog.log("Last point is invalid", ErrorLog.ErrorLevel.ERROR, true);
        lastPoint = loc;
      }

      // allow hysteresis on point of last update
      synchronized (this) {

        // With hysteresis 10 and lastPoint (50,50), a move to (55,58) keeps both deltas within 10
        // and starts the timer, while (65,50) gives dx 15 and stops it.
        if ( (Math.abs(loc.x - lastPoint.x) > hysteresis) || 
             (Math.abs(loc.y - lastPoint.y) > hysteresis) ) {
          
          // moved far enough; stop the autoscroll timer
          if (autoscrollTimer.isRunning()){ autoscrollTimer.stop(); }
          
        // no significant movement; start autoscrolling if necessary
        } else if (!autoscrollTimer.isRunning()) { autoscrollTimer.start(); }

        // Updated in both branches, so hysteresis always compares consecutive events and ticks
        // scroll from the newest point.
        lastPoint = loc;
      }
    } else e.rejectDrag();
  }

  //------------------------------------------------------------------------------
  //  DropTargetListener method.
  //------------------------------------------------------------------------------
  public void dragExit(DropTargetEvent e) { 
    
    // The hook runs only for accepted drags; reset runs either way.
    if (dragAccepted) { onDragExit(component); }
    reset();
  }

  //------------------------------------------------------------------------------
  //  DropTargetListener method.
  //------------------------------------------------------------------------------
  public void drop(DropTargetDropEvent e) { 

    // As in dragExit, only accepted drags reach the hook, then reset stops scrolling.
    if (dragAccepted) { onDrop(component); }
    reset();
  }

  //------------------------------------------------------------------------------
  //  DropTargetListener method.
  //------------------------------------------------------------------------------
  public void dropActionChanged(DropTargetDragEvent e) { /* SKIP */ }
  
  //------------------------------------------------------------------------------
  //  Common reset method.
  //------------------------------------------------------------------------------
  private void reset() {

    // The timer is still null if no drag was ever accepted.
    if (null != autoscrollTimer) { autoscrollTimer.stop(); }
    
    // Clearing the component makes the next dragOver run dragEnter again and makes pending ticks
    // do nothing.
    component = null;
    lastPoint = null;
  }

  /**
   * Returns the last accepted dragOver location, or null before any.
   */
  public Point getPoint() {

    return currentLocation;
  }

  /**
   * Null outside an accepted drag, since reset clears it.
   */
  protected final JComponent getCurrentComponent() {

    return component;
  }

}
