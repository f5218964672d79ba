package qnext.external.services.common.data.send;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import qnext.external.services.common.data.TaskChain;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.common.data.send.result.ResultSink;
import qnext.external.services.common.data.send.sink.NodeSink;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;

/**
 * Answers the request nodes of a send node set: each node handed to dispatch gets the tasks that
 * fill it. The tasks started are kept in tasks until their node is filled, or, when registered on
 * a node, as long as that node lives.
 */
public abstract class NodeDispatcher implements Destroyable
{
	/**
	 * Iterating a synchronized list needs the list's lock, so unregister and removeFinishedTasks
	 * walk a toArray copy instead.
	 */
	protected final Collection tasks = Collections.synchronizedList(new LinkedList());

	/** The node each source of tasks was first attached for */
	private final Map nodes = Collections.synchronizedMap(new HashMap());

	private volatile boolean destroyed;

	/**
	 * Starts filling the node given.
	 * @return true when tasks were started for it
	 */
	public abstract boolean attach(Object data);

	/**
	 * A node event of the model: the node is dispatched.
	 */
	public void bind(Object data, String modelType, String modelId)
	{
		attach(data);
	}

	/**
	 * Drops and destroys the tasks started for the node given.
	 * @return false when there were none
	 */
	public boolean unregister(Object data)
	{
		boolean found = false;
		Object[] all = tasks.toArray();
		for (int i = 0; i < all.length; i++)
		{
			// The node is compared by identity. A task is matched only when it is itself a key of
			// nodes; any other task is left alone.
			if (data == nodes.get(all[i]))
			{
				tasks.remove(all[i]);
				nodes.remove(all[i]);
				Disposer.dispose(all[i]);
				found = true;
			}
		}
		return found;
	}

	/**
	 * Attaches a component of the chain to the node: the component works for the node with the
	 * source, the node gets the component's senders and sinks, and the chain starts the component.
	 */
	protected void attach(DataTreeNode node, Object component, SendBase source, TaskChain chain)
	{
		// A source keeps the first duid it was given, and later nodes do not change it.
		if (null == source.currentDuid())
		{
			source.setCurrentDuid(node.getDuid());
		}
		// The first node a source is attached for stays its node.
		if (false == nodes.containsKey(source))
		{
			nodes.put(source, node);
		}
		NodeSink sink = null;
		if (component instanceof NodeFiller)
		{
			NodeFiller filler = (NodeFiller)component;
			filler.setSource(source);
			Sender[] senders = filler.getSenders();
			for (int i = 0; i < senders.length; i++)
			{
				node.onStatusChanged(senders[i]);
			}
		}
		else if (component instanceof NodeCollector)
		{
			((NodeCollector)component).setSource(source);
		}
		else if (component instanceof StreamBase)
		{
			StreamBase stream = (StreamBase)component;
			stream.setExtractor(source.getHandler());
			source.attachListener(stream.getCompletionHandler());
			sink = stream.getResultSink();
		}
		else if (component instanceof NodeRequester)
		{
			NodeRequester requester = (NodeRequester)component;
			requester.setMessageListener(source.getHandler());
			source.attachListener(requester.getCompletionHandler());
			sink = requester.getResultSink();
		}
		// instanceof is false for null, so the NodeFiller and NodeCollector branches never add a
		// sink here.
		if (sink instanceof ResultSink)
		{
			node.addSink(sink);
			((ResultSink)sink).onDuid(node.getDuid());
		}
		// The component is added to the chain last, so it is already wired when the chain starts
		// it.
		chain.add(component);
	}

	/**
	 * Registers the tasks on the node, so that requests for the nodes below it reuse their sinks.
	 */
	protected void registerTasks(DataTreeNode node, Collection nodeTasks)
	{
		node.setTasks(nodeTasks);
	}

	/**
	 * Drops and destroys the tasks whose node is filled, unless they are registered on it.
	 */
	protected void removeFinishedTasks()
	{
		Object[] all = tasks.toArray();
		for (int i = 0; i < all.length; i++)
		{
			DataTreeNode node = (DataTreeNode)nodes.get(all[i]);
			// Tasks whose node is unknown or not filled yet are kept.
			if (null == node || false == node.isInitialized())
			{
				continue;
			}
			Collection registered = node.getTasks();
			// Tasks registered on the node live as long as the node does.
			if (null != registered && registered.contains(all[i]))
			{
				continue;
			}
			tasks.remove(all[i]);
			nodes.remove(all[i]);
			Disposer.dispose(all[i]);
		}
	}

	public boolean isDestroyed()
	{
		return destroyed;
	}

	public void destroy()
	{
		// The flag is set first. Tasks are cleared without being disposed.
		destroyed = true;
		tasks.clear();
		nodes.clear();
	}
}
