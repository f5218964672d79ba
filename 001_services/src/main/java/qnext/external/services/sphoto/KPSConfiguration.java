package qnext.external.services.sphoto;

import com.qnext.skin.Wizard;

import java.io.PrintStream;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.base.AbstractConfigurationService;
import qnext.external.services.common.cache.CacheFactory;
import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.config.ConfigurationListener;
import qnext.external.services.common.state.ConfigurationParams;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.common.gui.skin.SkinDefaults;
import qnext.external.services.common.gui.wizard.tree.PanelNode;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.AppConfig;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.view.control.ViewContext;
import qnext.external.services.sphoto.core.PhotoConstants;
import qnext.external.services.sphoto.support.PhotoSetup;
import qnext.external.services.sphoto.base.data.change.AlbumEntry;
import qnext.external.services.sphoto.base.data.change.ChangeSet;
import qnext.external.services.sphoto.support.nodes.types.PhotoInfoRegistry;
import qnext.external.services.sphoto.core.results.photo.PhotoInfo;
import qnext.external.services.sphoto.client.gui.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.base.init.ConstantsInitializer;
import qnext.external.services.sphoto.core.cache.PreviewDataCache;
import qnext.external.services.sphoto.core.image.ImageManager;
import qnext.external.services.sphoto.core.image.PhotoServiceConfig;
import qnext.external.services.sphoto.core.image.album.AlbumItem;
import qnext.external.services.sphoto.ui.loader.image.ImageLoaderThread;
import qnext.external.services.sphoto.watermark.ConfigDataClass;
import qnext.external.services.sphoto.albumshare.PhotoQCastPanel;
import qnext.external.services.sphoto.thumbnail.view.PhotoSkinController;
import qnext.wizard.newzone.CreateWizard;

/**
 * <p>
 * Client configuration component of SPhoto. It loads the configuration and builds
 * the properties and wizard panels of the service.
 */
public class KPSConfiguration extends AbstractConfigurationService implements ConfigurationListener
{

    /**
     * Service constants instance, <code>null</code> if it could not be loaded.
     */
    private final static PhotoConstants constants;

    /**
     * Reflection class instance. Helps to load config for DRM.
     */
    private static Class drmConfigClass = (new ConfigDataClass(null)).getClass();

    /**
     * Reflection class instance. Helps to load config for this configuration component.
     */
    private static Class configClass = (new PhotoServiceConfig(null)).getClass();

    static {
        // Loading the constants may fail; the failure is only logged and constants stays null, so
        // initCache then throws when it reads the cache name.
        PhotoConstants loaded;
        try {
            loaded = PhotoConstants.getInstance();
        } catch (Throwable t) {
            t.printStackTrace();
            loaded = null;
        }
        constants = loaded;
    }

    /**
     * Sender bound to the image cache.
     */
    private SendNodeSet cacheSync;

    /**
     * Image manager used for loading and caching pictures.
     */
    private ImageManager manager;

    /**
     * Thumbnail-preview data cache.
     */
    private PreviewDataCache dataCache;

    /** 
     * State (as int value here) 
     * to synchronize destroy() process with setup one. 
     * When destroyState is 0, it means that destroy() wasn't yet started;
     * when destroyState is 1, it means that destroy() has been started.
     */
    private int destroyState = 0;

    /**
     * Image loader shared by the configuration panels.
     */
    private ImageLoaderThread shareState;

    /**
     * Controller of the content share panel.
     */
    private PhotoSkinController shareController;

    /**
     * Shows wizard configuration menu. Initializes the image manager and the cache
     * before showing the wizard.
     *
     * @param menuTree wizard to show.
     * @param zcParent parent creation wizard.
     * @return always <code>true</code>.
     */
    public boolean showWizardConfiguration(Wizard menuTree,
                                           CreateWizard zcParent) {
        new PhotoInfoRegistry();
        SkinDefaults.initialize(api.skin.getSkin());
        // Reset so a configuration reopened after an earlier destroy can be destroyed again.
        destroyState = 0;

        // The manager must exist before initCache, which reads its context.
        initManager();
        initCache();

        super.showWizardConfiguration(menuTree, zcParent);

        return true;
    }

