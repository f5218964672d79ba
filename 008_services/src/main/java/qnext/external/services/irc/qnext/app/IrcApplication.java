package qnext.external.services.irc.qnext.app;

import java.io.File;

/**
 * The IRC client application: one per program, with the folder of its data (received files...)
 * inside the account folder (setting qnext.account, by default ~/.qnext/account).
 */
public final class IrcApplication {

    private static IrcApplication instance;

    private final String dataDirectory;

    private IrcApplication(String dataDirectory) {
        this.dataDirectory = dataDirectory;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized IrcApplication getInstance() {
        if (null == instance) {
            String account = System.getProperty("qnext.account", System.getProperty("user.home") + File.separator
                + ".qnext" + File.separator + "account");
            // Fixed at the first call; later changes to qnext.account are ignored. For example,
            // /home/u/.qnext/account gives /home/u/.qnext/account/irc.
            instance = new IrcApplication(new File(account, "irc").getAbsolutePath());
        }
        return instance;
    }

    public String getDataDirectory() {
        return dataDirectory;
    }
}
