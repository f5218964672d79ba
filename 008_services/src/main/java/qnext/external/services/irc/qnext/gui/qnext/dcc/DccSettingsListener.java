package qnext.external.services.irc.qnext.gui.qnext.dcc;

import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.FileFilterList;
import qnext.external.services.irc.qnext.gui.qnext.settings.dcc.general.DccGeneralSettings;

/**
 * Hears changes of the DCC settings.
 */
public interface DccSettingsListener {

    /**
     * Receives the whole settings object, not just a changed value.
     */
    void generalSettingsChanged(DccGeneralSettings settings);

    void fileFiltersChanged(FileFilterList filters);
}
