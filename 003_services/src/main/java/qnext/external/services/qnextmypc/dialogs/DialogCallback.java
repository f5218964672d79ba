package qnext.external.services.qnextmypc.dialogs;

/**
 * Callback handler.
 *
 */
public interface DialogCallback
{
//--------------------------------------------------------------------------
//  Section: Abstract methods.
//

  void onShow();

  /**
   * onShow and onHide carry no arguments; the model comes from getModel, which may return null.
   */
  void onHide();

  void onError(Throwable e);

  /**
   * Sets model for this dialog.
   *
   * @param model Predefined model.
   */
  void setModel(EmailSender model);

  /**
   * Returns model for this callback.
   *
   * @return Model or null.
   */
  EmailSender getModel();
}
