package qnext.external.services.irc.qnext.client;

/**
 * Identifies the host account (user id) an IRC configuration belongs to.
 */
public final class ClientId {

    /**
     * Id 0 stands for an account with no user id; every such caller gets this one instance.
     */
    private static final ClientId DEFAULT = new ClientId(0L);

    private final long id;

    public ClientId(long id) {
        this.id = id;
    }

    /** The id used when the account has no user id. */
    public static ClientId defaultId() {
        return DEFAULT;
    }

    @Override
    public String toString() {
        // Plain decimal digits, for example 42 gives "42".
        return Long.toString(id);
    }
}
