/*
 * Server side of the live jukebox, kept as a single instance. initialize creates the search
 * service and song updater. buildNetwork then starts a JukeboxSession, feeds it from a resettable
 * media library built from the zone configuration, and builds and launches a ZoneSendFactory over
 * the session's node set. Messages reaching CallbackHolder are forwarded to the client listener
 * that KJBLiveClient installs, and the graph's consumer is kept as serverCallback. The
 * configuration window is built once and reused, and its cancel callback resets the media library
 * with the chosen folders.
 */
package qnext.external.services.jukebox.live;

import java.util.List;

import javax.swing.JFrame;

import qnext.external.services.common.data.interf.Consumer;
import qnext.external.services.common.data.interf.ConsumerHolder;
import qnext.external.services.common.gui.wizard.basic.ConfigWizardBase;
import qnext.external.services.common.gui.wizard.panels.ConfigWindow;
import qnext.external.services.common.gui.wizard.tree.PanelNode;
import qnext.external.services.common.gui.wizard.tree.PanelTree;
import qnext.external.services.common.network.search.MethodFactory;
import qnext.external.services.common.network.search.SearchService;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.KJBLive;
import qnext.external.services.jukebox.client2.JukeboxSession;
import qnext.external.services.jukebox.client2.ResourceGate;
import qnext.external.services.jukebox.client2.TreeNodeLoader;
import qnext.external.services.jukebox.client2.ZoneSendFactory;
import qnext.external.services.jukebox.common.debug.MediaLibrary2;
import qnext.external.services.jukebox.common.debug.ResettableMediaLibrary;
import qnext.external.services.jukebox.common.JukeboxModule;
import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.jukebox.configurator.ui.izone.live.JukeboxLiveController;
import qnext.external.services.jukebox.configurator.settings.LiveSkin;
import qnext.external.services.jukebox.live.songlist.SongListUpdater;
import qnext.external.services.jukebox.live.songlist.SongUpdater;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.framework.component.ClientSession;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.ServiceRegistry;
import qnext.services.api.LiveExtensionAPI;
import qnext.services.api.SkinAPI;

public class KJBLiveServer implements ResourceGate
{
	private ResettableMediaLibrary session;
	private JukeboxSession networkGraph;
	private Consumer serverCallback;
	private CallbackHolder callbackHolder = new CallbackHolder(); 
	private ClientSession clientSession;
	private LiveExtensionAPI liveApi;
	/**
	 * Created on the first getInstance call and not replaced afterwards.
	 */
	private static KJBLiveServer instance;
	/**
	 * Set only when initialize builds the network successfully.
	 */
	private boolean started;
	private ConfigWindow configWindow;
	private SongUpdater clientInterface;
	private SearchService networkNode;
	/**
	 * 4 * 60 * 60 * 1000 = 14,400,000 ms, which is four hours. It is used when no zone
	 * configuration exists and for every library reset.
	 */
	private static final long defaultRefreshInterval = 4 * 60 * 60 * 1000;
	/**
	 * Set by KJBLiveClient's callback holder; messages are forwarded only once it is set.
	 */
	private Consumer clientListener;

	private KJBLiveServer ()
	{
	}
	
	public static synchronized KJBLiveServer getInstance()
	{
		if ( null == instance)
		{
			instance = new KJBLiveServer();
		}

		return instance;
	}

	/**
	 * Can be called only until a build succeeds. After a failure, started stays false and initialize
	 * can run again.
	 */
	public boolean initialize( LiveExtensionAPI p_api, KJBZoneConfiguration config, KJBLive live)
	{
		// Once started, a second call is refused with IllegalStateException.
		if ( true == started)
		{
			throw new IllegalStateException( "KJBLiveServer is already inited and started");
		}
		liveApi = p_api;

		// The search service and updater are created before the network and stay set even if the
		// build fails, so the getters below then return them.
		networkNode = MethodFactory.create( p_api.getClientThreadID());
		clientInterface = new SongListUpdater( networkNode);
		
		boolean status = buildNetwork( live);
		if ( false == status)
		{
			Debug.log( "Could not build network graph in "+getClass().getName());
		}
		else
		{
			started = true;
		}

		return status;
	}
	
