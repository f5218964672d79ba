package qnext.external.services.lib.flow.graph;

/**
 * What a task tells the graph after one of its lifecycle steps.
 */
public final class Action
{
	/** The task is running and takes nodes. */
	public static final Action RUN = new Action("run");
	/** The task has stopped and takes no more nodes. */
	public static final Action HALT = new Action("halt");

	private final String name;

	private Action(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
