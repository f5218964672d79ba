package qnext.external.services.gtc.common.protocol;

/**
 * Payload: a user joined (1), left (2) or changed the nick (3); details is the notice to show.
 */
public final class UserEventPacket implements GtcPayload {
    private final int eventType;
    private final String userName;
    private final boolean owner;
    private final String details;

    public UserEventPacket(int eventType, String userName, boolean owner, String details) {
        this.eventType = eventType;
        this.userName = userName;
        this.owner = owner;
        this.details = details;
    }

    public int getEventType() {
        return eventType;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns the owner flag; the packet keeps no other user info.
     */
    public boolean getUserInfo() {
        return owner;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public String toString() {
        // Details and the owner flag stay out of the string, e.g. a join of Ann gives
        // "UserEventPacket: 1 Ann".
        return "UserEventPacket: " + eventType + " " + userName;
    }
}
