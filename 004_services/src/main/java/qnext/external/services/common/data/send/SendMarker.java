package qnext.external.services.common.data.send;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.send.result.ResultSink;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * The class in which the senders of container nodes are declared, so a container can tell them
 * from other senders.
 */
public class SendMarker
{
	/**
	 * The list sender of a node filler: the container handed to it gets the child list of the
	 * filler's source.
	 */
	public static class ListSender implements ResultSink
	{
		private final NodeFiller filler;

		public ListSender(NodeFiller filler)
		{
			this.filler = filler;
		}

		public void extract(ValueHolder node)
		{
			// False, against true in PropertySender, asks the filler for the child list. The
			// sender itself is the sink that ends the extraction.
			filler.fill((DataTreeNode)node.getValue(), false, this);
		}

		/**
		 * The duid of the stream is not needed here.
		 */
		public void onDuid(Duid duid)
		{
		}
	}
}
