/*
 * Configuration side of the jukebox service, used in the new-zone wizard and when editing a zone's
 * shared content. Each entry point (initializeConfiguration, showWizardConfiguration,
 * initializeContentShare) first calls prepareEnvironment to set up registries and module state.
 * initConfiguration keeps storedConfiguration, a KJBZoneConfiguration, paired with its
 * KJBClientServerZoneConfiguration: it creates both when either is missing, otherwise links the
 * loaded client-server part into the zone object. Panels are filled from that object through
 * applyTo, and onSaveConfiguration writes the user's selection back into it.
 */
package qnext.external.services.jukebox;

import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceSlider;
import com.qnext.skin.Wizard;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.base.AbstractConfigurationService;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinBase;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.wizard.tree.PanelNode;
import qnext.external.services.common.state.ConfigurationParams;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;
import qnext.external.services.jukebox.common.JukeboxInitializer;
import qnext.external.services.jukebox.common.JukeboxModule;
import qnext.external.services.jukebox.common.MediaLibraryConfig;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.common.debug.MediaLibraryRegistry;
import qnext.external.services.jukebox.common.diagnostics.DebugSetup;
import qnext.external.services.jukebox.common.library.NodeRegistry;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.jukebox.configurator.folders.JukeboxFolderSelector;
import qnext.external.services.jukebox.configurator.izone.view.ClientServerZoneView;
import qnext.external.services.jukebox.configurator.settings.FolderSelectionSkin;
import qnext.wizard.newzone.CreateWizard;

public class KJBConfiguration extends AbstractConfigurationService
{
	/**
	 * Browser panel built by initConfigurationPanel; destroyConfigurationPanel destroys it and
	 * sets it to null, so a second destroy does nothing.
	 */
	private JukeboxBrowserPanel folderView;
	
	/**
	 * Content-share view, set only between doInitializeContentShare (when a content panel exists)
	 * and doCloseContentShare; onSaveConfiguration reads it.
	 */
	private ClientServerZoneView contentSharePanel;
	
	/* (non-Javadoc)
	 * @see qnext.external.services.common.base.AbstractConfigurationService#createPanelTree(javax.swing.tree.DefaultMutableTreeNode)
	 */
	protected void createPanelTree(DefaultMutableTreeNode parent)
	{
		// Relies on storedConfiguration already holding a KJBZoneConfiguration, which
		// initConfiguration ensures.
		JukeboxFolderSelector selectionPanel = new JukeboxFolderSelector(api.skin);
		KJBZoneConfiguration config = (KJBZoneConfiguration) storedConfiguration;
		config.applyTo(selectionPanel);
		PanelNode selectionNode = new PanelNode(selectionPanel);
		parent.add(selectionNode);
	}
   
    /* (non-Javadoc)
	 * @see qnext.external.services.common.base.AbstractConfigurationService#destroyConfigurationPanel()
	 */
	protected void destroyConfigurationPanel()
    {
    	if (null != folderView)
    	{
    		folderView.destroy();
    		folderView = null;
    	}
    }

	/* (non-Javadoc)
	 * @see qnext.external.services.common.base.AbstractConfigurationService#initConfigurationPanel(javax.swing.JPanel)
	 */
	protected boolean initConfigurationPanel(JPanel configurationPanel)
    {
		 folderView = new JukeboxBrowserPanel();
		 folderView.setStyle(2);

		 SkinContext panelContext = folderView.getSkinContext();
		 panelContext.setSkin(api.skin);
		 panelContext.setPanel(configurationPanel);
		 folderView.initLayout();
		 // With no tree model, the slider at its minimum and loading switched off, the panel shows
		 // as an empty, idle browser.
		 folderView.getTree().setModel(null);
		 
		 InstanceSlider slider = folderView.getVolumeSlider();
		 slider.setValue(slider.getMinimum());
		 folderView.setLoading(false);
		 return true;
    }

	public boolean initializeConfiguration(JPanel component, String skinKey, String parameters)
	{
		prepareEnvironment();
		// The zone's data may be new (a new zone's, from the wizard): its state is loaded afresh
		// from it, so Save does not write back what an earlier load held.
		configurationManager = null;
		initConfiguration();
		return super.initializeConfiguration(component, skinKey, parameters);
	}

