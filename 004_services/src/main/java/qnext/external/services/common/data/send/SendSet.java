package qnext.external.services.common.data.send;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.data.message.Message;
import qnext.external.services.common.data.message.MessageNode;
import qnext.external.services.common.data.message.NameMessage;
import qnext.external.services.common.data.node.NodeId;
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

	/**
	 * Hands a name search of the peer to the message nodes, which make its results node.
	 */
	public void attach(NodeId node, Message message)
	{
		Object[] all;
		synchronized (this)
		{
			// The nodes are copied under the lock and attached outside it, so nodes can be added
			// while a message is handed on.
			all = nodes.toArray();
		}
		// Any message but a NameMessage is ignored, and only the MessageNode entries of the set
		// get it.
		for (int i = 0; i < all.length && message instanceof NameMessage; i++)
		{
			if (all[i] instanceof MessageNode)
			{
				((MessageNode) all[i]).attach(node, (NameMessage) message);
			}
		}
	}

	public void destroy()
	{
		Object[] all;
		synchronized (this)
		{
			all = nodes.toArray();
			// Taken and cleared in one locked step, so each node is disposed once even if destroy
			// runs twice.
			nodes.clear();
		}
		Disposer.dispose(all);
	}
}
