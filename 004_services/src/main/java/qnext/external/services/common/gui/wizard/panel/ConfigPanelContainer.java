/*
 * Supplies, from one shared instance, the skin instance names that ConfigPanel looks up for its
 * wrapper panel, title label and info label. Each name is the key prefix followed by a fixed
 * suffix.
 */
package qnext.external.services.common.gui.wizard.panel;

import qnext.external.services.common.CommonExtension;
import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.gui.skin.SkinBase;

public class ConfigPanelContainer extends SkinBase {

    public final String panelWrapperName;   
    public final String titleLabelName;
    public final String infoLabelName;
    
    private static ConfigPanelContainer instance;

    
    /**
     * Created lazily on first call; synchronization keeps concurrent first callers from building
     * two instances.
     */
    public static synchronized ConfigPanelContainer getInstance() {
        if(null == instance) {
            instance =
                new ConfigPanelContainer();
        }
        return instance;
    }

    protected ConfigPanelContainer() {
        super(KIND_PRIMARY);
        panelWrapperName = getKeyPrefix() + "Panel.Wrapper";
        titleLabelName  = getKeyPrefix() + "Label.Title";
        infoLabelName  = getKeyPrefix() + "Label.Info";
    }
    

    @Override
    protected ExtensionConstants getSkinProvider() {
        return CommonExtension.getConstants();
    }

    @Override
    protected String getSkinName() {
        return "ConfigurationPanelContainer";
    }

}
