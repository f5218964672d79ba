package qnext.external.services.lib.flow.graph;

/**
 * A task of a send graph, started and stopped by the graph on behalf of its owner.
 */
public abstract class Task
{
	protected final Owner owner;
	private boolean running;

	public Task(Owner owner)
	{
		this.owner = owner;
	}

	public Action start()
	{
		running = true;
		return Action.RUN;
	}

	public Action stop()
	{
		running = false;
		return Action.HALT;
	}

	public boolean isRunning()
	{
		return running;
	}
}
