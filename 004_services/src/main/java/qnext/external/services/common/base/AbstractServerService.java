/*
 * Server side of a service: identity and version strings come from the constants provider, and any
 * failure there is logged and yields null. A successful initializeService loads the persisted
 * configuration, creates the ClientManager that later receives thread and data events, and
 * registers the service in ServiceRegistry, while closeService unregisters it. GET, POST and
 * resource requests go to an optional HttpRequestRouter that getSupportLevel creates lazily, and
 * GET and POST also stamp the time used for idle detection.
 */
package qnext.external.services.common.base;

import java.net.Socket;
import java.util.Date;

import javax.swing.Icon;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.ThreadUtils;
import qnext.external.services.common.http.HttpDateFormatter;
import qnext.external.services.common.http.HttpRequestRouter;
import qnext.external.services.common.http.RequestEncodingUtils;
import qnext.external.services.common.lifecycle.registry.ServiceRegistry;
import qnext.external.services.common.state.ConfigurationHolder;
import qnext.external.services.common.state.ConfigurationParams;
import qnext.external.services.common.state.StateHandlerBase;
import qnext.external.services.common.state.XmlStateHandler;
import qnext.external.services.develop.logging.Debug;
import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;

/**
 * This is the base for all server services.
 * 
 */
public abstract class AbstractServerService extends DefaultServer
		implements ClientFactory, ConstantProvider, ConfigurationHolder {
	/** Defines static Enabled Flag */
	protected static final boolean ENABLED_FLAG = false;

	/** Reference to client handler object */
	protected ClientManager handler = null;

	/** Configuration persistence manager or null if not initialized */
	protected StateHandlerBase configurationManager;

	protected HttpRequestRouter httpServer;
	/**
	 * Starts at 0, so before the first GET or POST getIdleTime returns the whole current epoch
	 * time and isIdleTimedOut is true; resource requests never update it.
	 */
	private long lastRequestTime = 0;
	/**
	 * 15 * 60 * 1000 = 900000 milliseconds.
	 */
	private static final long IDLE_TIMEOUT_MS = 15 * 60 * 1000;
	
	@Override
	public String getIdentification() {
		String identification = null;

		try {
			identification = getConstant().getServiceIdentification();
		} catch (Throwable e) {
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}

		return identification;
	}

	@Override
	public String getVersion() {
		String version = null;

		try {
			version = getConstant().getServiceVersion();
		} catch (Throwable e) {
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}

		return version;
	}

	/**
	 * Ensures that the configuration manager is initialized
	 */
	protected void ensureConfigurationManager() {
		// The manager is built only once; if construction fails it stays null, loadAll is skipped
		// and getConfigurationManager returns null.
		if (null == configurationManager) {
			try {
				configurationManager = new XmlStateHandler(this, getClientServerConfigParams(),
					getServerConfigParams());
			} catch (Throwable e) {
				Debug.logException(e, Debug.ErrorLevel.WARNING);
				configurationManager = null;
			}
		}

		if (null != configurationManager) {
			configurationManager.loadAll();
		}
	}

	@Override
	public String getClientIdentification() {
		String result = null;

		try {
			result = getConstant().getClientIdentification();
		} catch (Throwable e) {
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}

		return result;
	}

	@Override
	public String getClientVersion() {
		String result = null;

		try {
			result = getConstant().getClientVersion();
		} catch (Throwable e) {
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}

		return result;
	}

	@Override
	public String getConfigurationIdentification() {
		String identification = null;

		try {
			identification = getConstant().getConfigurationIdentification();
		} catch (Throwable e) {
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}

		return identification;
	}

	@Override
	public String getConfigurationVersion() {
		String version = null;

		try {
			version = getConstant().getConfigurationVersion();
		} catch (Throwable e) {
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}

		return version;
	}

	@Override
	public final Icon getConfigurationIcon() {
		return loadIcon(1);
	}

	@Override
	public final Icon getWizardIcon() {
		return loadIcon(2);
	}

	@Override
	public final Icon getContactIcon() {
		return loadIcon(3);
	}

	/**
	 * Generate service icon
	 * 
	 * @param typeCode
	 *            Icon type code
	 * @return Loaded icon
	 */
	private final Icon loadIcon(int typeCode) {
		return getConstant().getIcon(getClass(), typeCode);
	}

	@Override
	public boolean initializeService(String zoneId, String accessKey) {
		boolean initializeService = super.initializeService(zoneId, accessKey);

		// The manager and handler are set up only after the superclass accepts the zone; parseData
		// and the thread callbacks use handler and catch and log any exception they raise.
		if (true == initializeService) {
			ensureConfigurationManager();
			handler = new ClientManager(api, this);
		}

		if (true == initializeService) {
			ServiceRegistry registry = ServiceRegistry.getInstance();
			if (null != registry) {
				registry.register(this);
			}
		}

		return initializeService;
	}

	@Override
	public void closeService() {
		try {
			super.closeService();

			ServiceRegistry registry = ServiceRegistry.getInstance();
			if (null != registry) {
				registry.unregister(this);
			}

			// With the router cleared, the process methods return false until getSupportLevel
			// creates a new one.
			httpServer = null;
		} catch (Exception e) {
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}
	}

	@Override
	public boolean parseData(BroadcastNode client, Object object) {
		try {
			// Data is always reported as handled, even when dispatching throws.
			handler.dispatchData(client, object);
		} catch (Exception e) {
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}

		return true;
	}

	@Override
	public void threadAdded(BroadcastNode node, int threadID) {
		// Paired with ThreadUtils.exit in threadRemoved; both calls sit outside their try blocks,
		// so they run even when the handler throws.
		ThreadUtils.enter();

		try {
			super.threadAdded(node, threadID);

			boolean exclusive;
			// The server's own thread never gets an exclusive client; other threads follow the
			// constants' allowsNewThread setting.
			if (true == isServerThread(node)) {
				exclusive = false;
			} else {
				exclusive = getConstant().allowsNewThread();
			}

			handler.getOrCreateClient(exclusive, node, this);
		} catch (Exception e) {
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}
	}

	@Override
	public void threadRemoved(BroadcastNode node, int threadID) {
		try {
			handler.detachNode(node);
			super.threadRemoved(node, threadID);
		} catch (Exception e) {
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}

		ThreadUtils.exit();
	}

	public boolean isServerThread(BroadcastNode node) {
		// A node is the server thread when its active thread id equals the API's server thread id.
		int serverThreadID = api.getServerThreadID();
		return api.getActiveThreadID(node) == serverThreadID;
	}

	@Override
	public String getContentSearchData() {
		return super.getContentSearchData();
	}

	/** Log internal message */
	protected static final void logMessage(String message) {
	}

	@Override
	public String getName() {
		return getConstant().getLabel(3);
	}

	/**
	 * Get server configuration manager
	 * 
	 * @return Configuration manager
	 */
	public StateHandlerBase getConfigurationManager() {
		return configurationManager;
	}

	/**
	 * Returns the constant provider for this object
	 * 
	 * @return Object's constant provider
	 */
	public abstract ExtensionConstants getConstant();

	/** Get client side configuration parameters */
	protected abstract ConfigurationParams getClientServerConfigParams();

	/** Get server side configuration parameters */
	protected abstract ConfigurationParams getServerConfigParams();

	@Override
	public void setClientServerData(String value) {
		// Client-server and server data are read-only here; only the getters are supported.
		throw new IllegalStateException();
	}

	@Override
	public String getClientServerData() {
		return configurationData;
	}

	@Override
	public void setServerData(String path) {
		throw new IllegalStateException();
	}

	@Override
	public String getServerData() {
		return serverData;
	}

	@Override
	public void setCookieData(String cookieData) {
		throw new IllegalStateException();
	}

	@Override
	public String getCookieData() {
		throw new IllegalStateException();
	}

	/**
	 * Return API object used
	 * 
	 * @return the API object
	 */
	public ServiceAPI getServiceAPI() {
		return api;
	}

	public String getZoneName() {
		return api.getZoneName();
	}

	protected HttpRequestRouter createHTTPServer() {
		return null;
	}

	@Override
	public boolean processPost(HTTPConnect connect) {
		boolean result = false;
		if (null != httpServer) {
			// The router receives 2 for POST, 1 for GET and 3 for resource requests.
			lastRequestTime = System.currentTimeMillis();
			result = httpServer.route(connect, 2);
		}

		return result;
	}

	@Override
	public boolean processGet(HTTPConnect connect) {
		boolean result = false;
		if (null != httpServer) {
			lastRequestTime = System.currentTimeMillis();
			result = httpServer.route(connect, 1);
		}

		return result;
	}

	@Override
	public boolean processResourceRequest(HTTPConnect connect) {
		boolean result = false;
		if (null != httpServer) {
			result = httpServer.route(connect, 3);
		}
		return result;
	}

	public long getIdleTime() {
		// For example, a GET 60000 ms ago gives 60000, which is not timed out; the limit is passed
		// once this exceeds 900000.
		return (System.currentTimeMillis() - lastRequestTime);
	}

	public boolean isIdleTimedOut() {
		return IDLE_TIMEOUT_MS < getIdleTime();
	}

	@Override
	public boolean sendingResource(HTTPConnect connect, String fileToSend) {
		// A name such as "_main.js" gets the gzip header whether or not the client supports gzip,
		// since this test comes before the support check.
		if (fileToSend.startsWith("_") && fileToSend.endsWith(".js")) {
			connect.response.addHeader("Content-Encoding", "gzip");
		}

		if (true == RequestEncodingUtils.supportsGzip(connect)) {
			// The suffix test runs on a lowercased name, so "Logo.PNG" counts as an image.
			String filenamelc = fileToSend.toLowerCase();
			boolean bimage = (filenamelc.endsWith("gif") || filenamelc.endsWith("jpg")
					|| filenamelc.endsWith("png") || filenamelc.endsWith("bmp"));
			if (bimage) {
				connect.response.addHeader("Cache-control", "post-check=3600,pre-check=43200");
				Date userDate = new Date();
				// Thirty days is 30 * 24 * 60 * 60 * 1000 = 2592000000 ms, above the int maximum
				// of 2147483647, so the long literals keep the product from overflowing.
				userDate.setTime(userDate.getTime() + 30L * 24L * 60L * 60L * 1000L);
				String thirtyDays = HttpDateFormatter.format(userDate);
				connect.response.addHeader("Expires", thirtyDays);
			}
		}
		// Always returns true; the only effect is the headers added above.
		return true;
	}

	@Override
	public void processChildConnection(HTTPConnect connect, int newSocket, Socket accept) {
		super.processChildConnection(connect, newSocket, accept);
	}

	public int getSupportLevel() {
		int doGetSupportLevel = doGetSupportLevel();
		// The default doGetSupportLevel returns 1, so the first call creates the router.
		// createHTTPServer returns null by default, and in that case each later call tries again.
		if (1 == doGetSupportLevel && null == httpServer) {
			httpServer = createHTTPServer();
		}

		return doGetSupportLevel;
	}

	public int doGetSupportLevel() {
		return 1;
	}
}
