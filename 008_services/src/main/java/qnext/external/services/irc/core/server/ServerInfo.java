package qnext.external.services.irc.core.server;

/**
 * One IRC server of the server list: where to connect and with which identity.
 */
public class ServerInfo {

    private final String host;

    private final String alias;

    /**
     * Kept as given, not copied, so a caller that changes the array changes this server's ports.
     */
    private final int[] ports;

    private final String password;

    private final String username;

    private final String nick;

    private final String altNick;

    private final boolean invisible;

    public ServerInfo(String host, String alias, int[] ports, String password, String username, String nick,
        String altNick, boolean invisible) {
        this.host = host;
        this.alias = alias;
        this.ports = ports;
        this.password = password;
        this.username = username;
        this.nick = nick;
        this.altNick = altNick;
        this.invisible = invisible;
    }

    public String getHost() {
        return host;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Returns the stored array itself, so writing into it changes this server's ports; every other
     * field is a fixed value or a String.
     */
    public int[] getPorts() {
        return ports;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public String getAltNick() {
        return altNick;
    }

    public boolean isInvisible() {
        return invisible;
    }
}
