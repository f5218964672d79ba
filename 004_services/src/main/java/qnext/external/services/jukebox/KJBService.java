/*
 * Server side of a jukebox zone: it loads the zone configuration, builds a JukeboxSession and,
 * when the zone shares playlists, a MediaLibraryManager whose current library feeds the session,
 * the search text and the HTTP handler. It passes itself to the session as the ResourceGate, and
 * after each removed thread checks whether the session's resources can be freed. closeService
 * stops sync, closes the library and releases the session before the base close runs;
 * deleteService deletes the library before the base delete.
 */
package qnext.external.services.jukebox;

import java.util.List;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.base.AbstractServerService;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.common.http.ServiceHttpServer;
import qnext.external.services.common.state.ConfigurationParams;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.JukeboxInitializer;
import qnext.external.services.jukebox.common.JukeboxModule;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.common.debug.MediaLibrary;
import qnext.external.services.jukebox.common.debug.MediaLibraryManager;
import qnext.external.services.jukebox.common.debug.MediaLibraryRegistry;
import qnext.external.services.jukebox.common.diagnostics.DebugSetup;
import qnext.external.services.jukebox.common.library.NodeRegistry;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.jukebox.query.JukeboxHandler;
import qnext.external.services.jukebox.client2.JukeboxClient;
import qnext.external.services.jukebox.client2.JukeboxSession;
import qnext.external.services.jukebox.client2.ResourceGate;
import qnext.external.services.jukebox.client2.TreeNodeLoader;
import qnext.external.services.jukebox.browse.JukeboxCommandDispatcher;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

public class KJBService extends AbstractServerService implements ResourceGate {

	/**
	 * Null when the zone has no configuration or shares no playlists; each method that uses it
	 * checks for null first.
	 */
	private MediaLibraryManager mediaLibrary;

	/**
	 * Created on every initializeService, even when there is no zone configuration.
	 */
	private JukeboxSession jukeboxEngine;

	public KJBService() {
		super();
	}

	public ExtensionConstants getConstant() {
		return JukeboxModule.getInstance();
	}

	public KBaseClient newClientObject(CommonAPI api, BroadcastNode broadcastNode, Object listener) {
		return new JukeboxClient(api, broadcastNode, listener);
	}

	public boolean initializeService(String conversationId, String params)
	{
		DebugSetup.init();
		JukeboxInitializer.init();
		boolean isInitialized = super.initializeService(conversationId, params);

		new NodeRegistry();

		// Server state is null for a zone with no saved configuration; the session is then
		// initialized with null.
		KJBZoneConfiguration config = (KJBZoneConfiguration) getConfigurationManager().getServerState();
		if (null != config)
		{
			// The client-server half is stored apart and is linked into the zone object before the
			// session sees it.
			config.setClientServerConfig((KJBClientServerZoneConfiguration) getConfigurationManager()
					.getClientState());
		}

		jukeboxEngine = new JukeboxSession();
		jukeboxEngine.initialize(api, config, this);

		if (null != config)
		{
			List playlists = config.getPlaylists();
			// An empty playlist list makes the result false and leaves mediaLibrary null.
			if (0 < playlists.size())
			{
				KJBClientServerZoneConfiguration clientServerConfig = config.getClientServerConfig();
				long interval = clientServerConfig.getMediaScanInterval();

				// The library id comes from the configuration, else from the instance data stored
				// under the zone name, else a new id is created and stored there so the next start
				// finds it.
				Object id = config.getPlaylistId();
				if (null == id) {
					String zoneName = api.getZoneName();
					id = api.getInstanceData(zoneName);
					if (null == id) {

						final String msg = "Could not find the previosly saved mediaLibraryID for this JB zone : "
								+ zoneName + " so new ID will be created again";
						Debug.printMessage(msg, Debug.ErrorLevel.INFO, false);

						id = MediaLibraryRegistry.createId(true);
						api.setInstanceData(zoneName, (String) id, false);
					}
				}

				// create media library
				JukeboxSession.RefreshCallback callback = jukeboxEngine.getCallbackRunner();
				mediaLibrary = new MediaLibraryManager(callback, api.getAccountPath());
				mediaLibrary.initialize(id, playlists, interval);

				// From here the session reads from the manager's current library.
				jukeboxEngine.setDataSource(mediaLibrary.getCurrent());
			}
			else
			{
				Debug.log("Nothing shared in this JB Server, no media library is created!!!");
				isInitialized = false;
			}
		}

		return isInitialized;
	}

