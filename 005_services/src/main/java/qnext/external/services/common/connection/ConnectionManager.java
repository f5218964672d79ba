package qnext.external.services.common.connection;

import java.util.Enumeration;
import java.util.Hashtable;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.ListStateListener;
import qnext.external.services.lib.external.util.lifecycle.Releaser;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

/**
 * Manage a group of connections.
 */

public class ConnectionManager implements ListStateListener
{
	public static boolean enabled = true;
	/**
	 * Maps each BroadcastNode to its Connection. The map is null after closeAll, which is why
	 * every method checks it.
	 */
	protected Hashtable connections;

	public ConnectionManager()
	{
		connections = new Hashtable();
	}


	/**
	 * Will get or create a connection for the BroadcastNode node.
	 *
	 * If a connection is found in the connection list, it is returned. Else,
	 * this method will create the connection and add it to the list.
	 *
	 * @param isEncrypted true if new connection should be encrypted.
	 * @param node The BroadcastNode for the socket currently on hand.
	 * @return the found or created connection.
	 */
	public synchronized Connection getOrCreate(boolean isEncrypted, BroadcastNode node)
	{
		Connection conn = null;

		if (connections != null)
		{
			// There is at most one connection per node. If one already exists, it is returned as
			// is and isEncrypted is ignored.
			conn = (Connection)connections.get(node);

			if (conn == null)
			{
				// The channel is the lowest number no live connection holds.
				int channel = 0;
				// This picks the lowest channel no current connection uses. For example, with
				// channels 0, 1 and 3 taken, the new connection gets 2. getByChannel is re-entered
				// under the same monitor.
				while (getByChannel(channel) != null)
					channel++;
				conn = new Connection(isEncrypted, node, channel);
				connections.put(node, conn);
			}
		}

		// If node exists in connections, conn is returned to client

		return conn;
	}

	/**
	 * Default broadcast will broadcast on the first created
	 * connection's channel.
	 *
	 * @param conn the ClientAPI object for the client.
	 * @param o the Object to broadcast.
	 * @return true is successful
	 */
	public synchronized boolean sendToFirst(ClientAPI conn, Object o)
	{
		boolean res = false;

		// After closeAll the size is 0, so this returns false.
		if (size() > 0)
		{
			// Channel 0 is preferred. If it was removed, the fallback is whichever connection the
			// Hashtable enumerates first, and that order is not defined.
			Connection first = getByChannel(0);
			if (first == null)
				first = (Connection)connections.elements().nextElement();
			res = conn.createThread(first.getNode(), o);
		}

		return res;
	}

	public Connection get(BroadcastNode node)
	{
		Connection conn = null;

		if (connections != null)
			conn = (Connection)connections.get(node);

		return conn;
	}

	public Connection remove(BroadcastNode node)
	{
		Connection conn = null;

		if (connections != null)
			conn = (Connection)connections.remove(node);

		return conn;
	}

	public synchronized Connection getByChannel(int channel)
	{
		Connection conn = null;

		if (connections != null)
		{
			Enumeration en = connections.elements();

			if (en != null)
			{
				while (en.hasMoreElements())
				{
					conn = (Connection)en.nextElement();

					if (conn.getChannel() == channel)
						return conn;
				}
			}
		}

		return null;
	}

	public int size()
	{
		int size = 0;

		if (connections != null)
			size = connections.size();

		return size;
	}

	/**
	 *
	 * @param channel the channel of the connection to send on
	 * @param o the object to send
	 * @return true if the object was sent
	 */
	public boolean broadcastOnChannel(int channel, Object o)
	{
		boolean ret = false;

		if (connections != null)
		{
			Connection con = getByChannel(channel);

			if (con != null)
			{
				// sendObject encrypts according to the connection's own flag.
				ret = con.sendObject(o);

				if (false == ret)
				{
					DebugLog.log("Broadcast returns false", DebugLog.Level.INFO, false);
				}
			}
			else
			{
				DebugLog.log("connection is null in broadcastOnChannel",
					DebugLog.Level.WARNING, false);
			}
		}

		return ret;
	}

	/*
	 * Encrypt or not.
	 */
	public synchronized void setBuffering(boolean buffering)
	{
		if (connections != null)
		{
			Enumeration en = connections.elements();

			if (en != null)
			{
				while (en.hasMoreElements())
				{
					// The flag is applied only to connections present now. Connections created
					// later take theirs from getOrCreate.
					Connection conn = (Connection)en.nextElement();

					conn.setEncrypted(buffering);
				}
			}
		}
	}

	/**
	 * Closes all Connections.
	 * This Object (ConnectionManager) will not be usable after this function
	 * has been called
	 */
	public synchronized void closeAll()
	{
		// After this, getOrCreate and get return null, and size returns 0.
		Releaser.release(connections);
		connections = null;
	}
}
