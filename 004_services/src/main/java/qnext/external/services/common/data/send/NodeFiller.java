package qnext.external.services.common.data.send;

import qnext.external.services.common.data.ChildrenResult;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.dispatch.DispatchNode;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.interf.ResultListener;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.common.data.send.sink.NodeSink;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Fills the nodes of a send chain from the chain's source: a node's properties through the
 * property sender, its child list through the list sender. A sender handed a node by the node's
 * extraction asks the source and ends its part of the extraction with what came back.
 */
public class NodeFiller implements ResultListener, Destroyable
{
	private SendBase source;

	/**
	 * Both senders hand their nodes back to this filler through fill.
	 */
	private final PlatformSenders.PropertySender propertySender = new PlatformSenders.PropertySender(this);

	private final SendMarker.ListSender listSender = new SendMarker.ListSender(this);

	/** The node being filled while the source answers */
	private DataTreeNode target;

	public void setSource(SendBase source)
	{
		this.source = source;
		source.addListener(this);
	}

	/**
	 * The sink that fills the child list of the containers it is added to.
	 */
	public NodeSink getResultSink()
	{
		return listSender;
	}

	public Sender[] getSenders()
	{
		return new Sender[] {listSender, propertySender};
	}

	/**
	 * Synchronized with onResult. If the source answers on this thread, the reentrant lock lets
	 * the result in. A result from another thread waits until fill ends and then finds target
	 * null, so it is dropped.
	 */
	synchronized void fill(DataTreeNode node, boolean properties, Sender sender)
	{
		boolean success = false;
		target = node;
		try
		{
			if (null != source)
			{
				if (properties)
				{
					source.selectProperty(new ValueHolder(node));
				} // if
				else
				{
					source.selectList(new ValueHolder(node));
				} // else
				// Success is reported only when a source exists and the select call returned
				// without throwing.
				success = true;
			} // if
		}
		finally
		{
			// Runs even on an exception, so every extraction the sender started is always ended.
			// Target is cleared first so late results are ignored.
			target = null;
			node.finishExtraction(sender, success);
		}
	}

	public synchronized void onResult(ValueHolder value)
	{
		Object result = value.getValue();
		if (null == target)
		{
			return;
		} // if
		if (result instanceof PropertyBag && target instanceof PropertyHolder)
		{
			((PropertyHolder)target).setProperty((PropertyBag)result);
		} // if
		else if (result instanceof ChildrenResult && target instanceof NodeContainer)
		{
			DispatchNode[] children = ((ChildrenResult)result).getChildren();
			// Null children leave the container's handlers as they were.
			if (null != children)
			{
				((NodeContainer)target).setHandlers(children);
			} // if
		} // else if
	}

	public synchronized void destroy()
	{
		source = null;
		target = null;
	}
}