	public JukeboxCommandDispatcher getStaticConnection() {
		return jukeboxEngine.getCommandDispatcher();
	}

	public void deleteService()
	{
		// A zone without folders has no library to delete.
		if (null != mediaLibrary) {
			mediaLibrary.delete();
		}
		super.deleteService();
	}

	public void closeService()
	{
		try {
			// Any exception is logged as a warning and skips the remaining steps, while the
			// finally block still runs the base close.
			jukeboxEngine.stopSync();

			if (null != mediaLibrary) {
				mediaLibrary.close();
			}
			jukeboxEngine.release();
			TreeNodeLoader.clearCache(api);
		} catch (Exception e) {
			Debug.logException(e, Debug.ErrorLevel.WARNING);
			return;
		} finally {
			super.closeService();
		}
	}

	public boolean canFreeResources() {
		// All checks run holding the session's lock object; resources are freeable only if node
		// set and dispatcher exist, no handler thread is active, the timeout has passed and any
		// zone sync is idle.
		synchronized (jukeboxEngine.getLock()) {
			SendNodeSet nodeSet = jukeboxEngine.getNodeSet();
			JukeboxCommandDispatcher dispatch = jukeboxEngine.getCommandDispatcher();
			if (null == nodeSet || null == dispatch) {
				return false; // nothing to free
			}

			if (0 != threadManager.getActiveThreadCount() )
			{
				return false;
			}

			if (false == isTimedOut()) {
				return false; // under the timeout value
			}

			TreeNodeLoader zoneSync = jukeboxEngine.getZoneSync();
			if ((null != zoneSync) && (true == zoneSync.isBusy())) {
				return false;
			}
			return true;
		}
	}

	public void freeResources() {
		// Runs after each removed thread; the session frees resources only when every check
		// passes.
		if (canFreeResources()) {
			jukeboxEngine.freeResources();
		}
	}

	public SendNodeSet getSendNodeSet() {
		jukeboxEngine.initNodeSet();
		return jukeboxEngine.getNodeSet();
	}

	public void threadRemoved(BroadcastNode broadcastNode, int handlerId) {
		super.threadRemoved(broadcastNode, handlerId);
		freeResources();
	}

	protected ConfigurationParams getClientServerConfigParams() {
		return new ConfigurationParams(KJBClientServerZoneConfiguration.class, "JBConfiguration");		
	}

	 protected ConfigurationParams getServerConfigParams() {
		return new ConfigurationParams(KJBZoneConfiguration.class, "JBConfiguration");		
	}

	/*
	 * (non-Javadoc)
	 * @see qnext.external.services.common.base.AbstractServerService#getContentSearchData()
	 */
	public String getContentSearchData()
	{
		StringBuffer searchText = new StringBuffer();
		// A zone without a library, or an empty library, gives empty text.
		MediaLibrary library = (null == mediaLibrary) ? null : mediaLibrary.getCurrent();
		if (null != library)
		{
			library.appendDescription(searchText);
		}

		return searchText.toString();
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.base.AbstractServerService#createHTTPServer()
	 */
	protected ServiceHttpServer createHTTPServer()
	{
		MediaLibrary library = (null == mediaLibrary) ? null : mediaLibrary.getCurrent();
		// When the zone has no library the handler is given null.
		return new JukeboxHandler(this, library, api);
	}

	public int doGetSupportLevel()
	{
		return 1;
	}

	public void reloadSharedPlaylists() 
	{
		// Only the session's tree is refreshed; the media library object is left as it is.
		jukeboxEngine.refreshTree();
	}

}
