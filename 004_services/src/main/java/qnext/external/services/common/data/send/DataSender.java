package qnext.external.services.common.data.send;

import qnext.external.services.common.data.DataUpdate;

/**
 * Sends the nodes of a service: takes the updates its listeners ask for.
 */
public interface DataSender
{
	public void deliver(DataUpdate update);

	/**
	 * Sends on what the updates delivered so far have produced.
	 */
	public void flush();
}
