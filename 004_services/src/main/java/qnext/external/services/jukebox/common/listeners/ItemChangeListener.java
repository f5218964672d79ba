package qnext.external.services.jukebox.common.listeners;

import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Listener for changes to single playlist items; the item is passed wrapped in a ValueHolder.
 */
public interface ItemChangeListener extends Marked
{

    /**
     * Listener callback. Indicates that playlist item was changed.
     *
     * @param playlistItem Media playlist item
     */
    public void itemChanged(ValueHolder playlistItem);

}
