/*
 * Live-panel extension of the jukebox, enabled only when the EnableLiveJukebox debug property is
 * true. Startup and opening both load the zone configuration from XML state, passing this object
 * as the ConfigurationHolder, and initialize the shared KJBLiveServer when it is not yet started.
 * Opening also builds a KJBLiveClient wired to the server's output callback; closing saves the
 * configuration, unhooks the callbacks and returns the client-server data string held here. The
 * cookie and server data accessors throw IllegalStateException.
 */
package qnext.external.services.jukebox;

import java.util.Hashtable;

import javax.swing.JComponent;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.base.LiveExtensionBase;
import qnext.external.services.common.state.ConfigurationHolder;
import qnext.external.services.common.state.ConfigurationParams;
import qnext.external.services.common.state.StateHandlerBase;
import qnext.external.services.common.state.XmlStateHandler;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.JukeboxInitializer;
import qnext.external.services.jukebox.common.JukeboxModule;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.jukebox.live.KJBLiveClient;
import qnext.external.services.jukebox.live.KJBLiveServer;
import qnext.external.services.jukebox.live.KJBLiveZoneConfiguration;

public class KJBLive extends LiveExtensionBase implements ConfigurationHolder
{
	/**
	 * Read once when the class loads, false by default, so changing the property later has no
	 * effect.
	 */
	private static final boolean liveJukeboxEnabled = Debug.getBooleanProperty("EnableLiveJukebox", false);
	
	/**
	 * Set at startup or open, returned by closeLivePlugin; the public accessors are synchronized.
	 */
	private String clientServerData = null;
	
	private KJBZoneConfiguration zoneConfiguration;

	private KJBLiveServer liveManager;

	private KJBLiveClient liveBrowser;

	public KJBLive()
	{
		super();
	}    
	
    public ExtensionConstants getConstant()
    {
        return JukeboxModule.getInstance();
    }    
    
    protected boolean isEnabled() 
    {
    	return liveJukeboxEnabled;
    }

    protected synchronized void initializeLivePlugin(JComponent container, String clientServerData) throws Throwable
    {
		JukeboxInitializer.init();
 		this.clientServerData = clientServerData;
 		
 		// The handler loads everything and its client state becomes the zone configuration, which
 		// may be null.
 		XmlStateHandler stateHandler = new XmlStateHandler(this, getServerConfigParams());
 		stateHandler.loadAll();
 		zoneConfiguration = (KJBZoneConfiguration) stateHandler.getClientState();
 		liveManager =  KJBLiveServer.getInstance();
 		// The server is a shared instance and is initialized only once, so a zone configuration
 		// loaded afterwards does not reach it here.
 		if (false == liveManager.isStarted())
 		{
 	 		liveManager.initialize(api, zoneConfiguration, this);
 		}
 		
		liveBrowser = new KJBLiveClient(this);
		// The browser sends to the server's output callback; closeLivePlugin clears that link
		// before destroying the browser.
		liveBrowser.setDownstreamCallback( liveManager.getOutputCallback() );
 		liveBrowser.init(api, container);
    }
	
	public void setZoneConfiguration(KJBZoneConfiguration config)
	{
		zoneConfiguration = config;
	}
	
	public KJBZoneConfiguration getZoneConfiguration()
	{
		return zoneConfiguration;
	}

    protected String closeLivePlugin() throws Throwable
    {

		if (null != zoneConfiguration)
		{
			// Saving happens only while a configuration is held, so a close with none loaded
			// writes nothing.
			StateHandlerBase stateHandler = new XmlStateHandler(this, getServerConfigParams());
			stateHandler.setClientState(zoneConfiguration);
			stateHandler.saveAll();
		}

		// The server's client listener is cleared even when no browser was built.
		KJBLiveServer.getInstance().setClientListener(null);
		if (null != liveBrowser)
		{
			liveBrowser.setDownstreamCallback(null);
			liveBrowser.destroy();
		}
		
		liveManager.closeConfigWindow();
    	
        return clientServerData;
    }

    protected boolean toInitOnStartup(String clientServerData) 
    {
 		JukeboxInitializer.init();
 		this.clientServerData = clientServerData;
 		
 		XmlStateHandler stateHandler = new XmlStateHandler(this, getServerConfigParams());
 		stateHandler.loadAll();
 		zoneConfiguration = (KJBZoneConfiguration) stateHandler.getClientState();
 		if (null != zoneConfiguration)
 		{
 			liveManager = KJBLiveServer.getInstance();
 			if (false == liveManager.isStarted())
 			{
 	 			liveManager.initialize(api, zoneConfiguration, this);
 			}
 		}
       
        // Returns false after loading, whether or not the server was started.
        return false;
    }

    public boolean getSearchEnabled()
    {
        return true;
    }

    public void setNewSearchCriteria(Hashtable criteria)
    {
		// Ignored before initialization, with no table, or when the "search" entry is missing or
		// empty; a table with "search" set to "jazz" sends "jazz" to the browser.
		if ( (true == isPluginInitialized()) 
				&& (null != criteria) )
		{
			String searchCriteria = (String) criteria.get("search");
			if ( (null != searchCriteria) 
					&& (0 < searchCriteria.length()) )
			{
				liveBrowser.sendCommand(searchCriteria);
			}
		}
	}

	public synchronized void setClientServerData(String clientServerData)
	{
		this.clientServerData = clientServerData;
	}

	public synchronized String getClientServerData()
	{
 		return clientServerData;
	}

	public void setCookieData(String cookieData)
	{
		throw new IllegalStateException();
	}

	public String getCookieData()
	{
		throw new IllegalStateException();
	}
	
	public void setServerData(String serverData)
	{
		throw new IllegalStateException();
	}

	public String getServerData()
	{
		throw new IllegalStateException();
	}

	protected ConfigurationParams getServerConfigParams()
	{
		return new ConfigurationParams(KJBLiveZoneConfiguration.class, "LiveJBConfiguration");		
	}

}
