package qnext.external.services.common.gui.menu;

import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinFrame;

import qnext.external.services.common.logging.AppLogger;

/**
 * To be inherited by dialogs.
 */

public abstract class DialogController extends BaseController {
  /**
   * @return base frame associated with this controller.  Controller can be
   *         associated with some Viewer that does not have frame associated.
   *         This method should not be called in such case.
   */
  protected SkinDialog getSkinDialog() {
    // Returns null for non-dialog frames, so the callers below throw in that case.
    SkinFrame skinFrame = getLayout().getSkinFrame();
    if(false == skinFrame instanceof SkinDialog) {
      AppLogger.log("skinFrame is not instance SkinDialog." +
                  "Don't call getSkinDialog from Viewer!",
                  AppLogger.LogLevel.ERROR, true);
      return null;
    }
    return (SkinDialog)skinFrame;
  }

  /**
   * Shortcut for getting and showing/hiding dialog.
   */
  public void setDialogVisible(boolean b) {
    // Throws when the controller's frame is not a SkinDialog, as getSkinDialog then returns null.
    getSkinDialog().setVisible(b);
  }

  public boolean isDialogVisible() {
    return getSkinDialog().isVisible();
  }

}
