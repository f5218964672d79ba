package qnext.external.services.common.base;

import java.net.Socket;
import java.util.Date;

import javax.swing.Icon;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.ThreadTracker;
import qnext.external.services.common.ServiceConstant;
import qnext.external.services.common.config.ConfigurationStore;
import qnext.external.services.common.config.ConfigurableService;
import qnext.external.services.common.config.DefaultConfigurationStore;
import qnext.external.services.common.config.ServiceConfigParams;
import qnext.external.services.common.http.HttpDates;
import qnext.external.services.common.http.HttpEncodings;
import qnext.external.services.common.http.ServiceHttpServer;
import qnext.external.services.common.service.registry.ServiceRegistry;
import qnext.external.services.common.state.ConfigurationHolder;
import qnext.external.services.common.state.ConfigurationParams;
import qnext.external.services.common.state.StateHandlerBase;
import qnext.external.services.common.state.XmlStateHandler;
import qnext.external.services.develop.log.ErrorLog;
import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;

/**
 * Server side of a service. It keeps the configuration store, hands thread and packet events to a
 * ClientManager, and routes HTTP requests to an optional ServiceHttpServer.
 */
public abstract class AbstractServerService extends DefaultServer implements ServiceApi, ConfigurationApi, ConfigurableService, ClientFactory, ConfigurationHolder {

  protected static final boolean strictMode = false;

  protected ClientManager threadHandler = null;
  protected ServiceHttpServer httpServer;

	/**
	 * Return the identification of this service, or null if it cannot be read.
	 */
	public String getIdentification() {
		String tmpIdentification = null;
		try {
			tmpIdentification = getConstant().getIdentification ();
		} catch (Throwable t1) {
			ErrorLog.log(t1, ErrorLog.ErrorLevel.ERROR);
		}
		return tmpIdentification;
	}

	/**
	 * Return the version of this service.
	 * @return The version of the service, or null if it cannot be read
	 */
	public String getVersion() {
		String tmpVersion = null;
		try {
			tmpVersion = getConstant().getVersion ();
		} catch (Throwable t1) {
			ErrorLog.log(t1, ErrorLog.ErrorLevel.ERROR);
		}
		return tmpVersion;
	}

	protected ConfigurationStore configurationStore;
	protected void initConfigurationStore() {
		// The store is created once. A failure is logged and leaves the store null, and init runs
		// only on a store that exists.
		if (null == configurationStore) {
			try {
				configurationStore = new DefaultConfigurationStore(this, getClientServerConfigParams(), getServerConfigParams());
			} catch (Throwable t) {
				ErrorLog.log(t, ErrorLog.ErrorLevel.ERROR);
				configurationStore = null;
			}
		}
		if (null != configurationStore) {
			configurationStore.init();
		}
	}

	/**
	 * Return the client-side identification that this component
	 * requires to be loaded on the client-side, or null if it cannot be read.
	 */
	public String getClientIdentification() {
		String tmpIdentification = null;
		try {
			tmpIdentification = getConstant().getClientIdentification ();
		} catch (Throwable t1) {
			ErrorLog.log(t1, ErrorLog.ErrorLevel.ERROR);
		}
		return tmpIdentification;
	}

	/**
	 * The version of the Client to load.
	 * @return The version of the client component to load, or null if it cannot be read.
	 */
	public String getClientVersion() {
		String tmpVersion = null;
		try {
			tmpVersion = getConstant().getClientVersion ();
		} catch (Throwable t1) {
			ErrorLog.log(t1, ErrorLog.ErrorLevel.ERROR);
		}
		return tmpVersion;
	}

	public String getConfigurationIdentification() {
		String tmpIdentification = null;
		try {
			tmpIdentification = getConstant().getConfigurationIdentification ();
		} catch (Throwable t1) {
			ErrorLog.log(t1, ErrorLog.ErrorLevel.ERROR);
		}
		return tmpIdentification;
	}

