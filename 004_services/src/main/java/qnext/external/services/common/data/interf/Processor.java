/*
 * Processing step invoked with the NodeId it should act on.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.node.NodeId;

public interface Processor {

	public void process(NodeId nodeId);
}
