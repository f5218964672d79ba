/*
 * Callback contract that delivers subscriptions as a DataTreeNode array and messages as a Duid
 * array, one batch per call.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.DataTreeNode;

public interface BatchListener {

	public void onSubscriptions(DataTreeNode[] subscriptions);

	public void onMessages(Duid[] messages);
}
