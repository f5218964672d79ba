package qnext.external.services.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.common.data.interf.ResultListener;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * The listeners subscribed to one node.
 */
public class Subscriptions
{
	private final List listeners = new ArrayList();

	/**
	 * Adds the listener of a subscribing event, or removes the listener of an unsubscribing one.
	 */
	public synchronized void update(NodeEvent event)
	{
		ResultListener listener = event.getResult();
		if (null == listener) {
			return;
		}
		if (event.isSubscribing()) {
			if (false == listeners.contains(listener)) {
				listeners.add(listener);
			}
		} else {
			listeners.remove(listener);
		}
	}

	/**
	 * Tells every subscribed listener of the node.
	 */
	public void informNode(TreeNode2 node)
	{
		List copy;
		synchronized (this) {
			copy = new ArrayList(listeners);
		}
		for (Iterator itr = copy.iterator(); itr.hasNext();) {
			notifySubscribers(node, (ResultListener) itr.next());
		}
	}

	/**
	 * Tells one listener of the node.
	 */
	public static void notifySubscribers(TreeNode2 node, ResultListener listener)
	{
		if (null != listener) {
			listener.onResult(new ValueHolder(node));
		}
	}
}
