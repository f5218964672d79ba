package qnext.external.services.irc.qnext.gui.qnext.config.plugin;

import qnext.external.services.irc.qnext.gui.qnext.config.ConfigSection;

/**
 * Configuration section of the plug-in mode of the client.
 */
public class PluginConfig extends ConfigSection {

    public PluginConfig() {
        // The values live as attributes of the single IRCPlugin element.
        super("IRCPlugin");
    }
}