	public String getConfigurationVersion() {
		String tmpVersion = null;
		try {
			tmpVersion = getConstant().getConfigurationVersion ();
		} catch (Throwable t1) {
			ErrorLog.log(t1, ErrorLog.ErrorLevel.ERROR);
		}
		return tmpVersion;
	}

	/**
	 * Icon type codes passed to the constant: 1 configuration, 2 wizard, 3 contact.
	 */
	public final Icon getConfigurationIcon() {
		return getIcon(1);
	}

	public final Icon getWizardIcon() {
		return getIcon(2);
	}

	public final Icon getContactIcon() {
		return getIcon(3);
	}

	private final Icon getIcon(int aType) {
		return getConstant().getIcon(getClass(), aType);
	}

	/**
	 * Called to initialize the service.
	 * @param serverPort passed on to the superclass
	 * @param clientPort passed on to the superclass
	 * @return true if the service was initialized, false otherwise.
	 */
	@Override
	public boolean initializeService(String serverPort, String clientPort) {

		// The store, thread handler and registry entry are set up only when the superclass
		// initialized successfully. Otherwise threadHandler stays null.
		boolean enabled = super.initializeService(serverPort, clientPort);
		if (true == enabled) {
			initConfigurationStore();
			threadHandler = new ClientManager(api, this);
		} else {
			// Stop service
		}

		if (true == enabled) {
			ServiceRegistry registry = ServiceRegistry.getInstance();
			if (null != registry) {
				registry.register(this);
			} else {
				// Something went wrong
			}
		}
		return enabled;
	}


	/**
	 * Creates the HTTP server that handles GET, POST and resource requests.
	 * @return the HTTP server, or null if the service does not handle them
	 */
	protected ServiceHttpServer createHTTPServer() {
		return null;
	}



	/**
	 * Closes the service and unregisters it.
	 */
	@Override
	public void closeService() {
		try {
		  super.closeService();

			// Unregister the service
			ServiceRegistry registry = ServiceRegistry.getInstance();
			if (null != registry) {
				registry.unregister(this);
			}

			// The HTTP server is only dropped here. The next getSupportLevel call with level 1
			// creates a fresh one.
			httpServer = null;
		} catch (Exception e) {
			ErrorLog.log(e, ErrorLog.ErrorLevel.ERROR);
		}
	}


	/**
	 * Called when a packet that was marked for this service has occurred.
	 * The data is handed to the thread handler.
	 * @param conn  The node that sent the data.
	 * @param data  User-defined session information.
	 * @return always true
	 */
	@Override
	public boolean parseData(BroadcastNode conn, Object data) {
		try {
			// The return value is true even when handling failed, because the error is only
			// logged.
			threadHandler.dispatchData(conn, data);
		} catch (Exception e) {
			ErrorLog.log(e, ErrorLog.ErrorLevel.ERROR);
		}
		return true;
	}

  /**
   * Called when a new thread has connected to this service.
   * @param thread  The thread that represesnts the client.
   * @param tID  The reserved thread ID that the client is using.
   */
  @Override
  public void threadAdded(BroadcastNode thread, int tID) {
    // This start is paired with the stop in threadRemoved, which runs even when removal fails.
    ThreadTracker.start ();
    try {
      super.threadAdded(thread, tID);

      boolean isSharedService = false;
      // A node whose active thread is the server thread is never treated as shared. Other nodes
      // follow the constant's shared setting.
      if (true == isActiveThread (thread)) {
      	isSharedService = false;
      } else {
      	isSharedService = getConstant ().isSharedThread();
      }
      threadHandler.getOrCreateClient(isSharedService, thread, this);
    } catch (Exception e) {
      ErrorLog.log(e, ErrorLog.ErrorLevel.ERROR);
    }
  }



	/**
	 * Called when a thread has disconnected from this service.
	 * @param thread  The thread that represesnts the client.
	 * @param tID  The reserved thread ID that the client is using.
	 */
	@Override
	public void threadRemoved(BroadcastNode thread, int tID) {
		try {
		  // The handler forgets the thread before the superclass is told about the removal.
		  threadHandler.detachNode(thread);
		  super.threadRemoved(thread, tID);
		} catch (Exception e) {
			ErrorLog.log(e, ErrorLog.ErrorLevel.ERROR);
		}
		ThreadTracker.stop(); 
	}


