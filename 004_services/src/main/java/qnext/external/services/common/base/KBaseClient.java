package qnext.external.services.common.base;

import qnext.external.services.common.network.ConnectionRegistry;
import qnext.external.services.common.network.DataSink;
import qnext.external.services.common.network.Endpoint;
import qnext.external.services.common.network.MessageHandler;
import qnext.external.services.common.network.NodeChannel;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;

/**
 * Basic implementation of an endpoint, providing a mechanism to send data to all currently-
 * valid peers
 **/

public class KBaseClient implements Endpoint, ServiceDataSource, Destroyable
{
	/**
	 * Holds the peers of one remote thread id; ClientManager keeps one instance per id and
	 * destroys it when its last peer is detached.
	 */
	protected CommonAPI 					api;

	protected int						 	localThreadId;
	protected int						 	remoteThreadId;
	protected String					 	userName;

	protected ConnectionRegistry	 		peers;
	protected DataSink					 	dataSink;
	protected MessageHandler 				listener;

	/**
	 * Construct a Client object
	 * 
	 * @param api_ API to use to send/receive messages and check peers for validity
	 * 
	 * @param broadcastNode_ Remote node that is represented by this object; should be non-null
	 */

	protected KBaseClient(CommonAPI api_, BroadcastNode broadcastNode_)
	{
		api = api_;

		peers = new ConnectionRegistry();
		dataSink = new NetworkCallback();

		// Ids come from ClientManager and are -1 when the api type is unknown or the node is null;
		// two -1 values make isLocal true.
		localThreadId = ClientManager.getLocalThreadID(api_);
		remoteThreadId = ClientManager.getRemoteThreadID(api_,broadcastNode_);
		// The name is resolved once here; getUserName resolves it again on each call, using the
		// local thread id.
		userName = ClientManager.getUserName(api_,remoteThreadId);
	}

	public boolean isLocal()
	{
		return (localThreadId == remoteThreadId);
	}

	protected boolean isActive()
	{
		return true;
	}

	public ConnectionRegistry getPeers()
	{
		return peers;
	}

	public DataSink getConnection()
	{
		return dataSink;
	}

	public void setHandler(MessageHandler listener_)
	{
		listener = listener_;
	}

	/**
	 * Always set to our own threadID in the object that does the sending
	 */

	public int getFlags()
	{
		return ClientManager.getThreadID(api);
	}

	/**
	 * If we are the source, we resolve the user name using our own threadID.
	 */

	public String getUserName()
	{
		return ClientManager.getUserName(api,ClientManager.getThreadID(api));
	}

	public int getIndex()
	{
		return remoteThreadId; 
	}

	public String getCachedUserName()
	{
		return userName;
	}

	public String getZoneName()
	{
		return ClientManager.getZoneName(api);
	}

	public Object getPayload()
	{
		return null;
	}

	public Object getAuxData()
	{
		return null;
	}

	public boolean deliverData(BroadcastNode broadcastNode_,Object data_)
	{
		boolean result = false;

		NodeChannel nc = peers.find(broadcastNode_);

		if (null != nc && null != listener)
		{
			// When data is non-null but decodes to null it is dropped and false is returned; a
			// null payload is still passed on to the handler as null.
			Object decoded = nc.decodeIfEncrypted(data_);

			if (null != data_ && null == decoded)
			{
				// data could not be decoded... skip message.
			}
			else
			{
				result = listener.onMessage(getConnection(),this,nc.getChannelId(),decoded);
			}
		}

		return result;
	}

	public synchronized boolean sendData(Object data_)
	{
		boolean result = false;

		// Sending only works through a ClientAPI; with any other api type this returns false
		// without sending.
		if (api instanceof ClientAPI)
		{
			ClientAPI clientApi = (ClientAPI)api;
			result = peers.startThreadOnFirst(clientApi,data_);
		}

		return result;
	}

	/**
	 * Gets the channel entry for the given node, creating it if necessary
	 */

	protected NodeChannel getPeerEntry(boolean useCrypto_, BroadcastNode broadcastNode_)
	{
		return peers.getOrCreate(useCrypto_,broadcastNode_);
	}

	public synchronized void destroy()
	{
		Disposer.dispose(peers);
	}

	private class NetworkCallback implements DataSink
	{
		public boolean send(Object data_)
		{
			// A plain send goes on channel 0.
			return sendOnChannel(0,data_);
		}

		public boolean sendOnChannel(int channelId_,Object data_)
		{
			return peers.broadcastOnChannel(channelId_,data_);
		}
	}
}
