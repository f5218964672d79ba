package qnext.external.services.file.server.session;

import qnext.external.services.file.common.transport.Transmitter;

/**
 * What the server keeps for one connected client: the transmitter its answers go through.
 */
public class TransferSession {

    /**
     * Set once per client; every answer to that client goes through it.
     */
    private final Transmitter transmitter;

    public TransferSession(Transmitter transmitter) {
        this.transmitter = transmitter;
    }

    public Transmitter getTransmitter() {
        return transmitter;
    }
}
