package qnext.external.services.common.data.test.connector;

import java.util.Hashtable;
import java.util.Map;

import qnext.external.services.develop.logging.Debug;

/**
 * Debug hook that keeps the node sets of a kind with the client each one belongs to. A kind is
 * connected only when the debug property "UpdateConnector" followed by the kind is set.
 */
public class UpdateConnector
{
	private static final Map connectors = new Hashtable();

	private final Map nodeSets = new Hashtable();

	/**
	 * @return the connector of the kind, or null when that kind is not connected
	 */
	public static synchronized UpdateConnector get(int kind)
	{
		Integer key = new Integer(kind);
		UpdateConnector connector = (UpdateConnector) connectors.get(key);
		if (null == connector && Debug.getBooleanProperty("UpdateConnector" + kind, false))
		{
			connector = new UpdateConnector();
			connectors.put(key, connector);
		}
		return connector;
	}

	public void attach(Object nodeSet, Object client)
	{
		nodeSets.put(nodeSet, (null == client) ? nodeSet : client);
	}

	public void detach(Object nodeSet)
	{
		nodeSets.remove(nodeSet);
	}
}