    /**
     * Overrided. Create own header for default properties panel.
     *
     * @return Properties string for setting title of JDialog parent.
     */
    protected String getTitleProperties() {
        return SkinLocalePhoto.getString(api.skin, SkinLocalePhoto.propertiesDlgTitle);
    }

    /**
     * Overrided. Create own panels for default properties panel
     */
    protected void createPanelTree(DefaultMutableTreeNode n) {
        PhotoQCastPanel pp =
            new PhotoQCastPanel(api.skin);
        pp.setLoader(shareState);
        pp.setBuildGraph(manager);

        ((PhotoServiceConfig)storedConfiguration).getDisplaySettings().addListener(pp);
        ((PhotoServiceConfig)storedConfiguration).getShareConfig().addListener(pp);
        pp.setConfig(storedConfiguration);
        n.add(new PanelNode(pp));
    }

    /**
     * Gets client service constant.
     *
     * @return client service constant.
     */
    public ExtensionConstants getConstant() {
        return PhotoConstants.getInstance();
    }

    /**
     * Shows Photo Service properties window. Initializes cache and calls default properties
     * method to show service properties window.
     *
     * @param frame Service Settings properties parent frame
     */
    public void showProperties(JFrame frame) {

        try {
            SkinDefaults.initialize(api.skin.getSkin());
            // Reset so properties reopened after an earlier destroy can be destroyed again.
            destroyState = 0;
            initManager();
            initCache();
            super.showProperties(frame);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Initializes image and thumbnails cache.
     */
    private void initCache() {

        // Runs once: either object being set means the cache was already built.
        if ((null != cacheSync) || (null != dataCache)) {
            return;
        }

        PhotoSetup.setup();

        if (null == shareState) {
            shareState = new ImageLoaderThread();
        }

        Cache cache =
            CacheFactory.getCache(api, constants.getCacheName());

        // A missing cache is only logged; set-up goes on, but dataCache stays null.
        if (null == cache) {
            ErrorLog.error("Without cache in "
                           + this.getClass().getName());
        }

        (new ConstantsInitializer()).initConstants(cache);
        cacheSync = new SendNodeSet(cache);
        cacheSync.init();

        if (null != cache) {
            dataCache = new PreviewDataCache(cache);
        }

        ViewContext un =
            manager.getContext();

        // The manager's context gets the cache sender and this object as listener, so its changes
        // reach onSaveConfiguration.
        un.setSender(cacheSync);
        un.setListener(this);
    }

    /**
     * Inits configuration for Photo Viewer.
     */
    protected void initConfiguration() {
        super.initConfiguration();

        PhotoServiceConfig conf =
            (PhotoServiceConfig)configurationManager.getServerState();

        // A missing server configuration is replaced with defaults and stored, so later casts of
        // storedConfiguration do not see null.
        if (conf == null) {
            conf = new PhotoServiceConfig();
            configurationManager.setServerState(conf);
        }

        ConfigDataClass photoShareConfigData =
            (ConfigDataClass)
            configurationManager.getClientState();

        if (photoShareConfigData == null) {
            photoShareConfigData =
                new ConfigDataClass(api);
            configurationManager.setClientState(photoShareConfigData);
        }

        // The share settings are held inside the photo configuration, and updateStore writes them
        // back as the separate client-server config.
        conf.setShareConfig(photoShareConfigData);
        storedConfiguration = conf;

        // Only wizard mode pushes the configuration to the manager here; elsewhere updateStore
        // does it.
        if (true == isWizardMode()) {
            manager.getContext().setConfig(conf);
        }
    }

    /**
     * Writes the edited configuration back to the configuration store.
     */
    protected void updateStore() {
        PhotoServiceConfig conf = (PhotoServiceConfig)storedConfiguration;
        configurationManager.setServerState(conf);
        configurationManager.setClientState(conf.getShareConfig());
        manager.getContext().setConfig(conf);
    }

    /**
     * Returns service config parameters for getting server side configuration of the service.
     *
     * @return service config parameters for getting server side configuration.
     */
    protected ConfigurationParams getServerConfigParams() {
        return new ConfigurationParams(configClass, "Configuration");
    }

    /**
     * Returns service config parameters for getting server side DRM configuration of the service.
     *
     * @return service config parameters for getting server side DRM configuration.
     */
    protected ConfigurationParams getClientServerConfigParams() {
        return new ConfigurationParams(drmConfigClass, "DRMConfiguration");
    }

    /**
     * Initializes Photo Service configuration object. Creates the image manager
     * and attaches the configuration panel.
     *
     * @param tab base tabbed panel.
     * @return <code>true</code> communication objects initialized successfully.
     *         <code>false</code> otherwise.
     */
    public boolean initializeConfiguration(JPanel tab, String data,
                                           String serverData)
    {
        try {

            this.serverData = serverData;
            this.data = data;
            this.layoutComponent = tab;

            if (AppConfig.instance != null) {

                if (ErrorLog.isEnabled("LocalizationTrace", true)) {

                    ErrorLog.trace("Photo Config: init Skin "
                            + (SkinLocalePhoto.class == null ? "Failed" : "OK"));
                }
            }

            boolean res = true;
            new PhotoInfoRegistry();


            tab.setOpaque(false);

            res = initManager();
            // The panel is attached even when initManager failed, which then throws and returns
            // false through the catch.
            attachPanel(tab);
            // The zone's data may be new (a new zone's, from the wizard): a state loaded earlier is
            // loaded afresh from it, so Save does not write back what the earlier load held.
            if (null != configurationManager) {
                initCache();
                configurationManager = null;
                initConfiguration();
            }

            if (false == res) {
                ErrorLog.error("Could not start communication module.");
            }

            return res;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Closes configuration, destroys all its resources.
     */
    public void closeConfiguration()
    {
        try {
            destroy();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        super.closeConfiguration();
    }

    /**
     * Destroys all resources. Runs on the event dispatch thread.
     */
    public void destroy()
    {
        // Teardown touches Swing objects, so a call from another thread is re-queued on the event
        // dispatch thread and returns at once.
        if (false == SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    destroy();
                }
            });

            return;
        }

        // First call sets the state to 1 and tears down; a later call returns, so release happens
        // once per setup.
        if (0 == destroyState)
        {
            synchronized (this)
            {
                if (0 == destroyState) {
                    destroyState = 1;
                }
            }
        }
        else if (1 == destroyState)
        {
            return;
        }

        // Only outside wizard mode is the manager released here.
        if (false == wizardMode) {
            manager.release();
        }

        Disposer.dispose(
                new Object[] {
                        configurationManager,
                        cacheSync,
                        storedConfiguration,
                        activeConfiguration,
                        dataCache,
                });

        // The cache is released by the sender's reference after destroyAll, while cacheSync still
        // points to it.
        if (null != cacheSync) {
            CacheFactory.release(cacheSync.getCache());
        }

        configurationManager = null;
        cacheSync = null;
		// Chained assignment: both storedConfiguration and activeConfiguration become null.
		storedConfiguration =
        activeConfiguration = null;
        manager = null;
        dataCache = null;

        if (null != shareState) {
            shareState.stop();
            shareState = null;
        }
    }

    /**
     * Writes the configuration objects to the developer log stream.
     */
    private void dumpConfiguration() {
        PrintStream ps = ErrorLog.getDumpStream();
        String confStr = storedConfiguration.toString();
        ps.print("confStr = ");
        ps.println(confStr);
        String confOldStr = activeConfiguration.toString();
        ps.print("confOldStr = ");
        ps.println(confOldStr);
        // Closes the shared dump stream, so later writes to it have no effect.
        ps.close();
    }

    /**
     * Saves modified configuration settings. Helps to save settings for share albums.
     */
    public void onSaveConfiguration()
    {

        ChangeSet removed =
            new ChangeSet("Deleted album items");

        ChangeSet kept =
            new ChangeSet("Album items to be safe");

        PhotoServiceConfig conf =
            (PhotoServiceConfig)storedConfiguration;

        PhotoServiceConfig confOld =
            (PhotoServiceConfig)activeConfiguration;

        // The properties were never opened: no configuration was loaded, so nothing changed.
        if (null == conf)
        {
            return;
        }

        // From the content share a default album is added and the method returns without comparing
        // or writing to the data cache. The wizard (a new zone) and the properties keep only the
        // albums made in them, and take the comparing path below.
        if (null != shareController)
        {
            String name = SkinLocalePhoto.getString(api.skin, SkinLocalePhoto.defaultAlbumName);
            AlbumItem
                ai = new AlbumItem(name);

            ai.setDefault(true);
            // The album shares the photos dropped on the content share.
            ai.getPhotos().addAll(shareController.getPresenter().getPhotoMenu().getPhotos());

            // An empty share disables content sharing and leaves the configuration untouched.
            contentShareDisabled = (0 == ai.getPhotos().size());
            if (true == contentShareDisabled)
            {
                return;
            }

            // The album list is kept as the original before the default album is added to it.
            conf.setOriginalAlbums(conf.getAlbums());
            conf.getAlbums().addAlbum(ai);
            // The content share panel shows the album too.
            shareController.getModel().getAlbumList().add(ai);

            return;
        }

        // Fills the first set with deleted items and the second with items to keep.
        conf.compare(confOld, removed, kept);

        if (true == conf.getShareConfig().differs(confOld.getShareConfig()))
        {
            kept.addCategory(PhotoInfo.ALBUM_CATEGORY);

            List fList =
                conf.getAlbums().getRemovedEntries();

            removed.addAll(PhotoInfo.ALBUM_CATEGORY, fList);

            // Removed and new album entries are reset only when the share settings changed.
            for (AlbumEntry entry : (List<AlbumEntry>) fList)
            {
                entry.reset();
            }

            for (AlbumEntry entry : (List<AlbumEntry>) conf.getAlbums().getNewEntries())
            {
                entry.reset();
            }
        }

		// dataCache is null when no image cache was found in initCache; nothing is applied then.
		if (null != dataCache) {
			dataCache.apply(removed, kept);
		}
    }

    /**
     * Initializes the image manager.
     */
    private boolean initManager() {

        // Repeat calls keep the existing manager, so wizard and properties paths share one
        // instance.
        if (null != manager) {
            return true;
        }

        try {
            manager = new ImageManager();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        manager.getContext().setSkin(api.skin);

        return true;
    }

    /**
     * Initializes photo service config dialogs.
     *
     * @param tab base tabbed panel.
     */
    private void attachPanel(final JPanel tab) {
        manager.getContext().setPanel(tab);
        manager.initPanels();
        // The context panel is set before the panels are built and loading starts.
        manager.startLoading();
    }

    /**
     * Overridden from the abstract configuration service.
     */
    public void doInitializeContentShare() {
        // The image cache is loaded as for the properties and the wizard, so a Save after the
        // share can compare against it.
        initManager();
        initCache();

        // The loader is shared with initCache, so whichever runs first creates it.
        if (null == shareState) {
            shareState = new ImageLoaderThread();
        }

        shareController = new PhotoSkinController(api.skin);
        shareController.initPanel(contentPanel);
        shareController.setImageLoaderThread(shareState);
    }

    /**
     * Overridden from the abstract configuration service.
     */
    public void doCloseContentShare(boolean isOK) {
        if (null != shareController) {
            shareController.onRelease();
            shareController = null;
        }
    }
}
