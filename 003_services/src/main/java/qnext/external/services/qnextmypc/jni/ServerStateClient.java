/*
 * Reads the server's numeric state through the base state client, under the ServerState name
 * beneath a given registry key.
 */
package qnext.external.services.qnextmypc.jni;

import qnext.external.services.qnextmypc.KMyPCNativeServer;

public class ServerStateClient extends StateClientBase {

	private static final String serverStateKey = "ServerState";

	public static final String stateKey = "State";

	public ServerStateClient(String registryKey) throws IllegalStateException {
		super(registryKey, serverStateKey);
	}

	public int getState() throws NumberFormatException {
		// The default passed to getAttribute is the undefined-state constant as decimal text; text
		// that is not decimal makes this throw NumberFormatException.
		return Integer.parseInt(getAttribute(stateKey, (new Integer(KMyPCNativeServer.SERVER_STATE_UNDEFINED)).toString()), 10);
	}
}
