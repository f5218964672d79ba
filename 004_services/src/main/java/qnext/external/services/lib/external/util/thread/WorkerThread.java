package qnext.external.services.lib.external.util.thread;

/**
 * Named thread of the given priority that runs one task.
 */
public class WorkerThread extends Thread
{
	public WorkerThread(String name, Task task, int priority)
	{
		super(task, name);
		// Throws IllegalArgumentException for a priority outside Thread.MIN_PRIORITY to
		// Thread.MAX_PRIORITY.
		setPriority(priority);
	}

	/**
	 * Asks the thread to stop. Its task ends its run by itself at its next round (it waits at most
	 * a few milliseconds at a time), once its owner has marked it stopped, so nothing is
	 * interrupted here.
	 */
	public void requestStop()
	{
	}
}
