package qnext.external.services.common.data.send.result;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.common.data.send.sink.NodeSink;

/**
 * Takes the nodes a stream produces, and the duid of the node the stream now works on. Added to a
 * node, the sink is one of the node's senders: extract hands it the node, and the stream ends that
 * node's extraction with the sink.
 */
public interface ResultSink extends NodeSink, Sender
{
	/**
	 * Called with the duid of the node the stream now works on; the property and list senders
	 * ignore it.
	 */
	public void onDuid(Duid duid);
}
