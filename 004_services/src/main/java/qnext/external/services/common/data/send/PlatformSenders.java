package qnext.external.services.common.data.send;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.common.data.send.result.ResultSink;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * The class in which the senders of property nodes are declared, so a node can tell them from
 * other senders.
 */
public class PlatformSenders
{
	/**
	 * A sender of a node's properties, told by the node which of its fields to send.
	 */
	public static abstract class PlatformSender implements Sender
	{
		protected String[] fieldNames;

		/**
		 * The array is stored as given, so later changes to the caller's array show here.
		 */
		public void setFieldNames(String[] fieldNames)
		{
			this.fieldNames = fieldNames;
		}
	}

	/**
	 * The property sender of a node filler: the node handed to it is filled with the properties
	 * of the filler's source.
	 */
	public static class PropertySender extends PlatformSender implements ResultSink
	{
		private final NodeFiller filler;

		public PropertySender(NodeFiller filler)
		{
			this.filler = filler;
		}

		public void extract(ValueHolder node)
		{
			// The holder must carry a DataTreeNode. True here, against false in ListSender, asks
			// for properties. The sender itself is passed as the sink that ends the node's
			// extraction.
			filler.fill((DataTreeNode)node.getValue(), true, this);
		}

		/**
		 * The duid of the stream is not needed here.
		 */
		public void onDuid(Duid duid)
		{
		}
	}
}
