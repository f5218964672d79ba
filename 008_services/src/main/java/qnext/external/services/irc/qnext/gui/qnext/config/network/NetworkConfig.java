package qnext.external.services.irc.qnext.gui.qnext.config.network;

import qnext.external.services.irc.qnext.gui.qnext.config.ConfigSection;

/**
 * Configuration section of the network connection.
 */
public class NetworkConfig extends ConfigSection {

    public NetworkConfig() {
        // The values live as attributes of the single IRCNetwork element.
        super("IRCNetwork");
    }
}
