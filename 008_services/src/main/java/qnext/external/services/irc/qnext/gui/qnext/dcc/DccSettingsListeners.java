/*
 * Keeps a list of DccSettingsListener objects and lets subclasses push a changed settings part to
 * each of them, choosing the callback by the runtime type of that part.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.irc.qnext.gui.qnext.settings.AbstractNotifyPanel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.FileFilterList;
import qnext.external.services.irc.qnext.gui.qnext.settings.dcc.general.DccGeneralSettings;
import qnext.services.api.SkinAPI;

/**
 * DccSettingsListeners provides a mechanism to register listeners
 * which are notified when the DCC settings were set.
 */
public class DccSettingsListeners extends AbstractNotifyPanel {

    /**
     * Raw list: a listener added twice is held and notified twice, and each removeListener call
     * drops one occurrence.
     */
    protected List listeners = new LinkedList();

    /**
     * Constructs with the skin API.
     *
     * @param api Skin API.
     */
    protected DccSettingsListeners(final SkinAPI api) {
        super(api);
    }

    /**
     * Registers a listener.
     *
     * @param listener Listener.
     */
    public void addListener(final DccSettingsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final DccSettingsListener listener) {
        listeners.remove(listener);
    }

    /**
     * For each listener, a DccGeneralSettings goes to generalSettingsChanged and a FileFilterList
     * goes to fileFiltersChanged. Any other type throws IllegalArgumentException, but only from
     * inside the loop, so a wrong type passes silently when no listeners are registered.
     */
    protected void notifyListeners(final Object settings) {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            final DccSettingsListener listener = (DccSettingsListener) iterator.next();
            if (settings instanceof DccGeneralSettings) {
                listener.generalSettingsChanged((DccGeneralSettings) settings);
            } else if (settings instanceof FileFilterList) {
                listener.fileFiltersChanged((FileFilterList) settings);
            } else {
                throw new IllegalArgumentException("Parameter 'settings' has illegal type");
            }
        }
    }
}
