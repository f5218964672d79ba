package qnext.external.services.lib.external.util.thread;

/**
 * Named thread of the given priority that runs one task.
 */
public class WorkerThread extends Thread
{
	public WorkerThread(String name, Task task, int priority)
	{
		super(task, name);
		setPriority(priority);
	}

	/** Wakes the task from a wait so that it sees it is to stop **/
	public void requestStop()
	{
		interrupt();
	}
}
