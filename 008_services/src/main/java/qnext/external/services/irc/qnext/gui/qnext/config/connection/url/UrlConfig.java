package qnext.external.services.irc.qnext.gui.qnext.config.connection.url;

import qnext.external.services.irc.qnext.config.ProtectedProperties;
import qnext.external.services.lib.external.util.access.ReadOnlyCapable;

/**
 * The third-party server settings given by a config://irc URL, kept in the property store.
 */
public class UrlConfig implements ReadOnlyCapable {

    private final ProtectedProperties store;

    private boolean readOnly;

    public UrlConfig(ProtectedProperties store) {
        // The store is held by reference, so changes made through it elsewhere show here.
        this.store = store;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
