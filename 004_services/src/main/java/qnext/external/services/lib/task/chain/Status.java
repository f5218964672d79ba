package qnext.external.services.lib.task.chain;

/**
 * The outcome of a step of a task chain.
 */
public final class Status
{
	public static final Status SUCCESS = new Status("success");

	private final String name;

	private Status(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
