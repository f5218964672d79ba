/*
 * Holds, in one lazily created shared instance, the skin instance names of the configuration
 * dialog's tree, tree container, config panel container and status label. It also holds the name
 * of the state that hides the tree. ConfigDialogView resolves its controls through these names.
 */
package qnext.external.services.common.gui.wizard.tree.dialog;

import qnext.external.services.common.CommonExtension;
import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.gui.skin.SkinBase;

public class ConfigDialogContainer extends SkinBase {

    public static final String HIDE_TREE_KEY = "HideTree";

    public final String treeName;   
    public final String treeContainerName;
    public final String configPanelName;
    public final String statusLabelName;
    
    private static ConfigDialogContainer instance;
    
    /**
     * Private, so getInstance is the only way to obtain one; each name is the key prefix plus a
     * fixed suffix.
     */
    private ConfigDialogContainer() {
        super(KIND_PRIMARY);
        treeName          = getKeyPrefix() + "Tree";
        treeContainerName = getKeyPrefix() + "Tree.Container";
        configPanelName   = getKeyPrefix() + "Panel.ConfigPanelContainer";
        statusLabelName   = getKeyPrefix() + "Label.Status";
    }
    
    /**
     * Synchronized, so concurrent first calls share a single instance.
     */
    public static synchronized ConfigDialogContainer getInstance() {
        if(null == instance) {
            instance =
                new ConfigDialogContainer();
        }
        return instance;
    }

    @Override
    protected ExtensionConstants getSkinProvider() {
        return CommonExtension.getConstants();
    }

    @Override
    protected String getSkinName() {
        return "ConfigurationDialog";
    }
}
