package qnext.external.services.lib.task.chain;

/**
 * A task of a task chain, started and stopped on behalf of its owner.
 */
public abstract class Task
{
	protected final TaskOwner owner;
	private boolean running;

	public Task(TaskOwner owner)
	{
		this.owner = owner;
	}

	public Status startTask()
	{
		running = true;
		return Status.SUCCESS;
	}

	public Status stopTask()
	{
		running = false;
		return Status.SUCCESS;
	}

	public boolean isRunning()
	{
		return running;
	}
}