  /**
   * Returns true if the node's active thread is the server thread.
   * @param activeMode_thread  thread object
   * @return true if service is in active mode
   */
  public boolean isActiveThread(BroadcastNode activeMode_thread) {

    // The node is active when its active thread ID equals this service's server thread ID.
    int tSvcID = api.getServerThreadID ();
    int grSvcID = api.getActiveThreadID (activeMode_thread);
    boolean activeMode = grSvcID == tSvcID;

    return activeMode;
  }

  /**
   * Before any GET or POST, lastRequestTime is 0, so the idle time is measured from the epoch and
   * the service reads as timed out.
   */
  private long lastRequestTime = 0;
  /**
   * 4 hours / 16 = 14,400,000 / 16 = 900,000 ms, which is 15 minutes.
   */
  private static final long IDLE_TIMEOUT = (4 * 60 * 60 * 1000L) / 16;

  @Override
  public String getContentSearchData() {
    return super.getContentSearchData();
  }

  protected static final void ignoreMessage(final String msg) {
		// Do-nothing
	}

	public String getName() {
		return getConstant().getLabel(3);
	}

	// -------------------------------------------------------------------------

	public ConfigurationStore getConfigurationStore() {
		return configurationStore;
	}

	protected StateHandlerBase configurationManager;

	/**
	 * Server configuration manager over the XML state of the zone, loaded on first use.
	 */
	public StateHandlerBase getConfigurationManager() {
		if (null == configurationManager) {
			configurationManager = new XmlStateHandler(this, (ConfigurationParams) getClientServerConfigParams(),
				(ConfigurationParams) getServerConfigParams());
			configurationManager.loadAll();
		}
		return configurationManager;
	}

	/**
	 * Returns service definition, used to create instances
	 *
	 * @return instace of the Service Definition Class for configuration
	 */
	public abstract ServiceConstant getConstant();

	/**
	 * Generate the configuration paramaters to save on the client side.
	 *
	 * @return the parameters that should be used on the client side
	 */
	protected abstract ServiceConfigParams getClientServerConfigParams();

	/**
	 * Generate the configuration paramaters to save on the server side.
	 *
	 * @return the parameters that should be used on the server side
	 */
	protected abstract ServiceConfigParams getServerConfigParams();

	// -------------------------------------------------------------------------

	public void setConfigurationData(String aData) {
		throw new IllegalStateException();
	}

	public String getConfigurationData() {
		return configurationData;
	}

	public void setServerConfigData(String aServerData) {
		throw new IllegalStateException();
	}

	public String getServerConfigData() {
		return serverData;
	}

	public void setLegacyData(String legacyData) {
		throw new IllegalStateException();
	}

	public String getLegacyData() {
		throw new IllegalStateException();
	}

	public void setClientServerData(String aData) {
		setConfigurationData(aData);
	}

	public String getClientServerData() {
		return getConfigurationData();
	}

	public void setServerData(String aServerData) {
		setServerConfigData(aServerData);
	}

	public String getServerData() {
		return getServerConfigData();
	}

	public void setCookieData(String cookieData) {
		setLegacyData(cookieData);
	}

	public String getCookieData() {
		return getLegacyData();
	}

	public ServiceAPI getServiceAPI() {
		return api;
	}

	public String getZoneName() {
		return api.getZoneName();
	}

	// -------------------------------------------------------------------------

	protected ServiceHttpServer createHttpServerPlaceholder() {
		return null;
	}

  /**
   * Processes POST requests
   *
   * @param hc - HTTPConnect object describing the connection to put processing
   *           of request to
   * @see ServiceHttpServer#handleRequest(HTTPConnect, int)
   */
  public boolean processPost(HTTPConnect hc) {
    boolean result = false;
  
		// With no HTTP server, the request is not handled and does not count as activity.
		if (null != httpServer) {
    lastRequestTime = System.currentTimeMillis ();
      result = httpServer.handleRequest(hc, 2);
		}
    return result;
  }

