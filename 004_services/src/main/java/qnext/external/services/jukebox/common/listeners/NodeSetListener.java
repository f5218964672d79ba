package qnext.external.services.jukebox.common.listeners;

import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Listener told when a NodeSet has been synced; the set is passed wrapped in a ValueHolder.
 */
public interface NodeSetListener extends MessageListener
{

    /**
     * NodeSetListener callback. Indicates that the NodeSet was synced.
     *
     * @param nodeSet NodeSet to listen to
     */
    public void nodeSetChanged(ValueHolder nodeSet);

}
