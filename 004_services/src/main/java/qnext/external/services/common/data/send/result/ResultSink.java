package qnext.external.services.common.data.send.result;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.send.sink.NodeSink;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Takes the nodes a stream produces, and the duid of the node the stream now works on.
 */
public interface ResultSink extends NodeSink
{
	public void accept(ValueHolder holder);

	public void onDuid(Duid duid);
}
