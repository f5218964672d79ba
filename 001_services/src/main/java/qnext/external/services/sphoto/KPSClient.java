package qnext.external.services.sphoto;

import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.ServiceConstant;
import qnext.external.services.common.base.AbstractClientService;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.config.ServiceConfigParams;
import qnext.external.services.common.data.VersionChecker;
import qnext.external.services.sphoto.core.PhotoConstants;
import qnext.external.services.sphoto.watermark.ConfigDataClass;
import qnext.external.services.sphoto.core.PhotoClient;
import qnext.external.services.sphoto.viewer2.ViewerSettings;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * <p>
 * SPhoto client implementation. Loads the DRM and viewer configurations
 * and starts the per-peer PhotoClient object.
 */
public class KPSClient extends AbstractClientService {

    /**
     * Class instance for creating client config object.
     */
    private static Class drmConfigClass = (new ConfigDataClass()).getClass();

    /**
     * Class instance for creating viewer config object.
     */
    private static Class viewerConfigClass = (new ViewerSettings()).getClass();


    /**
     * Gets service constants object.
     *
     * @return service constants object instance.
     */
    public ServiceConstant getConstant() {
        return PhotoConstants.getInstance();
    }

    /**
     * Creates client internal object that used by base viewer of Photo Service client.
     *
     * @param api common QNext API instance.
     * @param sNode node descriptor of this service.
     * @param mClient client object passed to the viewer.
     * @return PhotoClient - new instance of client internal object.
     */
    public KBaseClient newClientObject(CommonAPI api,
                                      BroadcastNode sNode,
                                      Object mClient) {
        return new PhotoClient(api, sNode, mClient);
    }

    /**
     * Initializes client and creates common part of client GUI, then checks
     * version compatibility with the peer.
     *
     * @param sNode node descriptor of working service.
     * @param ecc component to embed to client's GUI.
     * @param descriptor PeerServiceDescriptor
     * @return <code>true</code> if client sucessfully initialized;
     *         <code>false</code> otherwise.
     */
    public boolean initializeClient(BroadcastNode sNode, 
                                    JPanel ecc,
                                    PeerServiceDescriptor descriptor) {
        
        // The version check runs even when base initialization failed, and does not change the
        // returned result.
        boolean result = super.initializeClient(sNode, ecc, descriptor);
        
        checkVersionCompatibility();
        
        return result;
    }

    /**
     * Starts new search manually.
     *
     * @param criteria search criteria string.
     */
    protected void performSearch(String criteria) {
        ((PhotoClient)clients.getClient(clientKey)).search(criteria);
    }

    /**
     * Initializes client configuration object.
     */
    protected void initConfiguration() {

        super.initConfiguration();

        // Defaults are created only when no stored configuration was loaded, so saved settings are
        // kept.
        if (  configStore.getClientServerConfig() == null) {
            configStore.setClientServerConfig(new ConfigDataClass());
        }

        if (null == configStore.getCookieConfig()) {
            configStore.setCookieConfig(new ViewerSettings());
        }
    }

    /**
     * Saves modified client configuration settings.
     */
    protected void saveConfiguration() {

        ((ViewerSettings)configStore.getCookieConfig()).update(true);

        super.saveConfiguration();
    }

    /**
     * Checks client's server side compatibility and shows a warning if the versions do not match.
     */
    protected void checkVersionCompatibility() {

        // Version tuples the checker treats as compatible; the first, all zeros, comes before the
        // two specific builds.
        int[][] id = {new int[] {0, 0, 0, 0},
                      new int[] {2, 1, 0, 15},
                      new int[] {2, 1, 0, 16}};

        VersionChecker checker =
            new VersionChecker(id);

        // Only a mismatch shows a warning; it never blocks initialization.
        if (!checker.check(getVersion(),
                                                       descriptor.getClientVersion())) {

            String msg = PhotoConstants.getInstance().getMessage(2);
            // Outside a skin frame the warning has no owner window.
            SkinFrame fr = 
                SkinWindow.getSkinFrame(component);

            checker.showMessage(api.skin, null == fr ? null : fr.getFrame(), msg);
        }
    }

    /**
     * Gets service config parameters for getting DRM configuration.
     *
     * @return service config parameters for DRM configuration.
     */
    protected ServiceConfigParams getClientServerConfigParams() {
        return new ServiceConfigParams(drmConfigClass, "DRMConfiguration");
    }

    /**
     * Gets service config parameters for getting viewer configuration.
     *
     * @return service config parameters for viewer configuration.
     */
    protected ServiceConfigParams getCookieConfigParams() {
        return new ServiceConfigParams(viewerConfigClass, "ViewerGuiConfiguration");
    }

}
