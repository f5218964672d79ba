package qnext.external.services.common.data;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.data.send.NodeRequester;
import qnext.external.services.common.data.send.StreamBase;
import qnext.external.services.lib.framework.component.State;

/**
 * The components that answer one request node, started together once they are attached.
 */
public class TaskChain
{
	private final List components = new ArrayList();

	public synchronized void add(Object component)
	{
		// Duplicates are dropped by equals, so a component added twice is launched once per start.
		if (false == components.contains(component))
		{
			components.add(component);
		}
	}

	/**
	 * Launches each stream and requester of the chain.
	 */
	public synchronized State start()
	{
		// Components are launched in the order they were added. Anything that is neither a stream
		// nor a requester is kept but skipped.
		for (int i = 0; i < components.size(); i++)
		{
			Object component = components.get(i);
			if (component instanceof StreamBase)
			{
				((StreamBase)component).launch();
			}
			else if (component instanceof NodeRequester)
			{
				((NodeRequester)component).launch();
			}
		}
		// Always READY. A launch that throws stops the loop, and later components are not
		// launched.
		return State.READY;
	}
}
