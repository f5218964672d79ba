package qnext.external.services.ui.dialog;

import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinFrame;

import qnext.external.services.logging.AppLogger;
import qnext.external.services.logging.AppLogger.LogLevel;

/** 
 * Abstract base viewer with skin dialog.
 */
abstract public class AbstractSkinDialogViewer extends AbstractSkinViewer {

  /**
   * Return skin dialog, or null if the frame is not a skin dialog.
   */
  protected SkinDialog getSkinDialog() {
    // Logs an error and returns null when the frame is not a SkinDialog.
    SkinFrame skinFrame = getFrameHolder().getSkinFrame();
    
    if (false == skinFrame instanceof SkinDialog) {
      AppLogger.log("skinFrame is not instance SkinDialog.Don't call getSkinDialog from Viewer!",
          LogLevel.ERROR, true);
     
      return null;
    }
    
    return (SkinDialog)skinFrame;
  }

  
  /**
   * Show or hide form on view.
   *
   * @param set - false - hide, true - show
   */
  public void setDialogVisible(boolean set) {
    // Throws NullPointerException when the frame is not a SkinDialog, because getSkinDialog then
    // returns null.
    getSkinDialog().setVisible(set);
  }


  public boolean isDialogVisible() {
    return getSkinDialog().isVisible();
  }
}