	public boolean isStarted()
	{
		return started;
	}

	
	private boolean buildNetwork( KJBLive live)
	{
		// The session is initialized before prepareSession asks it for the callback runner, and
		// initNodeSet runs only after the data source has been set.
		networkGraph = new JukeboxSession();
		networkGraph.initialize( liveApi, live.getZoneConfiguration(), this);

		prepareSession( live);
		networkGraph.initNodeSet();

		SendNodeSet sendChannel = networkGraph.getNodeSet();

		try
		{
			clientSession = new ZoneSendFactory( callbackHolder.getClass());
		}
		catch ( Exception ex)
		{
			ex.printStackTrace();
		}
		clientSession.setNetwork( sendChannel);
		
		// The holder, the node set and this server are registered before build, so the graph's
		// components can look them up.
		ServiceRegistry serviceRegistry = clientSession.getRegistry();
		serviceRegistry.register( callbackHolder);
		serviceRegistry.register( sendChannel);
		serviceRegistry.register( this);

		// Launch runs only after build returns READY, and the result is true only when launch
		// returns RUNNING.
		State connectStatus = clientSession.build();
		boolean status = ( State.READY == connectStatus);
		if ( true == status)
		{
			State activateStatus = clientSession.launch();
			status = ( State.RUNNING == activateStatus);
		}

		return status;
	}

	private void prepareSession( KJBLive live)
	{
		KJBZoneConfiguration config = live.getZoneConfiguration();
		// Without a zone configuration, the library starts with no playlist id, no folders and the
		// default interval.
		Object playlistID = null;
		List mediaLibraryDirs = null;
		long intervalInMS = defaultRefreshInterval;
		if ( null != config)
		{
			playlistID = config.getPlaylistId();
			mediaLibraryDirs = config.getPlaylists();
			// With a configuration, its client/server settings supply the scan interval.
			intervalInMS = config.getClientServerConfig().getMediaScanInterval();
		}
		JukeboxSession.RefreshCallback callbackRunner = networkGraph.getCallbackRunner();
		// The library is created with the session's callback runner and the account path.
		session = new ResettableMediaLibrary( callbackRunner, liveApi.getAccountPath());
		session.initialize( playlistID, mediaLibraryDirs, intervalInMS);

		// The session is given the library that is current at this point; startRefresh points it
		// at a new one after a reset.
		networkGraph.setDataSource( getSessionData());
	}

	public MediaLibrary2 getSessionData()
	{
		// Returns the library the resettable wrapper currently holds, which changes after a reset.
		return session.getCurrent();
	}

	public SearchService getNetworkNode()
	{
		// Set in initialize, so a call made before initialize throws.
		if ( null == networkNode)
		{
			throw new IllegalStateException( "KJBLiveServer is still not inited ( init() has not been called. )");
		}
		return networkNode;
	}

	public SongUpdater getClientInterface()
	{
		if ( null == clientInterface)
		{
			throw new IllegalStateException( "KJBLiveServer is still not inited ( init() has not been called. )");
		}
		return clientInterface;
	}
	
    public void stop()
    {
    	// Sync stops before the library shuts down and the session is released. Any exception ends
    	// the sequence, skips the remaining steps and is logged as a warning.
    	try
		{
			networkGraph.stopSync();

			session.shutdown( true);
			networkGraph.release();
			TreeNodeLoader.clearTree( liveApi);
		}
		catch ( Exception ex)
		{
			Debug.logException( ex, Debug.ErrorLevel.WARNING);
		}

    }

	public boolean canFreeResources()
	{
		// Returns false in every case.
		return false;
	}
	
	public void setClientListener( Consumer listener)
	{
		clientListener = listener;
	}

	/**
	 * The consumer the client side feeds; it forwards to clientListener.
	 */
	public Consumer getClientCallback()
	{
		return callbackHolder.getConsumer();
	}

	public Consumer getOutputCallback()
	{
		// Null until CallbackHolder.setConsumer is called.
		return serverCallback;
	}

	/**
	 * Closes the configuration window so that a later show creates it again.
	 */
	public void closeConfigWindow()
	{
		if ( null != configWindow)
		{
			configWindow.close();
			configWindow = null;
		}
	}

	/**
	 * @param live
	 * @param api
	 */
	public void show (KJBLive live, SkinAPI api)
	{
		// Same as showConfigWindow with no folder paths.
		showConfigWindow( live, api, null);
	}

