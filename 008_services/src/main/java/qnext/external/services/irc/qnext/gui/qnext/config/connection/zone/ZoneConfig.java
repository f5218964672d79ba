package qnext.external.services.irc.qnext.gui.qnext.config.connection.zone;

import qnext.external.services.irc.qnext.IrcHandler;
import qnext.external.services.irc.qnext.gui.qnext.config.ConfigSection;

/**
 * Configuration section of the zone the client runs in.
 */
public class ZoneConfig extends ConfigSection {

    public ZoneConfig() {
        // The values live as attributes of the single IRCZone element.
        super("IRCZone");
    }

    /**
     * Set apart from construction; it is null until setHandler is called.
     */
    private IrcHandler handler;

    public void setHandler(IrcHandler handler) {
        this.handler = handler;
    }

    public IrcHandler getHandler() {
        return handler;
    }
}
