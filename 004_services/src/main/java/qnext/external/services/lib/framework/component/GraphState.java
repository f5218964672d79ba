package qnext.external.services.lib.framework.component;

/**
 * The state a component graph reaches by a step of its lifecycle.
 */
public final class GraphState
{
	public static final GraphState BUILT = new GraphState("built");

	public static final GraphState STARTED = new GraphState("started");

	public static final GraphState FAILED = new GraphState("failed");

	private final String name;

	private GraphState(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
