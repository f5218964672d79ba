package qnext.gui.contacts;

import javax.swing.TransferHandler;
import qnext.client.user.PeerNode;

/**
 * Stand-in for the host client: drag and drop of contacts from the contact list.
 */
public class PeerTransferHandler extends TransferHandler
{
    /** The dragged contact. */
    public static class PeerTransferData
    {
        private final PeerNode node;

        public PeerTransferData(PeerNode node)
        {
            this.node = node;
        }

        public PeerNode getNode()
        {
            return node;
        }
    }
}
