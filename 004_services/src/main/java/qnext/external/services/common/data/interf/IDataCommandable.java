/*
 * Command target that handles a Message for a given NodeId; Message stores one of these as its
 * handler.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.message.Message;
import qnext.external.services.common.data.node.NodeId;

public interface IDataCommandable {

	public void handle(NodeId node, Message data);
}
