package qnext.external.services.irc.core;

/**
 * Something one talks to on an IRC connection: the server, a channel or a query.
 */
public abstract class IrcTarget {

    protected IrcServer server;

    protected IrcTarget(IrcServer server) {
        this.server = server;
    }

    public IrcServer getServer() {
        return server;
    }

    /** Our user on the connection; it tells our nick. */
    public IrcServer getUser() {
        // The server object also stands for our own user, so this returns the same object as
        // getServer.
        return server;
    }

    /** The name of the channel or query; the server's host for the server. */
    public abstract String getChannelName();

    /**
     * Sends a line typed in this target: a "/command" is sent as that command, other text as a
     * message to the target.
     */
    public void sendString(String line) {
        // The channel name goes along so that plain text is addressed to this target.
        server.send(line, getChannelName());
    }

    /** Leaves the target. */
    public abstract void leave();
}
