/*
 * Keeps one KBaseClient per remote peer, stored in a Hashtable under the peer's remote thread ID,
 * and routes incoming data to it. getOrCreateClient turns a BroadcastNode into that ID through the
 * ServiceAPI or ClientAPI. It then reuses or builds the client, through the factory when one is
 * given, and registers the node's channel on it. detachNode and removeClient undo this and destroy
 * the client. The constructor acquires the shared TimerScheduler and destroy releases it and drops
 * the table.
 */
package qnext.external.services.common.base;

import java.util.Hashtable;

import qnext.external.services.common.network.ConnectionRegistry;
import qnext.external.services.common.network.NodeChannel;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.progress.timer.TimerScheduler;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

/**
 * Common clientCreator, creates a client object
 */

public class ClientManager implements Destroyable
{
	public static final int ID_NONE = 0;
	public static final int ID_FIRST = 1;
	public static final int ID_SECOND = 2;

	/**
	 * Maps an Integer remote thread ID to the KBaseClient for that peer; destroy sets it to null,
	 * and the lookup methods check for that before use.
	 */
	protected Hashtable clients = new Hashtable();
	protected CommonAPI api;
	/**
	 * When null, getOrCreateClient builds a plain KBaseClient instead of asking the factory.
	 */
	protected ClientFactory clientFactory;

	/**
	 * Construct a ClientManager object
	 * 
	 * @param api_
	 *            API to use to send/receive messages
	 */

	public ClientManager(CommonAPI api_, ClientFactory clientFactory_)
	{
		this.clientFactory = clientFactory_;
		this.api = api_;
		// Paired with the TimerScheduler.release call in destroy.
		TimerScheduler.acquire();
	}

	public ClientManager(CommonAPI api_)
	{
		this.clientFactory = null;
		this.api = api_;
		TimerScheduler.acquire();
	}

	public int getThreadID()
	{
		return getThreadID(api);
	}

	/**
	 * Gives the server thread ID for a ServiceAPI, the client thread ID for a ClientAPI, and -1
	 * for null (which is logged) or any other API type.
	 */
	public static int getThreadID(CommonAPI api_)
	{
		int id = -1;
		if (null != api_)
		{
			if (api_ instanceof ServiceAPI)
			{
				id = ((ServiceAPI) api_).getServerThreadID();
			}
			else if (api_ instanceof ClientAPI)
			{
				id = ((ClientAPI) api_).getClientThreadID();
			}
		}
		else
		{
			Debug.printMessage("getUserID called with null api",Debug.ErrorLevel.INFO,false);
		}

		return id;
	}

	/**
	 * Resolves the remote peer's thread ID through whichever API type is given, or -1 when either
	 * argument is null or the API is neither kind; this ID is the key of the clients table.
	 */
	public static int getRemoteThreadID(CommonAPI api_, BroadcastNode broadcastNode_)
	{
		int id = -1;
		if (null != api_ && null != broadcastNode_)
		{
			if (api_ instanceof ServiceAPI)
			{
				id = ((ServiceAPI) api_).getActiveThreadID(broadcastNode_);
			}
			else if (api_ instanceof ClientAPI)
			{
				id = ((ClientAPI) api_).getActiveThreadID(broadcastNode_);
			}
		}
		else
		{
			Debug.printMessage("getRemotePeerID called with null api or broadcastNode",Debug.ErrorLevel.INFO,false);
		}

		return id;
	}

	/**
	 * Like getThreadID but without the log, so a null API quietly gives -1 because instanceof is
	 * false for null.
	 */
	public static int getLocalThreadID(CommonAPI api_)
	{
		int id = -1;
		if (api_ instanceof ServiceAPI)
		{
			id = ((ServiceAPI) api_).getServerThreadID();
		}
		else if (api_ instanceof ClientAPI)
		{
			id = ((ClientAPI) api_).getClientThreadID();
		}

		return id;
	}

	public static String getZoneName(CommonAPI api_)
	{
		return api_.getZoneName();
	}

	public String getZoneName()
	{
		return getZoneName(api);
	}

