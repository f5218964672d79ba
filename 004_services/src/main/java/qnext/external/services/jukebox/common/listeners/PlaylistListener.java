package qnext.external.services.jukebox.common.listeners;

import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Listener for whole-playlist changes; the playlist is passed wrapped in a ValueHolder.
 */
public interface PlaylistListener extends Marked
{

    /**
     * PlaylistListener callback. Indicates that playlist was changed.
     *
     * @param playlist Media playlist
     */
    public void playlistChanged(ValueHolder playlist);

}
