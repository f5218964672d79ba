package qnext.external.services.qnextmypc.dialogs;

/**
 * Gets attribute changes; the key is an EmailSender ATTR_ constant.
 */
public interface StateListener
{
	/**
	 * Implementations may ignore the arguments and reread the state.
	 */
	void onEvent(int event, Object parameter);
}
