/*
 * Holds one NotifyConfig and copies it between itself and a NotifyTablePanel on request; readXml
 * and writeXml persist the same object through its load and save. A transfer with true reads the
 * panel's checkboxes and the table model's item list into the config, and a transfer with false
 * writes the config back into the panel and model. No transfer happens until setPanel has supplied
 * a panel, and transferFor acts only for that same panel.
 */
package qnext.external.services.irc.qnext.gui.qnext.notify;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.skin.SkinOwner;
import qnext.external.services.irc.qnext.gui.qnext.common.SkinnedController;
import qnext.external.services.irc.qnext.gui.qnext.components.table.ColumnNamesProvider;
import qnext.external.services.irc.qnext.gui.qnext.views.tables.NotifyTablePanel;

/**
 * Notify display controller
 * 
 */
public class NotifyController extends SkinnedController {
    private NotifyTablePanel panel;
    /**
     * Created once and never replaced, so readXml and transfers change its fields in place and
     * callers of getConfig keep seeing current values.
     */
    private final NotifyConfig config =new NotifyConfig();

    /**
     * @param panel
     */
    public void setPanel(NotifyTablePanel panel) {
        this.panel = panel;
    }

    /**
     * @return notify configuration
     */
    public NotifyConfig getConfig() {
        return config;
    }

    @Override
    public void transferAll(boolean toCached) {
        // Before setPanel there is nothing to copy to or from, so the call is ignored.
        if (null != panel) {
            transferConfig(toCached);
        }
    }

    @Override
    public void transferFor(boolean toCached, SkinOwner owner) {
        // Reference comparison: only transfers for this controller's own panel take effect.
        if (panel == owner) {
            transferConfig(toCached);
        }

    }

    /**
     * Transfer settings
     * 
     * @param toConfig
     *            True to transfer from panel to config, False to transfer from
     *            config to panel
     */
    private void transferConfig(boolean toConfig) {
        // The cast requires the notify table's model to be a ColumnNamesProvider, which is where
        // the entry list lives.
        ColumnNamesProvider model = (ColumnNamesProvider) panel
                .getNotifyTable().getModel();
        if (toConfig) {
            // transfer to config
            config.enabled = panel.isNotifyEnabled();
            config.items = model.getItems();
            config.popupWindow = panel.isPopupWindowSelected();
            config.showInactive = panel.isShowInactiveSelected();
            config.displayAddress = panel.isDisplayAddressSelected();
            config.displayTime = panel.isDisplayTimeSelected();
        }
        else {
            // transfer to panel
            model.setItems(config.items);
            panel.setPopupWindowSelected(config.popupWindow);
            panel.setShowInactiveSelected(config.showInactive);
            panel.setDisplayAddressSelected(config.displayAddress);

            panel.setDisplayTimeSelected(config.displayTime);
            panel.setNotifyEnabled(config.enabled);
            // clean selection
            panel.setSelectionActionsEnabled(false);
        }
    }

    public void readXml(Element element) {
        config.load(element);
    }

    public void writeXml(Element element) {
        config.save(element);
    }
}
