package qnext.external.services.qnextmypc.dialogs;

/**
 * Listener.
 *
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
   */
  void onEvent(int code, Object data);
}
