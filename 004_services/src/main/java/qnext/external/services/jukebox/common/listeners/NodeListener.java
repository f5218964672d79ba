package qnext.external.services.jukebox.common.listeners;

import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Listener for a library node or its parent's child list; the node is passed wrapped in a
 * ValueHolder.
 */
public interface NodeListener extends MessageListener
{

    /**
     * NodeListener callback. Indicates that MediaNode or its parent child list was changed.
     *
     * @param mediaNode Media library node
     */
    public void nodeChanged(ValueHolder mediaNode);

}
