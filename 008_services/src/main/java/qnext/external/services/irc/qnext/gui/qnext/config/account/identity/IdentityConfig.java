package qnext.external.services.irc.qnext.gui.qnext.config.account.identity;

import qnext.external.services.irc.qnext.gui.qnext.config.ConfigSection;

/**
 * Configuration section of the user's identity on IRC.
 */
public class IdentityConfig extends ConfigSection {

    public IdentityConfig() {
        // The values live as attributes of the single IRCIdentity element.
        super("IRCIdentity");
    }
}
