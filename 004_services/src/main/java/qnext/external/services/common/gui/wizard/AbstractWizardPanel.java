package qnext.external.services.common.gui.wizard;

import com.qnext.skin.WizardPane;

import qnext.external.services.common.gui.wizard.tree.PanelTree;

/**
 * Handler of a wizard's buttons that moves through a tree of panels.
 */
public abstract class AbstractWizardPanel extends WizardPane {

    protected AbstractWizardPanel() {
        // WizardPane is given null. Subclasses connect to their host themselves, as
        // ConfigurationWizardPanel.initialize does.
        super(null);
    }

    public abstract PanelTree getPanelTree();

    /**
     * Shows the panel of the name.
     * 
     * @return false when the tree has no such panel
     */
    public abstract boolean goToPanel(String panelName);

    /** Leaves the wizard: the panels are released. */
    public abstract void deactivate();
}
