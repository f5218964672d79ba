package qnext.external.services.common.data.send.api;

import qnext.external.services.lib.holder.ValueHolder;

/**
 * Extracts the data of the node held and sends it on.
 */
public interface Sender
{
	/**
	 * The holder's value is the node; each sender casts it to the type it takes.
	 */
	public void extract(ValueHolder node);
}
