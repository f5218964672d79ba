/*
 * Binds the configuration dialog's tree, tree panel, config panel and status label once the skin
 * components exist. It then hands them to a ConfigDialogVisitor in a fixed order. A hide-tree skin
 * state starts as false and is changed through setHideTree.
 */
package qnext.external.services.common.gui.wizard.tree.dialog;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceTree;

import qnext.external.services.common.gui.skin.SkinBase;
import qnext.external.services.common.gui.skin.SkinParent;
import qnext.external.services.common.gui.wizard.tree.ConfigDialogVisitor;

public class ConfigDialogView extends SkinParent {

    private InstanceTree tree;
    private InstancePanel treePanel;
    private InstancePanel configPanel;
    private InstanceLabel statusLabel;
    
    @Override
    protected SkinBase getContainer() {
        return ConfigDialogContainer.getInstance();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        
        // The hide-tree state is registered as false before the controls are looked up, so it has
        // a defined value before any setHideTree call.
        initState(ConfigDialogContainer.HIDE_TREE_KEY,
            "false");
                
        tree = (InstanceTree)findInstance(((ConfigDialogContainer) container).treeName);
        treePanel = (InstancePanel)findInstance(((ConfigDialogContainer) container).treeContainerName);
        configPanel = (InstancePanel)findInstance(((ConfigDialogContainer) container).configPanelName);
        statusLabel = (InstanceLabel)findInstance(((ConfigDialogContainer) container).statusLabelName);
    }

    public void accept(ConfigDialogVisitor visitor) {
        
        // The visitor sees the tree together with its container, then the config panel, then the
        // status label, and finish runs last.
        visitor.visit(treePanel, tree);
        visitor.visit(configPanel);
        visitor.visit(statusLabel);
        visitor.finish();
    }
    
    public void setHideTree(boolean bHide) {
        // States are reapplied only when updateState returns true.
        if(true == updateState(
                ConfigDialogContainer.HIDE_TREE_KEY,String.valueOf(bHide)))
        {
            applyStates();
        }
    }
}
