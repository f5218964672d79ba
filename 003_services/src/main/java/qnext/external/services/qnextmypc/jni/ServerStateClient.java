package qnext.external.services.qnextmypc.jni;

public class ServerStateClient extends StateClientBase {

	private static final String serverStateKey = "ServerState";

	public static final String stateKey = "State";

	public ServerStateClient(String registryKey) throws IllegalStateException {
		super(registryKey, serverStateKey);
	}

	public int getState() throws NumberFormatException {
		return Integer.parseInt(getAttribute(stateKey, (new Integer(53)).toString()), 10);
	}
}
