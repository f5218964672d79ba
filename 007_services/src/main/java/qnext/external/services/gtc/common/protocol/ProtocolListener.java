package qnext.external.services.gtc.common.protocol;

import qnext.external.services.gtc.client.gui.ChatEvent;

/**
 * Receives the chat events that the client handler makes of the server's packets.
 */
public interface ProtocolListener {
    /**
     * Implementations get one call for each event made from a server packet.
     */
    void handleEvent(ChatEvent event);
}
