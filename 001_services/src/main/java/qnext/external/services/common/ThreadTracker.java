package qnext.external.services.common;

/**
 * Counts the client threads that are connected to the services right now.
 */
public final class ThreadTracker
{
	private static int count;

	private ThreadTracker()
	{
	}

	public static synchronized void start()
	{
		count++;
	}

	public static synchronized void stop()
	{
		// Never goes below zero, so a stop without a matching start is ignored.
		if(count > 0)
		{
			count--;
		}
	}

	public static synchronized int getCount()
	{
		return count;
	}
}
