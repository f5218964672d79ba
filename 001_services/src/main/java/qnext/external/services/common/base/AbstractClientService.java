package qnext.external.services.common.base;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.ServiceConstant;
import qnext.external.services.common.config.ConfigurableService;
import qnext.external.services.common.config.ConfigurationStore;
import qnext.external.services.common.config.DefaultConfigurationStore;
import qnext.external.services.common.config.ServiceConfigParams;
import qnext.external.services.develop.log.ErrorLog;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * Client side of a service. It keeps the configuration store (the configuration shared with the
 * server, read from the peer's service data, and the client's own cookie settings) and one client
 * object per peer thread, made by newClientObject for this service (as the server's are made for
 * the server service).
 */
public abstract class AbstractClientService extends DefaultClient implements ServiceApi, ConfigurationApi, ConfigurableService
{
	/**
	 * The client objects of the peer threads, by the thread's node.
	 */
	public static class Clients
	{
		/**
		 * Every access goes through the synchronized methods below, so peer threads can add and
		 * remove clients while data arrives.
		 */
		private final Map clients = new HashMap();

		public synchronized KBaseClient getClient(Object key)
		{
			return (KBaseClient)clients.get(key);
		}

		synchronized void put(Object key, KBaseClient client)
		{
			clients.put(key, client);
		}

		synchronized KBaseClient remove(Object key)
		{
			return (KBaseClient)clients.remove(key);
		}

		synchronized Object[] all()
		{
			// Returns a copied array, so callers can walk it and destroy clients without holding
			// the lock.
			return clients.values().toArray();
		}
	}

	protected final Clients clients = new Clients();
	protected Object clientKey;
	protected ConfigurationStore configStore;

	public abstract ServiceConstant getConstant();

	public abstract KBaseClient newClientObject(CommonAPI api, BroadcastNode node, Object parent);

	protected abstract ServiceConfigParams getClientServerConfigParams();

	protected abstract ServiceConfigParams getCookieConfigParams();

	@Override
	public String getVersion()
	{
		return getConstant().getClientVersion();
	}

	@Override
	public String getIdentification()
	{
		return getConstant().getClientIdentification();
	}

	/**
	 * Reads the configuration, then makes the client object of this thread.
	 */
	@Override
	public boolean initializeClient(BroadcastNode node, JPanel panel, PeerServiceDescriptor descriptor)
	{
		// The super call runs first; its result is kept, and is turned to false if the setup below
		// throws.
		boolean result = super.initializeClient(node, panel, descriptor);
		this.broadcastNode = node;
		this.component = panel;
		this.descriptor = descriptor;
		try
		{
			// The configuration is read before the client object is made, so the store is ready
			// when newClientObject runs.
			initConfiguration();
			clientKey = node;
			KBaseClient client = newClientObject(api, node, this);
			// A service that makes no client object fails initialisation, and nothing is stored
			// for the node.
			if(null == client)
			{
				return false;
			}
			clients.put(clientKey, client);
		}
		catch(Throwable t)
		{
			// Any failure, errors included, is logged and reported as false instead of being
			// thrown to the host.
			ErrorLog.log(t, ErrorLog.ErrorLevel.ERROR);
			result = false;
		}
		return result;
	}

	protected void initConfiguration()
	{
		// The store is made once and reused, but init rereads the host's data on every call.
		if(null == configStore)
		{
			// The server parameters are null, so a client neither reads nor writes the server
			// configuration.
			configStore = new DefaultConfigurationStore(this, getClientServerConfigParams(), null, getCookieConfigParams());
		}
		configStore.init();
	}

	/**
	 * Saves the cookie settings; the shared configuration belongs to the owner and is not
	 * written by a client.
	 */
	protected void saveConfiguration()
	{
		if(null == configStore)
		{
			return;
		}
		// The shared configuration is taken out for the save so that only the cookie settings are
		// written; with it set, save would call setConfigurationData, which throws here.
		Object shared = configStore.getClientServerConfig();
		configStore.setClientServerConfig(null);
		try
		{
			configStore.save();
		}
		finally
		{
			// Put back in finally, so the shared configuration survives even when save throws.
			configStore.setClientServerConfig(shared);
		}
	}

	/**
	 * Searches the content shown by the client; nothing by default.
	 */
	protected void performSearch(String criteria)
	{
	}

	@Override
	public boolean parseData(BroadcastNode node, Object data)
	{
		KBaseClient client = clients.getClient(node);
		// Data for a node with no client object is refused with false.
		return null != client && client.deliverData(node, data);
	}

	@Override
	public void closeClient()
	{
		saveConfiguration();
		Object[] all = clients.all();
		for(int i = 0; i < all.length; i++)
		{
			((KBaseClient)all[i]).destroy();
		}
		super.closeClient();
	}

	public ConfigurationStore getConfigurationStore()
	{
		return configStore;
	}

	/**
	 * The configuration data of the peer's service.
	 */
	public String getConfigurationData()
	{
		return null == descriptor ? null : descriptor.getData();
	}

	public void setConfigurationData(String data)
	{
		// A client may not change the host's data, so this setter always throws.
		throw new IllegalStateException();
	}

	public String getServerConfigData()
	{
		// A client has no server data.
		return null;
	}

	public void setServerConfigData(String data)
	{
		throw new IllegalStateException();
	}

	public String getLegacyData()
	{
		// A client has no data of older versions.
		return null;
	}

	public void setLegacyData(String data)
	{
		throw new IllegalStateException();
	}
}
