package qnext.external.services.lib.io.binary;

/**
 * Told when what it waits for has happened: a stage of reading or writing a streamed object, or
 * a task reaching a state.
 */
public interface Callback
{
	/**
	 * For a task, this runs on the thread that started or stopped it.
	 */
	void execute();
}
