/*
 * Playback that seeks to a position and finds a chunk's index.
 */
package qnext.external.services.jukebox.client.stream;

import qnext.external.services.jukebox.common.library.ChunkNode;

public interface Seekable
{
    void seekTo(long position);

    int findIndex(ChunkNode node);
}
