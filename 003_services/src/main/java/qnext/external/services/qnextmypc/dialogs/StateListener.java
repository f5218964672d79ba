package qnext.external.services.qnextmypc.dialogs;

/**
 * Listener.
 * Gets attribute changes; the key is an EmailSender ATTR_ constant.
 */
public interface StateListener
{
//--------------------------------------------------------------------------
//  Section: Constants.
//

  /**
   * Default mode value.
   */
  final int DEFAULT_MODE = 1;

//--------------------------------------------------------------------------
//  Section: Abstract methods.
//

  /**
   * Called if action is required.
   * Implementations may ignore the arguments and reread the state.
   */
  void onEvent(int code, Object data);
}
