package qnext.external.services.gtc.common.protocol;

/**
 * Packet batch in its wire form (the XML text written by GtcCodec).
 */
public final class KGTCSerializable {
    private final String text;

    public KGTCSerializable(String text) {
        this.text = text;
    }

    /**
     * May be null; decode returns null for it.
     */
    public String getString() {
        return text;
    }
}