	protected void initConfiguration()
	{
		super.initConfiguration();

		// Both halves are read from the manager; if either is missing, both are replaced together
		// so the pair always comes from one KJBZoneConfiguration.
		storedConfiguration = (GuiConfiguration)configurationManager.getServerState();
		KJBClientServerZoneConfiguration clientServerConfig = (KJBClientServerZoneConfiguration) configurationManager.getClientState();
		if ((null == storedConfiguration) || (null == clientServerConfig))
		{
			KJBZoneConfiguration config = new KJBZoneConfiguration();
			// The new configuration gets its key before it is stored in the manager.
			KJBZoneConfiguration.initEncryptionKey(config);

			storedConfiguration = (GuiConfiguration) config;
			clientServerConfig = config.getClientServerConfig();

			// Writing the new pair back means updateStore and later reads work on these same
			// objects.
			configurationManager.setServerState(storedConfiguration);
			configurationManager.setClientState(clientServerConfig);
		}
		else
		{
			KJBZoneConfiguration config = (KJBZoneConfiguration)storedConfiguration;
			// The client-server part is loaded apart from the zone object, so it is linked in here
			// for getClientServerConfig to return.
			config.setClientServerConfig(clientServerConfig);
		}
	}

	
	@Override
	protected void updateStore() 
	{
		// Both states come from the one zone object, the client half through
		// getClientServerConfig, which keeps them in step.
		KJBZoneConfiguration config = (KJBZoneConfiguration) storedConfiguration;
		configurationManager.setServerState(config);
		configurationManager.setClientState(config.getClientServerConfig());
	}
	
 	public boolean showWizardConfiguration(Wizard wizard, CreateWizard window)
 	{
 		prepareEnvironment();
 		return super.showWizardConfiguration(wizard, window);
 	}


	private void prepareEnvironment()
	{
		// The NodeRegistry is built only for what its constructor does; the instance is not kept.
		new NodeRegistry();
		if (true == MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) 
    	{
			MediaLibraryRegistry.initFromSkin(api.skin);
		}
		// The library directory is set to the account path on every call, whatever the debug flag
		// holds.
		MediaLibraryRegistry.setParentDirectory(api.getAccountPath());
		JukeboxInitializer.init();
 	   DebugSetup.init();
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.base.AbstractConfigurationService#getClientServerConfigParams()
	 */
	protected ConfigurationParams getClientServerConfigParams()
	{
		return new ConfigurationParams(KJBClientServerZoneConfiguration.class, "JBConfiguration");		
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.base.AbstractConfigurationService#getServerConfigParams()
	 */
	protected ConfigurationParams getServerConfigParams()
	{
		return new ConfigurationParams(KJBZoneConfiguration.class, "JBConfiguration");
	}

	public ExtensionConstants getConstant()
	{
		return JukeboxModule.getInstance();
	}   

	/* (non-Javadoc)
	 * @see qnext.external.services.common.base.AbstractConfigurationService#initializeContentShare(com.qnext.skin.InstancePanel)
	 */
	public void initializeContentShare(InstancePanel panel) 
	{
		prepareEnvironment();
		DebugSetup.init();
		super.initializeContentShare(panel);
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.base.AbstractConfigurationService#doInitializeContentShare()
	 */
	protected void doInitializeContentShare()
	{
		// Without a content panel nothing is built; contentSharePanel stays null, so close and
		// save then do nothing.
		if (null != contentPanel)
		{
			SkinBase extension = FolderSelectionSkin.getInstance();
			// load the folder selection skin if it is not registered yet
			if (false == api.skin.getUtility().frameExists(extension.getBaseKey()))
			{
				// Example: with base path B and key prefix P the file loaded is B/Pxml, since
				// "xml" is appended with no separator added here.
				final String basePath = getConstant().getBasePath();
				String skinPath = extension.getKeyPrefix();
				final String path = basePath + '/' + skinPath + "xml";
				// A null result aborts with IllegalStateException naming the path, so the view
				// below is never built without its skin.
				if (null == api.skin.loadSkinExtension(this, path, basePath))
				{
					throw new IllegalStateException("Cannot load skin: " + path);
				}
			}

			contentSharePanel = new ClientServerZoneView(api.skin);
			contentSharePanel.attachPanel(contentPanel);
			KJBZoneConfiguration config = (KJBZoneConfiguration) storedConfiguration;
			config.applyTo(contentSharePanel);
		}
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.base.AbstractConfigurationService#doCloseContentShare(boolean)
	 */
	protected void doCloseContentShare(boolean save)
	{
		if (null != contentSharePanel)
		{
			// On cancel the view first drops its changes; either way it is destroyed and the field
			// cleared.
			if (false == save)
			{
	    		contentSharePanel.onCancel();
			}
			contentSharePanel.destroy();
			contentSharePanel = null;
		}
	}
	
	public void onSaveConfiguration()
	{
		if (null != contentSharePanel)
		{
			// An empty view marks content share disabled and nothing is written; otherwise the
			// selection goes into the zone object and both halves are flagged with update(true).
			contentShareDisabled = contentSharePanel.hasNoItems();
			if (false == contentShareDisabled)
			{
				contentSharePanel.applySelection();
				storedConfiguration.update(true);
				KJBClientServerZoneConfiguration config = ((KJBZoneConfiguration) storedConfiguration).getClientServerConfig();
				config.update(true);
			}
		}
	}

}
