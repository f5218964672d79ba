/*
 * Provides one shared service instance for common resources and loads its skin extension into the
 * skin at most once. The instance is created lazily under the class lock. initSkin gets a SkinAPI
 * from a BaseAPI and passes it to loadSkinExtensions. That method loads the extension XML only
 * when the skin has no frame named by the prefix yet.
 */
package qnext.external.services.common;

import com.qnext.skin.Skin;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public final class CommonService extends AbstractService {
    private static CommonService instance;

    public static synchronized CommonService getInstance(){
        if (null == instance) {
            instance = new CommonService();
        }
        return instance;
    }

    private CommonService(){
        super();
    }

    /**
     * Empty, while getDirectory returns common, so base methods that call getSubdirectory directly
     * see the empty value.
     */
    @Override
    public String getSubdirectory() {
        return "";
    }

    @Override
    public String getPrefix() {
        return "PLCOMMON";
    }

    @Override
    public String getDirectory() {
        return "common";
    }

    @Override
    public String getDisplayName() {
        return "Common";
    }

    public final void initSkin(BaseAPI baseApi) {
        SkinAPI skinApi = SkinTableUtil.getSkinApi(baseApi);
        if (null != skinApi) {
            loadSkinExtensions(skinApi);
        } else {
            DebugLog.log("Skin API is not initialized properly!", DebugLog.Level.WARNING, true);
        }
    }

    public final void loadSkinExtensions(SkinAPI skinApi) {
        try {
            final Skin skin = skinApi.getSkin();
            if (null != skin) {
                final String prefix = getPrefix();
                // A frame named by the prefix marks the extension as loaded, so repeated calls do
                // nothing; the XML path is SERVICES_ROOT_PACKAGE plus common/PLCOMMON.xml.
                if (false == skin.frameExists(prefix)) { // not loaded yet
                    final String packagePath = SERVICES_ROOT_PACKAGE + getDirectory();
                    final String xmlPath = packagePath + "/" + prefix + ".xml";
                    if (null == skinApi.loadSkinExtension(this, xmlPath, packagePath)) {
                        DebugLog.log("Unable to load common skinApi extension: " + xmlPath, DebugLog.Level.WARNING, true);
                    }
                }
            } else {
                DebugLog.log("Skin is not initialized properly", DebugLog.Level.WARNING, true);
            }
        } catch (RuntimeException e) {
            DebugLog.logException(e, DebugLog.Level.ERROR);
        }
    }
}
