package qnext.external.services.common.data.send;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;

/**
 * The components of a send graph, made by its factory; destroyed with it.
 */
public class SendSet implements Destroyable
{
	private final List nodes = new ArrayList();

	public synchronized void addNode(Object node)
	{
		nodes.add(node);
	}

	public void destroy()
	{
		Object[] all;
		synchronized (this)
		{
			all = nodes.toArray();
			nodes.clear();
		}
		Disposer.dispose(all);
	}
}
