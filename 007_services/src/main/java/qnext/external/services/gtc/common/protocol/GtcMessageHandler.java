package qnext.external.services.gtc.common.protocol;

import qnext.external.services.gtc.common.core.GtcItem;

/**
 * Delivers packets to one user.
 */
public interface GtcMessageHandler {
    /**
     * All the given packets go to the one user named by to.
     */
    void sendPackets(GtcItem to, GtcPacket[] packets);
}
