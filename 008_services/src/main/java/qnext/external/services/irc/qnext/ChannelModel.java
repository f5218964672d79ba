package qnext.external.services.irc.qnext;

import qnext.external.services.irc.core.IrcTarget;

/**
 * A model kept over one IRC target.
 */
public abstract class ChannelModel {

    /**
     * The IRC target this model is built on.
     */
    public abstract IrcTarget getConnection();
}
