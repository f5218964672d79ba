package qnext.external.services.gtc.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import qnext.external.services.gtc.GtcException;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.external.services.gtc.common.protocol.GtcPacket;
import qnext.external.services.gtc.common.protocol.GtcPacketBatch;

/**
 * The web guests' sessions: queued packets, polling, and expiry of idle guests.
 */
public class SessionRegistryTest {

    @Test
    public void queuesPacketsUntilPolled() throws GtcException {
        // A one-minute timeout, so nothing expires during this test.
        SessionRegistry registry = new SessionRegistry(60000);
        int uid = registry.createSession();
        // Guest sessions get negative ids.
        assertTrue(uid < 0);
        GtcPacket[] packets = { new GtcPacket(1, 0, 2, 0, null), new GtcPacket(2, 0, 2, 0, null), new GtcPacket(3, 0, 2, 0, null) };
        registry.addPackets(new GtcItem(uid, "Guest"), packets);
        // At most two packets per poll; the batch reports how many are still queued.
        GtcPacketBatch batch = registry.pollPackets(uid, 2);
        assertEquals(Arrays.asList(packets[0], packets[1]), Collections.list(batch.elements()));
        assertEquals(1, batch.getRemaining());
        assertEquals(packets[2], registry.pollPackets(uid, 2).elements().nextElement());
    }

    @Test
    public void idleSessionsTimeOutAndUnknownOnesFail() throws Exception {
        // With a 100 ms timeout and a 150 ms sleep, the first session is idle past its limit while
        // the second is brand new.
        SessionRegistry registry = new SessionRegistry(100);
        int idle = registry.createSession();
        Thread.sleep(150);
        int fresh = registry.createSession();
        assertEquals(Arrays.asList(Integer.valueOf(idle)), Arrays.asList(registry.getTimedOutIds()));
        registry.removeSession(idle);
        try {
            registry.pollPackets(idle, 1);
            fail();
        } catch (GtcException e) {
            // A removed session is unknown and fails with code 5.
            assertEquals(5, e.getCode());
        }
        // Polling an empty queue is not an error; it returns an empty batch.
        assertFalse(registry.pollPackets(fresh, 1).elements().hasMoreElements());
    }
}
