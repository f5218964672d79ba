package qnext.external.services.common.sync;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the objects of one thread whose state is kept in step with the peer's.
 */
public class SynchronizableManager
{
	private final int threadId;
	private final List items = new ArrayList();

	public SynchronizableManager(int threadId)
	{
		this.threadId = threadId;
	}

	public synchronized void add(Object item)
	{
		// Duplicates are kept. remove takes out one occurrence at a time.
		items.add(item);
	}

	public synchronized void remove(Object item)
	{
		items.remove(item);
	}

	public synchronized List getItems()
	{
		// Returns a copy, so callers can iterate while others add or remove.
		return new ArrayList(items);
	}
}
