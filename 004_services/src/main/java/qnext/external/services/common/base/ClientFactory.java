package qnext.external.services.common.base;

import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * Basic operations for client side
 */
public interface ClientFactory {

	/**
	 * Create zone client
	 * 
	 * @param api Client API object
	 * @param node Client connection object
	 * @param data Data from server
	 * 
	 * @return New client object
	 */
	public KBaseClient newClientObject(CommonAPI api, BroadcastNode node, Object data);
}
