package qnext.external.services.irc.qnext.model.account;

import java.io.File;

import qnext.external.services.irc.qnext.client.ClientId;

/**
 * Where an account's IRC properties are stored: the file and the account.
 */
public class AccountStore {

    private final File file;

    private final ClientId client;

    /**
     * Both values are kept as given; neither is checked.
     */
    public AccountStore(File file, ClientId client) {
        this.file = file;
        this.client = client;
    }

    public File getFile() {
        return file;
    }
}
