package qnext.external.services.common.data.test.monitor;

import java.util.Hashtable;
import java.util.Map;

import qnext.external.services.develop.logging.Debug;

/**
 * Debug hook that keeps the senders of a kind with the client each one works for. A kind is
 * monitored only when the debug property "TestMonitor" followed by the kind is set.
 */
public class TestMonitor
{
	private static final Map monitors = new Hashtable();

	private final Map senders = new Hashtable();

	/**
	 * @return the monitor of the kind, or null when that kind is not monitored
	 */
	public static synchronized TestMonitor getInstance(int kind)
	{
		Integer key = new Integer(kind);
		TestMonitor monitor = (TestMonitor) monitors.get(key);
		// One monitor per kind, kept once made. For example, kind 2 is monitored when
		// "TestMonitor2" is set.
		if (null == monitor && Debug.getBooleanProperty("TestMonitor" + kind, false))
		{
			monitor = new TestMonitor();
			monitors.put(key, monitor);
		}
		return monitor;
	}

	public void register(Object sender, Object client)
	{
		// A null client is stored as the sender itself, since a Hashtable takes no null values.
		senders.put(sender, (null == client) ? sender : client);
	}

	public void unregister(Object sender)
	{
		senders.remove(sender);
	}
}
