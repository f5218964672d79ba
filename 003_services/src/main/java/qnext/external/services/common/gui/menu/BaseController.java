package qnext.external.services.common.gui.menu;

import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.Refreshable;
import qnext.external.services.base.config.wizard.navigation.ConfigNavigator;
import qnext.external.services.base.config.wizard.navigation.ConfigUtils;
import qnext.services.api.SkinAPI;

/**
 * To be inherited by dialog and popups.
 */

public abstract class BaseController implements SkinHost, Refreshable, ConfigNavigator {

  
  /**  Context passed on by the creator. */
  protected SkinContext context;
  protected boolean closeable = true;
  
  /** Model to setup gui with. */
  private BusyHandler model;

  /** Close state is already started. */
  private int closeState = 0;

  
  /**
   * Closeable dialogs are hidden and disposed when this controller closes.
   */
  public boolean isCloseable() {
    return closeable;
  }

  /**
   * Closeable dialogs are hidden and disposed when this controller closes.
   */
  public void setCloseable(boolean value) {
    closeable = value;
  }

  /**
   * @return content pane of the controlled layout.
   */
  public JComponent getContentPane() {
    // Needs the context with a layout set, otherwise this throws.
    return getLayout().getContentPane();
  }

  /**
   * Implemented SkinHost interface
   * 
   * @see SkinHost#getLayout
   */
  public PaneProvider getLayout() {
    return getSkinContext().getLayout();
  }

  /**
   * @see SkinHost#getSkinApi
   */

  public SkinAPI getSkinApi() {
    return getSkinContext().getSkinApi();
  }

  /**
   * @see SkinHost#getString
   */
  public String getString(final Integer id) {
    return ResourceStrings.getString(getSkinApi(), id);
  }

  /**
   * @see SkinHost#getModel
   */
  public BusyHandler getModel() {
    return model;
  }

  /**
   * @see SkinHost#setModel(BusyHandler)
   */
  public void setModel(final BusyHandler model) {
    this.model = model;
  }

  /**
   * @see SkinHost#getSkinContext
   */
  public SkinContext getSkinContext() {
    return context;
  }

  /**
   * @see Refreshable#refresh
   */
  public void refresh() {
    // Nothing to refresh if the layout has no content pane.
    JComponent comp = getContentPane();

    if(null != comp) {
      comp.revalidate();
      comp.repaint();
    }
  }

  /**
   * @see ConfigNavigator#close
   */
  public void close() {
    // The check before locking lets an already closing controller return without synchronizing.
    if(closeState == 0) {
      synchronized(this) {
        if(closeState == 0) {
          closeState = 1;
        }
      }
    } else if(closeState == 1) {
      return;
    }
    // Closing touches Swing components, so it always runs on the event thread.
    if(SwingUtilities.isEventDispatchThread()) {
      doClose();
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          doClose();
        }
      });
    }
  }

  /**
   * Hides and disposes closeable dialogs and releases the context parts.
   */
  protected void doClose() {
    // Only closeable dialogs are hidden and disposed; plain frames and non-closeable dialogs stay.
    SkinFrame skinFrame = getLayout().getSkinFrame();
    if((true == skinFrame instanceof SkinDialog) && (true == closeable)) {
      SkinDialog dialog = (SkinDialog)skinFrame;
      if(true == dialog.isVisible()) {
        dialog.setVisible(false);
      }
    }
    // Context parts are released after hiding and before disposing the dialog.
    ConfigUtils.releaseAll(new Object[] { context.getLayout(), context.getContentPane(),
                                 context.getCallback() });
    if((true == skinFrame instanceof SkinDialog) && (true == closeable)) {
      ((SkinDialog)skinFrame).dispose();
    }
    model = null;
  }

}
