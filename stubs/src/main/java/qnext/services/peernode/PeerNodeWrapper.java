package qnext.services.peernode;

/**
 * Stand-in for the host client: a dragged peer: uid, name and, for an e-mail contact, its address.
 */
public class PeerNodeWrapper
{
    private final int uid;
    private final String name, email;

    public PeerNodeWrapper(int uid, String name, String email)
    {
        this.uid = uid;
        this.name = name;
        this.email = email;
    }

    public int getUID()
    {
        return uid;
    }

    public String getName()
    {
        return name;
    }

    public String getEmail()
    {
        return email;
    }

    public boolean isEmailClient()
    {
        return email != null;
    }
}
