package qnext.external.services.irc.qnext.gui.qnext.config.data;

import java.io.File;

import qnext.external.services.irc.qnext.IrcHandler;
import qnext.external.services.irc.qnext.client.ClientId;
import qnext.external.services.irc.qnext.config.PropertyIO;
import qnext.external.services.irc.qnext.config.ProtectedProperties;
import qnext.external.services.irc.qnext.model.account.AccountStore;
import qnext.external.services.lib.external.util.access.ReadOnlyCapable;

/**
 * The account's data: the property store written to the account's properties file.
 */
public class DataConfig implements ReadOnlyCapable {

    private final ProtectedProperties store;

    private boolean readOnly;

    private IrcHandler handler;

    private AccountStore accountStore;

    public DataConfig(ProtectedProperties store) {
        this.store = store;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Writes the properties into the account's file, unless read-only, and keeps the file as the
     * account store.
     */
    public void applyFile(File file, ClientId client) {
        // Read-only skips only the save. The account store below is set either way.
        if (false == readOnly) PropertyIO.saveToFile(store, file, PropertyIO.ExportMode.CONFIG);
        // Every call replaces any earlier account store.
        accountStore = new AccountStore(file, client);
    }

    /** Forgets the account store. */
    public void reset() {
        accountStore = null;
    }

    public void setHandler(IrcHandler handler) {
        this.handler = handler;
    }

    public AccountStore getAccountStore() {
        // Null before applyFile and after reset.
        return accountStore;
    }
}
