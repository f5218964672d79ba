package qnext.services.peernode;

import java.awt.datatransfer.DataFlavor;

/**
 * Stand-in for the host client: the drag data of a peer, and its data flavor.
 */
public class PeerNodeDataFlavor
{
    private static final DataFlavor flavor = new DataFlavor(PeerNodeDataFlavor.class, "Peer");
    private final PeerNodeWrapper wrapper;

    public PeerNodeDataFlavor(PeerNodeWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    public static DataFlavor getDataFlavor()
    {
        return flavor;
    }

    public PeerNodeWrapper getPeerNodeWrapper()
    {
        return wrapper;
    }
}
