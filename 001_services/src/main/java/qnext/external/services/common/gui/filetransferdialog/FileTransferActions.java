package qnext.external.services.common.gui.filetransferdialog;

import qnext.external.services.common.gui.skin.SkinListener;

/**
 * File transfer actions.
 */
public interface FileTransferActions extends SkinListener {
  /**
   * on start
   */
  public void onStart();
  
  /**
   * on stop
   */
  public void onStop();
  
  /**
   * on pause
   */
  public void onPause();
  
  /**
   * on resume
   */
  public void onResume();
  
  /**
   * on retry
   */
  public void onRetry();
  
  /**
   * on cancel
   */
  public void onCancel();
  
  /**
   * on refresh
   */
  public void onRefresh();
  
  /**
   * on clear
   */
  public void onClear();
  
  /**
   * on details
   */
  public void onDetails();
  
}