	/**
	 * Processes GET requests
	 *
	 * @param hc - HTTPConnect object describing the connection to put processing
	 *           of request to
   * @see ServiceHttpServer#handleRequest(HTTPConnect, int)
   */
	public boolean processGet(final HTTPConnect hc) {
		boolean result = false;

		if (null != httpServer) {
			lastRequestTime = System.currentTimeMillis();
			result = httpServer.handleRequest(hc, 1);

		} else {
			// No HTTP server
		}
		return result;
	}

	/**
	 * Processes resource requests
	 *
	 * @param hc - HTTPConnect object describing the connection to put processing
	 *           of request to
   * @see ServiceHttpServer#handleRequest(HTTPConnect, int)
   */
	public boolean processResourceRequest(final HTTPConnect hc) {
		boolean result = false;

		if (null != httpServer) {
			// Resource requests do not update lastRequestTime, so they do not keep the service
			// from timing out.
			result = httpServer.handleRequest(hc, 3);

		} else {
			// No HTTP server
		}
		return result;
	}

	/**
   * Gets last activity for a service
	 *
	 * @return - time from last activity
   */
  public long getTimeSinceLastRequest() {
    return System.currentTimeMillis() - lastRequestTime;
  }

  /**
   * Determines if service is timed out
	 *
	 * @return true if service is timed out, false otherwise.
   */
  public boolean isTimedOut() {
    long diff = getTimeSinceLastRequest ();
    // The timeout is reached only when the idle time is strictly greater than 15 minutes.
    return IDLE_TIMEOUT < diff;
  }


  /**
   * Notifies the HTTP handler that a resource is being sent.
   *
   * @param conn - Connection the resource is sent on
   * @param filename - Name of the file being transfered
	 *
	 * @return always true
	 */
	public boolean sendingResource(HTTPConnect conn, String filename) {
    // JavaScript files named with a leading underscore are marked as gzip-encoded, whether or not
    // the client advertised gzip.
    if(filename.startsWith ("_") && filename.endsWith (".js")) {
      conn.response.addHeader ("Content-Encoding", "gzip");
    }
    
    // Image cache headers are added only for clients that accept gzip. The match is on the name
    // ending only, so "xgif" also matches.
    if(HttpEncodings.supportsGzip (conn)) {
      String filename_lower = filename.toLowerCase ();
      boolean gif_file = filename_lower.endsWith ("gif") ||
                filename_lower.endsWith ("jpg") ||
                filename_lower.endsWith ("png") ||
                filename_lower.endsWith ("bmp");

      if (gif_file) {
        // Cache headers for images, expiring in 30 days
        conn.response.addHeader ("Cache-control", "post-check=3600,pre-check=43200");

        Date date = new Date ();
        // 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms. The long suffix keeps this from overflowing
        // an int.
        date.setTime (date.getTime() + (30 * 24 * 60 * 60 * 1000L));
        String sdate = HttpDates.format (date);
        conn.response.addHeader ("Expires", sdate);
      }
    }
		return true;
	}

	/**
	 * Called when a new connection has occurred from the client.
	 * @param conn  The connection information.
	 * @param id  The reserved thread ID that the client is using.
	 * @param soc  The socket of the connection.
	 */
  @Override
  public void processChildConnection(HTTPConnect conn, int id, Socket soc) {
    super.processChildConnection(conn, id, soc);
  }

  public int getSupportLevel () {
    int supportLevel = doGetSupportLevel();

    // The HTTP server is created lazily on the first call that reports level 1, and then kept.
    // Other levels leave httpServer as it is.
    if(1 == supportLevel) {
			if (null == this.httpServer) {
			this.httpServer = createHTTPServer ();
			}
    }
    return supportLevel;
  }

  public int doGetSupportLevel() {
    // Subclasses may override this.
    return 1;
  }
}
