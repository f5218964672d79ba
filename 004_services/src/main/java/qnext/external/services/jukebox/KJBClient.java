/*
 * Client side of the jukebox service, fitting jukebox pieces into the shared ServiceClient flow.
 * initializeClient runs the jukebox setup, then the base initialization, then a version check
 * against the peer descriptor, showing a message when that check fails. Configuration is loaded
 * through two ConfigurationParams pairs, and initConfiguration makes sure a cookie object exists
 * afterwards. Search text goes to the JukeboxClient registered for this peer.
 */
package qnext.external.services.jukebox;

import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.base.ServiceClient;
import qnext.external.services.common.data.VersionChecker;
import qnext.external.services.common.state.ConfigurationParams;
import qnext.external.services.jukebox.client.JukeboxClient;
import qnext.external.services.jukebox.client.data.KJBClientCookie;
import qnext.external.services.jukebox.common.JukeboxInitializer;
import qnext.external.services.jukebox.common.JukeboxModule;
import qnext.external.services.jukebox.common.MediaLibraryConfig;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.common.debug.MediaLibraryRegistry;
import qnext.external.services.jukebox.common.diagnostics.DebugSetup;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

public class KJBClient extends ServiceClient
{
	public KJBClient()
	{
		super();
	}

	public ExtensionConstants getConstant() 
	{
		return JukeboxModule.getInstance();
	}

	public KBaseClient newClientObject(CommonAPI api, BroadcastNode broadcastNode, Object descriptor)
	{
		return new JukeboxClient(api, broadcastNode, descriptor);
	}

	public boolean initializeClient(BroadcastNode broadcastNode, JPanel component, PeerServiceDescriptor descriptor)
	{
 	   // Jukebox setup runs before the base initialization; the base result is returned unchanged
 	   // even when the later version check fails.
 	   DebugSetup.init();
	   JukeboxInitializer.init();
	   boolean isInitialized = super.initializeClient(broadcastNode, component, descriptor);
	   
	   checkVersionCompatibility();
	   if (true == MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) 
	   {
		   MediaLibraryRegistry.initFromSkin(api.skin);
	   }
	   return isInitialized;
	}

	@Override
	protected void performSearch(String criteria) 
	{
		// The cast expects the manager to hold a JukeboxClient for this peer, the type
		// newClientObject creates.
		JukeboxClient client = (JukeboxClient) clientManager.getClientById(this.peerId);
		client.applyFilter(criteria);
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.base.ServiceClient#initConfiguration()
	 */
	@Override
	protected void initConfiguration() {
		super.initConfiguration();
		
		// A missing cookie state is replaced with a fresh KJBClientCookie, so the cookie state is
		// not null once this method returns.
		if (null == (KJBClientCookie)config.getCookieState())
		{
			KJBClientCookie cookie = new KJBClientCookie();
			config.setCookieState(cookie);
		}
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.base.ServiceClient#getClientServerConfigParams()
	 */
	@Override
	protected ConfigurationParams getClientServerConfigParams() {
		// The key "JBConfiguration" is the same one KJBConfiguration and KJBService use for the
		// client-server state.
		return new ConfigurationParams(KJBClientServerZoneConfiguration.class, "JBConfiguration");		
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.base.ServiceClient#getCookieConfigParams()
	 */
	@Override
	protected ConfigurationParams getCookieConfigParams() {
		return new ConfigurationParams(KJBClientCookie.class, "JBCookie");
		}

	protected void checkVersionCompatibility() 
	{
		final int[][] VERSION_CHECK_TABLE = {
			{0,0,0,0}
			, {2,1,0,20} 
			, {2,1,0,21}
			};

		
		// The table goes as is to VersionChecker, which judges this module's version against the
		// version the peer descriptor reports.
		VersionChecker checker = new VersionChecker(VERSION_CHECK_TABLE);
		final boolean isResult = checker.check(getVersion(), descriptor.getClientVersion());
		if (false == isResult)
		{
			// On failure the text is string 2 of the module constants, shown over the frame that
			// holds this client's component.
			String sessionMessage = JukeboxModule.getInstance().getString(2);
			SkinFrame skinFrame = SkinWindow.getSkinFrame(component);
			checker.showMessage(api.skin, skinFrame.getFrame(), sessionMessage);
		}
		
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.base.ServiceClient#saveConfiguration()
	 */
	public void saveConfiguration()
	{
		super.saveConfiguration();
	}
}
