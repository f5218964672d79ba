package qnext.external.services.common.data;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.data.send.NodeRequester;
import qnext.external.services.common.data.send.StreamBase;
import qnext.external.services.lib.task.chain.Status;

/**
 * The components that answer one request node, started together once they are attached.
 */
public class TaskChain
{
	private final List components = new ArrayList();

	public synchronized void add(Object component)
	{
		if (false == components.contains(component))
		{
			components.add(component);
		}
	}

	/**
	 * Starts the task of each stream and requester of the chain.
	 */
	public synchronized Status start()
	{
		for (int i = 0; i < components.size(); i++)
		{
			Object component = components.get(i);
			if (component instanceof StreamBase)
			{
				((StreamBase)component).getTask().start();
			}
			else if (component instanceof NodeRequester)
			{
				((NodeRequester)component).getTask().startTask();
			}
		}
		return Status.SUCCESS;
	}
}
