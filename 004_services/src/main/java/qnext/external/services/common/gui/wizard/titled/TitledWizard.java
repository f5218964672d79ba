/*
 * Specialises ConfigurationWizardPanel so that a panel's header update can also write its title
 * into the host frame's content pane. Construction only passes every argument on to the
 * superclass.
 */
package qnext.external.services.common.gui.wizard.titled;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.wizard.ConfigurationPanel;
import qnext.external.services.common.gui.wizard.ConfigurationWizardPanel;
import qnext.external.services.common.gui.wizard.WizardHost;
import qnext.external.services.common.gui.wizard.tree.PanelTree;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public class TitledWizard extends ConfigurationWizardPanel {

    /**
     * Constructor. See ConfigurationWizardPanel
     */
    public TitledWizard(WizardHost host,
                        CreateWizard wizard,
                        PanelTree panelTree,
                        GuiConfiguration config,
                        int wizardType,
                        SkinAPI skinApi,
                        ExtensionConstants extensionConstants) {
        super(host, wizard, panelTree, config, wizardType, skinApi, 
            extensionConstants);
    }

    /**
     * Also shows the panel title in the frame when the wizard is a dialog.
     */
    @Override
    protected void updateHeader(ConfigurationPanel panel) {
        
        // The superclass header update runs first. The frame title is set only when wizardType is
        // 2, the same value SkinWizardAdapter.getCurrentState reports for a SkinWizard; for other
        // types this method leaves the frame title alone.
        super.updateHeader(panel);
        if(2 == wizardType) {
            host.getFrame().getSkinContentPane().setTitle(
                panel.getTitle());
        }        
    }
}