    /**
	 * @param live
	 * @param api
	 * @param paths 
	 */
	public void showConfigWindow( KJBLive live, SkinAPI api, String[] paths)
	{		
    	// A window already exists: any given paths replace the folder names in the controller kept
    	// as the folder model, and the window is shown and raised instead of being built again.
    	if ( null != configWindow)
    	{
			if ( null != paths)
			{
				// Requires the zone configuration to be a KJBLiveZoneConfiguration whose folder
				// model is a JukeboxLiveController, which applyTo stores on the first show.
				JukeboxLiveController folderController = (JukeboxLiveController) ((KJBLiveZoneConfiguration) live.getZoneConfiguration()).getFolderConfig().getModel();
				folderController.setFolderNames( paths);
			}
			// window already created then just bring to front
			configWindow.getContent().getWindow().setVisible(true);
			configWindow.getContent().getWindow().toFront();
    		return;
    	}

        KJBLiveZoneConfiguration config = (KJBLiveZoneConfiguration) live.getZoneConfiguration();
        if ( null == config)
        {
            // A missing configuration is created with a fresh encryption key and stored on the
            // plugin before it is used.
            config = new KJBLiveZoneConfiguration();
    		KJBZoneConfiguration.initEncryptionKey( config);
        	live.setZoneConfiguration( config);
        }
    	// Final copy for use inside the callbacks below.
    	final KJBLiveZoneConfiguration p_config = config;

    	final JukeboxLiveController controller = new JukeboxLiveController( api);
		// Binds the configuration into the controller and records the controller as the folder
		// model.
		config.applyTo( controller);

		// Wrap the controller in a wizard panel tree.
    	PanelNode treeRoot = PanelNode.create();
    	PanelNode controllerNode = new PanelNode( controller);
    	treeRoot.add( controllerNode);
    	PanelTree configTree = new PanelTree( treeRoot);

    	JFrame mainFrame = api.getSkinFrame(1).getFrame();
    	configWindow = new ConfigWindow( api, mainFrame, null, false, true);
		configWindow.setup();
    	ConfigWizardBase wizard = new ConfigWizardBase ( configWindow, null, configTree, config, 2, api, JukeboxModule.getInstance());
    	wizard.initialize();

		// Pass any folders given for the plugin on to the controller.
		if ( null != paths)
		{
			controller.setFolderNames( paths);
		}

		// Show the configuration window.
		configWindow.showWindow();
		configWindow.layoutWindow();

		String title = SkinLocale.getString( api, SkinLocale.fselDialogTitleId);
    	configWindow.setTitle( title);
    	// Switch the panel into live plugin mode.
    	LiveSkin skin = (LiveSkin) controller.getPanel();
		skin.setLivePlugin( true);
		// The page is laid out again, so the window's buttons follow its live state.
		controller.resizeAndRepaint();

        // On load the window only closes, and no settings change.
        controller.whenLoaded( new Runnable()
        {
            public void run()
            {
        		configWindow.close();
            }
        });

        controller.whenCancelled( new Runnable()
        {
        	public void run()
        	{
        		// Closing leaves configWindow set, so a later show brings this window back instead
        		// of building a new one; closeConfigWindow is what clears it.
        		configWindow.close();
        		List paths = controller.getSelectedFolders();
				// The selected folders start a library reset. Its return value goes to the
				// controller, and then the configuration is updated as enabled.
				Object status = startRefresh( paths);
				controller.setMediaLibrary( status); 	              
				p_config.update( true);
        	}
        });
        
        controller.whenDone( new Runnable()
        {
            public void run()
            {
                // Done updates the configuration as disabled.
                p_config.update( false);
            }
        });
	}

	public void showWithSelection( KJBLive live, SkinAPI api, String[] paths)
	{
		showConfigWindow( live, api, paths);
	}
	
	/**
	 * Resets the library with the given folders and the default interval, not the configured one.
	 * The runnable points the network session at whichever library is current when it runs.
	 */
	private Object startRefresh( List folderNames)
	{
		Object returnValue = session.resetLibrary( defaultRefreshInterval, folderNames, new Runnable()
		{
			public void run ()
			{
				MediaLibrary2 actualSession = getSessionData();
				networkGraph.setDataSource( actualSession);
			}
		});
		
		return returnValue;
	}

	/**
	 * Holder registered with the send graph. Its listener forwards every message to
	 * clientListener, and setConsumer stores the graph's consumer as serverCallback.
	 */
	public class CallbackHolder implements ConsumerHolder, Destroyable
	{
		private Consumer listener = new Consumer()
		{
			public void accept(Object msg)
			{
				if ( null != clientListener)
				{
					clientListener.accept( msg);
				}
			}
		};

		/* (non-Javadoc)
		 * @see qnext.external.services.common.data.interf.ConsumerHolder#getConsumer()
		 */
		public Consumer getConsumer()
		{
			return listener;
		}

		/* (non-Javadoc)
		 * @see qnext.external.services.common.data.interf.ConsumerHolder#setConsumer(qnext.external.services.common.data.interf.Consumer)
		 */
		public void setConsumer(Consumer consumers)
		{
			serverCallback = consumers;
		}

		/* (non-Javadoc)
		 * @see qnext.external.services.lib.external.util.dispose.Destroyable#destroy()
		 */
		public void destroy()
		{
			// After disposal the listener is null, so getClientCallback returns null.
			Disposer.dispose( listener);
			listener = null;
		}
	}

}
