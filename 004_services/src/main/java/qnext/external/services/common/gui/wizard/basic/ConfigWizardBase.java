/*
 * Gives ConfigurationWizardPanel a concrete public subclass that adds no behaviour of its own. The
 * host, wizard, panel tree, configuration, wizard type, skin API and constants are handed
 * unchanged to the superclass, so all panel handling comes from there.
 */
package qnext.external.services.common.gui.wizard.basic;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.wizard.ConfigurationWizardPanel;
import qnext.external.services.common.gui.wizard.WizardHost;
import qnext.external.services.common.gui.wizard.tree.PanelTree;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public class ConfigWizardBase extends ConfigurationWizardPanel {

    /**
     * Constructor. See ConfigurationWizardPanel
     */
    public ConfigWizardBase(WizardHost host,
                            CreateWizard wizard,
                            PanelTree panelTree,
                            GuiConfiguration config,
                            int wizardType,
                            SkinAPI skinApi,
                            ExtensionConstants extensionConstants) {
        // Nothing is stored here; every argument lives only in the superclass state.
        super(host, wizard, panelTree, config, wizardType, skinApi, 
            extensionConstants);
    }
}
