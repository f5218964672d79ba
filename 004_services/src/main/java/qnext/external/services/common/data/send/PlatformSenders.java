package qnext.external.services.common.data.send;

import qnext.external.services.common.data.send.api.Sender;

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

		public void setFieldNames(String[] fieldNames)
		{
			this.fieldNames = fieldNames;
		}
	}
}
