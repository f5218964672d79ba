package qnext.external.services.lib.framework.component;

/**
 * The state a component reaches by a step of its lifecycle: READY once built (and the result of a
 * lifecycle step that went well), RUNNING once started, FAILED when a step did not go well.
 */
public final class State
{
	public static final State READY = new State("ready");

	public static final State RUNNING = new State("running");

	public static final State FAILED = new State("failed");

	private final String name;

	/**
	 * The constructor is private, so READY, RUNNING and FAILED are the only states and can be
	 * compared by identity.
	 */
	private State(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
