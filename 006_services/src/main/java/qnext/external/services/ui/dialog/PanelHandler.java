package qnext.external.services.ui.dialog;

/** 
 * Listener of a skin panel's controls.
 */
public interface PanelHandler {

  /**
   * Forgets what the listener holds of the panel's state.
   */
  void clearState();
}
