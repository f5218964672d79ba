package qnext.external.services.common.data.send;

import qnext.external.services.common.data.ChildrenResult;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Source of the data of one item: its metadata, and the children of the nodes below it. The item's
 * own children are set by its node, so a list asked for the item keeps them.
 */
public abstract class DataConnector extends SendBase
{
	/**
	 * Sends the metadata of the item on the property channel.
	 */
	protected abstract void fillMetadata(ValueHolder request);

	/**
	 * Sends the children of the node held on the list channel.
	 */
	protected abstract void extractChildren(ValueHolder request);

	protected void selectProperty(ValueHolder value)
	{
		fillMetadata(value);
	}

	protected void selectList(ValueHolder value)
	{
		Duid duid = ((NodeId)value.getValue()).getDuid();
		// A list asked for the current item gets a ChildrenResult with null children. NodeFiller
		// skips null children, so the node keeps the children it set itself.
		if (duid.equals(currentDuid()))
		{
			listChannel().send(new ValueHolder(new ChildrenResult(duid, null)));
			return;
		} // if
		extractChildren(value);
	}

	/**
	 * Handler of the requests of the streams: a stream names the item it works on.
	 */
	protected abstract class BaseHandler implements MessageListener
	{
		public void onMessage(Duid duid)
		{
			// The duid set here is the one selectList compares against.
			setCurrentDuid(duid);
		}
	}
}
