/*
 * Callback for a message that arrives on a connection, given with its session and query id.
 */
package qnext.external.services.common.network;

import qnext.external.services.common.base.ServiceDataSource;

public interface MessageHandler {

	public boolean onMessage(Connection source, ServiceDataSource session,
			int queryId, Object object);
}
