package qnext.external.services.irc.core.server;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers the user can connect to, in the order added.
 */
public class ServerList {

    /**
     * Guarded by this object's lock; only add fills it, so every element is a ServerInfo.
     */
    private final List servers = new ArrayList();

    public synchronized void add(ServerInfo server) {
        servers.add(server);
    }

    public synchronized ServerInfo[] toArray() {
        // Returns a new array, so callers can go through it without holding the lock.
        return (ServerInfo[]) servers.toArray(new ServerInfo[servers.size()]);
    }
}
