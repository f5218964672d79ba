/*
 * Keeps one packet queue per web chat session, keyed by a random negative user id, and guards the
 * map with a single lock. A session is created first, packets are queued for it with addPackets,
 * and the client drains them with pollPackets, which also refreshes its last access. A periodic
 * sweep reads getTimedOutIds and then removes those sessions one by one, so the returned ids are a
 * snapshot taken under the lock.
 */
package qnext.external.services.gtc.session;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import qnext.external.services.gtc.GtcException;
import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.external.services.gtc.common.protocol.GtcPacket;
import qnext.external.services.gtc.common.protocol.GtcPacketBatch;

public class SessionRegistry {
    /**
     * Maps an Integer uid to its ClientQueue; int keys are autoboxed, so lookups by int and by
     * Integer match.
     */
    private Map sessions = new HashMap();
    private final SecureRandom uidRandom = new SecureRandom();
    private final Object lock = new Object();
    /**
     * Inactivity period handed to every new ClientQueue; a session expires once this many
     * milliseconds pass since its creation or last drain.
     */
    private final long timeoutMs;
    private static final int MAX_UID_ATTEMPTS = 1000;

    /**
     * @param timeoutMs inactivity timeout of each session.
     */
    public SessionRegistry(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void removeSession(int uid) {
        synchronized (lock) {
            sessions.remove(new Integer(uid));
        }
    }

    public final Integer[] getTimedOutIds() {
        List list = new ArrayList();
        synchronized (lock) {
            // Enumerate sessions
            for (Iterator i = sessions.keySet().iterator(); i.hasNext();) {
                Integer id = (Integer) i.next();
                // Extract client
                final ClientQueue clientQ = (ClientQueue) sessions.get(id);
                // If expired the put it to the output
                if (clientQ.isExpired()) {
                    list.add(id);
                }
            }
        }
        // Copy
        return (Integer[]) list.toArray(new Integer[list.size()]);
    }

    private int nextUid() throws IllegalStateException {
        int id;
        int counter = 0;
        do {
            // Web UIDs are random negative values
            id = -(1 + uidRandom.nextInt(Integer.MAX_VALUE));
            // Inic counter
            ++counter;
            // The counter is checked before the uniqueness test, so at most 1000 candidates are
            // tried before the exception.
            if (counter > MAX_UID_ATTEMPTS) {
                throw new IllegalStateException("Cannot generate web UID after : "
                    + MAX_UID_ATTEMPTS + " iterations:" + sessions.size());
            }
        } while (sessions.containsKey(id));
        // Out value
        return id;
    }

    public int createSession() throws IllegalStateException {
        // Obtain free UID
        final int id = nextUid();
        // Add to the list
        ClientQueue queue = new ClientQueue(timeoutMs);
        synchronized (lock) {
            sessions.put(id, queue);
        }
        return id;
    }

    public void addPackets(GtcItem item, GtcPacket[] packets) {
        if (null == packets) {
            GtcLog.log(20
                , "dummy packet is received for client :" + item, false);
            return;
        }
        synchronized (lock) {
            // Packets for an unknown id are dropped with a warning rather than creating a session.
            ClientQueue clientQ = (ClientQueue) sessions.get(Integer.valueOf(item.getId()));
            if (null != clientQ) {
                clientQ.offerPackets(packets);
                return;
            }
        }
        GtcLog.warn(20
            , "Trying to add data for not existing client: " + item, false);
    }

    public GtcPacketBatch pollPackets(int uid, int max)
        throws GtcException {
        GtcPacketBatch packets;
        synchronized (lock) {
            if (sessions.containsKey(uid)) {
                ClientQueue clientQ = (ClientQueue) sessions.get(uid);
                packets = clientQ.drainPackets(max);
            }
            else {
                // Code 5 signals an unknown or already removed session; the chat handler answers
                // it by sending the user's record instead of queued data.
                throw new GtcException(5);
            }
        }
        return packets;
    }

    public void clear() {
        synchronized (lock) {
            sessions.clear();
        }
    }
}
