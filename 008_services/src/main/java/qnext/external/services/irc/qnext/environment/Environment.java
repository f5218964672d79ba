package qnext.external.services.irc.qnext.environment;

/**
 * Names of the IRC configuration files and of their folder inside the account folder.
 */
public final class Environment {

    /**
     * The only instance; its folder is irc.
     */
    private static final Environment CURRENT = new Environment("irc");

    private final String subdir;

    private Environment(String subdir) {
        this.subdir = subdir;
    }

    public static Environment current() {
        return CURRENT;
    }

    /** The folder of the IRC files within the account folder. */
    public String subdirName() {
        return subdir;
    }

    /** The file of the properties. */
    public String propertiesFileName() {
        // Fixed names, the same for every account and zone; only the folder they sit in differs.
        return "IRCProperties.xml";
    }

    /** The file shared by all IRC zones of the account (aliases, notify list, DCC settings...). */
    public String sharedFileName() {
        return "IRCConfig.xml";
    }
}
