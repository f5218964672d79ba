package qnext.external.services.irc.qnext.gui.qnext.config.account.servers;

import qnext.external.services.irc.qnext.gui.qnext.config.ConfigSection;

/**
 * Configuration section of the use of the server list.
 */
public class ServerListConfig extends ConfigSection {

    public ServerListConfig() {
        // The values live as attributes of the single IRCServerList element.
        super("IRCServerList");
    }
}
