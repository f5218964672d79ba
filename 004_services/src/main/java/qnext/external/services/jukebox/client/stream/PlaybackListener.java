/*
 * Callbacks for player state and position changes, with numeric state codes starting at zero.
 */
package qnext.external.services.jukebox.client.stream;

public interface PlaybackListener
{
    public static final int STATE_NEW = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_PAUSED = 3;

    void onStateChanged(int state);
    void onPositionChanged(int position);
}
