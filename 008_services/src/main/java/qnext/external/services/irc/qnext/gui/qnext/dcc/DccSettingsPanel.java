/*
 * Connects the DCC settings views to one DccSettings object. The general view and the filter view
 * are injected by setters, and either may be absent. transferAll moves data for each view that is
 * present, and transferFor moves data only for the view matching the given owner. The flag chooses
 * the direction: true copies view to settings, false copies settings to view. XML reads and writes
 * go straight to the settings object, so a read followed by a transfer with false shows the stored
 * values.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.skin.SkinOwner;
import qnext.external.services.irc.qnext.gui.qnext.common.SkinnedController;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.FileFilterList;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.FileFilterTableModel;
import qnext.external.services.irc.qnext.gui.qnext.settings.dcc.general.DccGeneralSettings;
import qnext.external.services.irc.qnext.gui.qnext.skin.views.DccGeneralView;
import qnext.external.services.irc.qnext.gui.qnext.skin.views.FileFilterView;

public class DccSettingsPanel extends SkinnedController {

    private DccGeneralView generalSettings;
    private FileFilterView filterSettings;

    /**
     * Created once and never replaced, so references returned by getSettings stay valid across XML
     * reads.
     */
    private final DccSettings settings = new DccSettings();

    public void setGeneralSettings(final DccGeneralView generalSettings) {
        this.generalSettings = generalSettings;
    }

    public void setFilterSettings(final FileFilterView filterSettings) {
        this.filterSettings = filterSettings;
    }

    public DccSettings getSettings() {
        return settings;
    }

    @Override
    public void transferAll(final boolean toSettings) {
        if (generalSettings != null) {
            transferGeneral(toSettings);
        }
        if (filterSettings != null) {
            transferFilters(toSettings);
        }
    }

    @Override
    public void transferFor(final boolean toSettings, final SkinOwner owner) {
        // Uses identity comparison: an owner that is neither injected view, or a view that is not
        // yet set, transfers nothing.
        if (generalSettings == owner) {
            transferGeneral(toSettings);
        } else if (filterSettings == owner) {
            transferFilters(toSettings);
        }
    }

    private void transferFilters(final boolean toSettings) {
        final FileFilterList fileFilterList = settings.getFileFilters();
        // The cast requires the filter view's table to hold a FileFilterTableModel, which
        // FileFilterGui.build installs.
        final FileFilterTableModel model = (FileFilterTableModel) filterSettings.getTable().getModel();
        if (toSettings) {
            fileFilterList.setEnabled(filterSettings.isFiltersEnabled());
            // Hands the model's item list object to the settings, rather than copying its rows one
            // by one.
            fileFilterList.setItems(model.getItems());
            fileFilterList.setDefaultFilter(model.getDefaultFilter());
        } else {
            model.setDefaultFilter(fileFilterList.getDefaultFilter());
            model.setItems(fileFilterList.getItems());
            filterSettings.setFiltersEnabled(fileFilterList.isEnabled());
            // Row buttons stay off after a load until the table's selection listener turns them on
            // for a chosen row.
            filterSettings.setRowButtonsEnabled(false);
        }
    }

    private void transferGeneral(final boolean toSettings) {
        final DccGeneralSettings general = settings.getGeneral();

        if (toSettings) {
            general.setTimeout(generalSettings.getTimeout());
            // Local address and both ports are trimmed on the way into the settings, so " 5000 "
            // is stored as "5000". On the way back they are set exactly as stored.
            general.setLocalAddress(generalSettings.getLocalAddress().trim());
            general.setAutoAcceptChat(generalSettings.getAutoAcceptChat());
            general.setResumeEnabled(generalSettings.getResumeEnabled());
            general.setPacketSize(generalSettings.getPacketSize());
            general.setPassiveEnabled(generalSettings.getPassiveEnabled());
            general.setAutoAcceptFiles(generalSettings.getAutoAcceptFiles());
            general.setFirewallEnabled(generalSettings.getFirewallEnabled());
            general.setLastPort(generalSettings.getLastPort().trim());
            general.setFirstPort(generalSettings.getFirstPort().trim());
        } else {
            generalSettings.setFirewallEnabled(general.getFirewallEnabled());
            generalSettings.setTimeout(general.getTimeout());

            generalSettings.setAutoAcceptFiles(general.getAutoAcceptFiles());
            generalSettings.setResumeEnabled(general.getResumeEnabled());

            generalSettings.setPacketSize(general.getPacketSize());

            generalSettings.setAutoAcceptChat(general.getAutoAcceptChat());
            generalSettings.setPassiveEnabled(general.getPassiveEnabled());

            generalSettings.setLastPort(general.getLastPort());
            generalSettings.setFirstPort(general.getFirstPort());
            generalSettings.setLocalAddress(general.getLocalAddress());
        }
    }

    public void readXml(final Element element) {
        settings.readXml(element);
    }

    public void writeXml(final Element element) {
        settings.writeXml(element);
    }
}
