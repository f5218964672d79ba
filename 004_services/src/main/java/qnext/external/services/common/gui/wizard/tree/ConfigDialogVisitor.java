package qnext.external.services.common.gui.wizard.tree;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceTree;

/**
 * Visits the parts of a configuration dialog view: tree, configuration panel, status label.
 */
public interface ConfigDialogVisitor {

    /**
     * The tree comes with its panel, so the two can be set up together.
     */
    public void visit(InstancePanel treePanel, InstanceTree tree);

    public void visit(InstancePanel configPanel);

    public void visit(InstanceLabel statusLabel);

    public void finish();
}