	/**
	 * Returns null for ID -1; a ServiceAPI looks the user up by ID, while a ClientAPI returns its
	 * own client name whatever the ID is.
	 */
	protected static String getUserName(CommonAPI commonApi_, int userId_)
	{
		String result = null;

		if (-1 != userId_)
		{
			if (commonApi_ instanceof ServiceAPI)
			{
				result = ((ServiceAPI) commonApi_).getUser(userId_);
			}
			else if (commonApi_ instanceof ClientAPI)
			{
				result = ((ClientAPI) commonApi_).getClientName();
			}
		}

		return result;
	}

	/**
	 * Finds the client stored under the node's remote thread ID, creating and storing one if
	 * absent, then makes sure the node has a channel on it, encrypted when useCrypto_ is set;
	 * returns null when the ID is -1 or the manager was destroyed.
	 */
	public synchronized KBaseClient getOrCreateClient(boolean useCrypto_, BroadcastNode broadcastNode_,
			Object clientServerData_)
	{
		KBaseClient client = null;

		int clientId = getRemoteThreadID(api, broadcastNode_);

		if (null != clients && -1 != clientId)
		{
			// ////////////////////////////////////////////
			// See if we have an existing client object for
			// this user
			// ////////////////////////////////////////////

			Object clientId_obj = new Integer(clientId);

			Object current = clients.get(clientId_obj);

			if (null != current && current instanceof KBaseClient)
			{
				client = (KBaseClient) current;
			}

			if (null == client)
			{
				if (null != clientFactory)
				{
					client = clientFactory.newClientObject(api, broadcastNode_, clientServerData_);
				}
				else
				{
					client = new KBaseClient(api, broadcastNode_);
				}

				clients.put(clientId_obj, client);
			}

			if (null != client)
			{
				NodeChannel nc = client.getPeerEntry(useCrypto_, broadcastNode_);

				// A client that reports itself inactive right after registration is removed and
				// destroyed, and the caller gets null; KBaseClient itself always reports active.
				if (!client.isActive())
				{
					removeClient(client.getIndex());
					client = null;
				}
			}
		}

		return client;
	}

	public synchronized KBaseClient getClient(BroadcastNode broadcastNode_, Object clientServerData_)
	{
		return getOrCreateClient(ConnectionRegistry.enabled, broadcastNode_, clientServerData_);
	}

	public synchronized NodeChannel detachNode(BroadcastNode broadcastNode_)
	{
		NodeChannel result = null;

		KBaseClient client = findClient(broadcastNode_);

		if (null != client)
		{
			// Only this node's channel is dropped; the whole client is removed and destroyed once
			// its last channel is gone.
			result = client.getPeers().remove(broadcastNode_);
			if (0 == client.getPeers().size())
			{
				removeClient(client.getIndex());
			}
		}

		return result;
	}

	public synchronized KBaseClient removeClient(int clientId_)
	{
		KBaseClient result = null;

		if (null != clients && -1 != clientId_)
		{
			// The removed client is destroyed here, so callers must not keep using it.
			result = (KBaseClient) clients.remove(new Integer(clientId_));
			if (null != result)
			{
				result.destroy();
			}
		}

		return result;
	}

	public synchronized KBaseClient getClientById(int clientId_)
	{
		KBaseClient result = null;

		if (null != clients && -1 != clientId_)
		{
			result = (KBaseClient) clients.get(new Integer(clientId_));
		}

		return result;
	}

	public int getClientCount()
	{
		return null == clients ? 0 : clients.size();
	}

	public KBaseClient findClient(BroadcastNode broadcastNode_)
	{
		return getClientById(getRemoteThreadID(api, broadcastNode_));
	}

	/**
	 * Returns 0 when the client accepted the data, 1 when no client matches the node, and 2 when
	 * the client's deliverData returned false.
	 */
	public int dispatchData(BroadcastNode broadcastNode_, Object data_)
	{
		int result = 0;

		KBaseClient client = findClient(broadcastNode_);
		if (null != client)
		{
			if (!client.deliverData(broadcastNode_, data_))
			{
				// failure
				result = 2;
			}
		}
		else
		{
			// Unknown client.... ignore message.
			result = 1;
		}

		return result;
	}

	public synchronized void destroy()
	{
		// After this the table is null, so lookups return null, getClientCount returns 0 and
		// getOrCreateClient creates nothing.
		Disposer.dispose(clients);
		clients = null;
		TimerScheduler.release();
	}
}
