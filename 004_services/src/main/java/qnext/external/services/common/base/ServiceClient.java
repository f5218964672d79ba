package qnext.external.services.common.base;

import com.qnext.skin.ComponentBounds;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTextPane;
import com.qnext.skin.SkinWindow;

import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JPanel;

import qnext.client.implement.PeerClient;
import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.ThreadUtils;
import qnext.external.services.common.service.registry.ServiceRegistry;
import qnext.external.services.common.state.ConfigurationHolder;
import qnext.external.services.common.state.ConfigurationParams;
import qnext.external.services.common.state.StateHandlerBase;
import qnext.external.services.common.state.XmlStateHandler;
import qnext.external.services.develop.logging.Debug;
import qnext.services.DefaultClient;
import qnext.services.api.BaseAPI;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 * This class extends DefaultClient to provide some common-case handling of
 * parseData events with peers.
 */

public abstract class ServiceClient extends DefaultClient implements ClientFactory, ConstantProvider,
		ConfigurationHolder
{
	protected static final boolean defaultFlag = false;

	protected ClientManager clientManager = null;
	protected StateHandlerBase config;

	private boolean closing;

	protected int peerId;

	public String getIdentification()
	{
		String name = null;
		try
		{
			name = getConstant().getIdentification();
		}
		catch (Throwable e)
		{
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}
		return name;
	}

	public String getVersion()
	{
		String version = null;
		try
		{
			version = getConstant().getVersion();
		}
		catch (Throwable e)
		{
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}
		return version;
	}

	/**
	 * If the handler fails to build, config stays null and the loadAll below throws; a config that
	 * already exists is reloaded on each call.
	 */
	protected void initConfiguration()
	{
		if (null == config)
		{
			XmlStateHandler temp = null;
			try
			{
				temp = new XmlStateHandler(this, getClientServerConfigParams(), getCookieConfigParams());
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}

			config = temp;
		}

		config.loadAll();
	}

	protected void saveConfiguration()
	{
		config.saveAll();
	}

	public abstract ExtensionConstants getConstant();

	protected abstract ConfigurationParams getClientServerConfigParams();

	protected abstract ConfigurationParams getCookieConfigParams();

	public boolean initializeClient(BroadcastNode me_, JPanel container_, PeerServiceDescriptor desc_)
	{
		ThreadUtils.attachThread();
		closing = false;
		// peerId is set whether or not the base initialisation worked, so isOwnThread can be asked
		// in both cases.
		boolean result = super.initializeClient(me_, container_, desc_);
		peerId = ClientManager.getRemoteThreadID(api, me_);

		if (true == result)
		{
			initConfiguration();

			clientManager = new ClientManager(api, this);

			boolean useCrypto = shouldInitConnections();

			KBaseClient client = clientManager.getOrCreateClient(useCrypto, me_, this);

			if (client != null)
			{
				// Start the remaining threads.

				int threadCount = getConstant().getConnectionCount();

				// The first connection already exists through getOrCreateClient, so only
				// connectionCount minus one more are requested; a count of 3 sends "connection2"
				// and "connection3".
				for (int ic = 0; ic < threadCount - 1; ic++)
				{
					client.sendData("connection" + (ic + 2));
				}
			}
			else
			{
				int idMe = ClientManager.getRemoteThreadID(api, me_);

				Debug.printMessage("Cannot find the user with ID " + idMe, Debug.ErrorLevel.WARNING, false);
			}
		}

		// The client is registered only after a successful initialisation, even when no client
		// object could be created.
		if (true == result)
		{
			ServiceRegistry registry = ServiceRegistry.getInstance();
			if (null != registry)
			{
				registry.register(this);
			}
		}

		return result;
	}

	public boolean isOwnThread()
	{
		return api.getClientThreadID() == peerId;
	}

	public void closeClient()
	{
		// The flag goes up first so parseData ignores data that arrives while the client shuts
		// down.
		closing = true;

		// Configuration is saved before the base close and before the manager is destroyed.
		saveConfiguration();

		super.closeClient();

		clientManager.destroy();
		ThreadUtils.detachThread();

		ServiceRegistry registry = ServiceRegistry.getInstance();
		if (null != registry)
		{
			registry.unregister(this);
		}
	}

	public boolean parseData(BroadcastNode me_, Object data_)
	{
		// Returns true while closing so the caller treats the data as consumed.
		if (true == closing)
		{
			return true;
		}

		boolean result = true;

		try
		{
			// Throws if initializeClient never created the manager; the catch below logs it and
			// true is returned.
			KBaseClient client = clientManager.findClient(me_);

			// //////////////////////////////
			// Client found
			// //////////////////////////////

			if (null != client)
			{
				result = client.deliverData(me_, data_);
			}
			else
			{
				// //////////////////////////////
				// Else client not found
				// //////////////////////////////
				int idMe = ClientManager.getRemoteThreadID(api, me_);

				Debug.printMessage("Cannot find the user with ID " + idMe, Debug.ErrorLevel.WARNING, true);

			}
		}
		catch (Throwable t)
		{
			Debug.logException(t, Debug.ErrorLevel.WARNING);
		}

		return result;
	}

	/**
	 * Invoked when the specified thread has been initialized
	 * 
	 * @param broadcastNode_
	 *            The remote thread that is being initialized
	 * @param state_
	 *            The current state of the remote thread
	 */

	public void threadInitialized(BroadcastNode broadcastNode_, Object state_)
	{
		ThreadUtils.attachThread();
		super.threadInitialized(broadcastNode_, state_);

		boolean useCrypto = shouldInitConnections();

		// Every initialised remote thread gets a client, or gets a node added to the existing one
		// for its id.
		clientManager.getOrCreateClient(useCrypto, broadcastNode_, this);
	}

	/**
	 * Invoked when one of the client's threads is ending
	 * 
	 * @param state_
	 *            State information about the remote thread
	 */

	public void threadClosing(Object state_)
	{
		super.threadClosing(state_);

		ThreadUtils.detachThread();
	}

	/**
	 * Called when a client thread is closing for any reason besides normal end
	 * processing
	 */

	public void threadFailed(Object msg_)
	{
		super.threadFailed(msg_);

		ThreadUtils.detachThread();
	}

	public boolean shouldInitConnections()
	{
		// Never encrypted for our own thread; otherwise the extension constants decide.
		return (true == isOwnThread()) ? false : getConstant().isEncryptionEnabled();
	}

	/**
	 * Indicates that a zone has become activated or deactivated
	 * 
	 * @param isActive_
	 *            <i>true</i> if this zone is activated, <i>false</i> if it is
	 *            deactivated
	 */

	public void zoneActivate(boolean isActive_)
	{
		super.zoneActivate(isActive_);
	}

	/**
	 * Invoked when attaching to the peer client
	 * 
	 * @param client_
	 *            The peer client being attached
	 */

	public void attachingPeerClient(PeerClient client_)
	{
		super.attachingPeerClient(client_);
	}

	/**
	 * Invoked when detaching from the peer client
	 * 
	 * @param client_
	 *            The peer client being detached
	 */

	public void detachingPeerClient(PeerClient client_)
	{
		super.detachingPeerClient(client_);
	}

	public void initializeSearchCriteria()
	{
		String searchCriteria = getSearchParam();

		if (null == searchCriteria)
		{
			return;
		}

		performSearch(searchCriteria);
	}

	public String getSearchParam()
	{
		if (null == api)
		{
			return null;
		}

		String result = this.api.getParam("search");

		if (null == result || 0 == result.length())
		{
			return null;
		}

		return result;
	}

	/**
	 * Null default implementation.
	 */

	protected void performSearch(String criteria_)
	{

	}

	protected final static void logMessage(String msg_)
	{
	}

	// Accessor methods to return access to protected features

	public javax.swing.JPanel getComponent()
	{
		return component;
	}

	public PeerServiceDescriptor getDescriptor()
	{
		return descriptor;
	}

	public ClientAPI getApi()
	{
		return api;
	}

	public StateHandlerBase getConfiguration()
	{
		return config;
	}

	/**
	 * Client and server data are read-only here; these setters and getServerData always throw
	 * IllegalStateException.
	 */
	public void setClientServerData(String data_)
	{
		IllegalStateException ise = new IllegalStateException();
		throw ise;
	}

	public String getClientServerData()
	{
		return getDescriptor().getData();
	}

	public void setServerData(String data_)
	{
		IllegalStateException ise = new IllegalStateException();
		throw ise;
	}

	public String getServerData()
	{
		IllegalStateException ise = new IllegalStateException();
		throw ise;
	}

	public void setCookieData(String data_)
	{
		BaseAPI bapi = api;
		bapi.setInstanceData(getDescriptor(), data_);
	}

	public String getCookieData()
	{
		BaseAPI bapi = api;
		return bapi.getInstanceData(getDescriptor());
	}

	public Dimension getMinimumSize()
	{
		return getConstant().getMinimumSize();
	}

	public String getName()
	{
		return getConstant().getString(2);
	}

	public String getZoneName()
	{
		return api.getZoneName();
	}

	/**
	 * Returns a URL pointing to the html file describing an error
	 * 
	 * @param api
	 *            BaseAPI object
	 * @return URL URL to the html file describing an error.
	 */
	public static URL getErrorPageUrl(BaseAPI api) throws MalformedURLException
	{
		URL url = null;

		String basePath = api.getBasePath();
		File htmlFile = new File(basePath + "errors/0013.htm");
		// basePath is joined directly to the relative name, so it must end with a separator.
		url = htmlFile.toURL();

		return url;
	}

	/**
	 * Displays a simple error page for the service in the panel. If called
	 * from a thread other than the event dispatch thread, the call is re-run
	 * on the event dispatch thread with invokeAndWait.
	 * 
	 * @param panel
	 *            JPanel which to fill with the error page
	 * @param url
	 *            the location of the HTML file as a URL
	 */
	public static void showErrorPage(final JPanel panel, final SkinAPI skinApi, final URL url)
	{
		// Swing components may only be changed on the event dispatch thread; other threads re-run
		// the call there and wait for it to finish.
		if (false == javax.swing.SwingUtilities.isEventDispatchThread())
		{
			try
			{

				javax.swing.SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						try
						{
							showErrorPage(panel, skinApi, url);
						}
						catch (java.lang.Exception e2)
						{
							e2.printStackTrace();
						}
					}
				});
			}
			catch (java.lang.Exception e)
			{
				e.printStackTrace();
			}

			return;
		}

		InstanceScrollPane scrollPane = (InstanceScrollPane) skinApi.getUtility().createTemplateTextEdit(true, true);
		InstanceTextPane textPane = (InstanceTextPane) (Object) scrollPane.getViewport().getView();

		scrollPane.setBorder(null);

		textPane.setContentType("text/html");
		textPane.setEditable(false);
		textPane.setBorder(null);

		try
		{
			textPane.setPage(url);
		}
		catch (Exception e)
		{
			// If the page cannot load, a fixed message is shown and the panel is still replaced.
			textPane.setText("<html><body>Service not configured</body></html>");
		}

		panel.removeAll();
		// A null layout leaves placement to the skin bounds set below, which track the parent's
		// size.
		panel.setLayout(null);

		ComponentBounds bounds = scrollPane.getComponentBounds();

		bounds.setX("0");
		bounds.setY("0");
		bounds.setWidth("Parent.Width");
		bounds.setHeight("Parent.Height");

		scrollPane.getFrameComponent().setSkinBounded(true);

		panel.add(scrollPane);

		// The skin frame lays out again so the new bounds apply at once.
		SkinWindow.getSkinFrame(panel).getSkinContentPane().resizeComponents();
	}
}
