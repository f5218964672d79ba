/*
 * Base viewer that reaches its frame holder, component and skin API through the SkinContext held
 * in context, and closes itself on the Swing event thread. dispose schedules doClose. doClose
 * hides and disposes a skin dialog when disposeOnClose is set, and passes the context's frame
 * holder, content and controller to MemoryUtil.clearArray.
 */
package qnext.external.services.ui.dialog;

import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.ui.skin.SkinAware;
import qnext.external.services.gui.shortkeys.Disposable;
import qnext.external.services.gui.shortkeys.MemoryUtil;
import qnext.services.api.SkinAPI;

/** 
 * Base implementation of SkinViewer.
 */
public abstract class AbstractSkinViewer implements SkinViewer, SkinAware, Disposable {
  private ViewerState state;

  /** Context of the viewer	*/
  protected     SkinContext	context;
  protected     boolean				disposeOnClose = true;
  
  /**
   * 0 until dispose runs and 1 once a close has been scheduled; a dispose call that finds 1
   * returns early.
   */
  private int scheduled = 0;


  /**
   * Revalidate and repaint the view component.
   */
  public void revalidateAndRepaint() {
    JComponent component = getComponent();
    
    if (null != component) {
      component.revalidate(); 
      component.repaint();
    }
  }
  
  
  public JComponent getComponent() {
    return getFrameHolder().getComponent();
  }
  
  
  public FrameHolder getFrameHolder() {
    return getContext().getFrameHolder();
  }


  public SkinAPI getSkinAPI() {
    return getContext().getSkinAPI();
  }


  public String getSkinString(Integer id) {
    return SkinStrings.getString(getSkinAPI(), id);
  }


  public ViewerState getState() {
    return state;
  }


  public void setState(ViewerState state) {
    this.state = state;
  }


  public SkinContext getContext() {
    return context;
  }


  public boolean isDisposeOnClose() {
    return disposeOnClose;
  }


  public void setDisposeOnClose(boolean disposeOnClose) {
    this.disposeOnClose = disposeOnClose;
  }


  public void dispose() {
    if (0 == scheduled) {
      synchronized (this) {
        if (0 == scheduled) {
          scheduled = 1;
        }
      }
    } else if (1 == scheduled) {
      return;
    }
    
    // doClose works on Swing components, so off the event thread it is queued with invokeLater,
    // and dispose returns before the close happens.
    if (SwingUtilities.isEventDispatchThread()) {
      doClose();
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          doClose();
        }
      });
    }
  }


  protected void doClose() {
    // The frame is read before the frame holder is passed to MemoryUtil.clearArray, so the dialog
    // can still be disposed afterwards; it is hidden first and disposed last.
    SkinFrame skinFrame = getFrameHolder().getSkinFrame();
    
    if (true == skinFrame instanceof SkinDialog) {
      if (true == disposeOnClose) {
        SkinDialog dialog = (SkinDialog)skinFrame;

        if (true == dialog.isVisible()) {
          dialog.setVisible(false);
        }
      }
    }

    MemoryUtil.clearArray(new Object[] {
      context.getFrameHolder(),
      context.getContent(),
      context.getController()
    });

    if (true == skinFrame instanceof SkinDialog) {
      if (true == disposeOnClose) {
        ((SkinDialog)skinFrame).dispose();
      }
    }

    state = null;
  }
}
