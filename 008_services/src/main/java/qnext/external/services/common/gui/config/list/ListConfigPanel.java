package qnext.external.services.common.gui.config.list;

import qnext.external.services.common.ServiceConstant;
import qnext.external.services.common.gui.config.ConfigWindow;
import qnext.external.services.common.gui.config.tabbed.TabbedConfigPanel;
import qnext.external.services.common.gui.config.tree.PanelTreeModel;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * Configuration editor listing its pages; it lays them out as the tabbed editor does.
 */
public class ListConfigPanel extends TabbedConfigPanel {

    /**
     * Adds nothing to the tabbed editor: pages are shown as tabs, and selectPanel looks a page up
     * by its tab title.
     */
    public ListConfigPanel(ConfigWindow container, CreateWizard wizard, PanelTreeModel pageSet,
        GuiConfiguration configuration, int type, SkinAPI skinApi, ServiceConstant constant) {
        super(container, wizard, pageSet, configuration, type, skinApi, constant);
    }
}
