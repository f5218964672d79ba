package qnext.external.services.irc.qnext.gui;

import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.qnext.ChannelModeState;
import qnext.external.services.irc.qnext.gui.qnext.components.ChatComponent;

/**
 * Controller of a channel's chat: it also keeps the channel's mode state for the mode editor.
 */
public class ChannelController extends ChatController {

    private ChannelModeState modeState;

    /**
     * Package-private, so controllers are created only within this package.
     */
    ChannelController(SessionPanel session, IrcChannel channel, ChatComponent view) {
        super(session, channel, view);
    }

    /** The channel's modes, topic, bans and invites, read from the server on first use. */
    public synchronized ChannelModeState getModeState() {
        // Created lazily under the lock, so every caller shares one state object for the channel.
        if (null == modeState) modeState = new ChannelModeState((IrcChannel) getTarget());
        return modeState;
    }
}
