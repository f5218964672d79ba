package qnext.external.services.common.sync;

/**
 * Takes the synchronize actions that reach a dispatcher.
 */
public interface SynchronizeProcessor
{
	/**
	 * This is called once for each action the dispatcher is handed.
	 */
	public void onSynchronize(KSynchronizeAction action);
}
