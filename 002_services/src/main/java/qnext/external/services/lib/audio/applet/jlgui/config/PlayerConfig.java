package qnext.external.services.lib.audio.applet.jlgui.config;

/**
 * Settings of the player: shuffle, repeat mode and when the audio info of playlist entries is read.
 */
public class PlayerConfig
{
    /** Audio info is read for every entry. */
    public static final String TYPE_ALL = "All";

    /** Audio info is read for enabled entries only. */
    public static final String TYPE_ENABLED = "Enabled";

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static PlayerConfig instance;

    private boolean shuffle = false;

    /** "RepeatAll", "RepeatOnce" or "NoRepeat"; always one of these literals. */
    private String repeatMode = "RepeatAll";

    private String type = TYPE_ALL;

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized PlayerConfig getInstance()
    {
        if (null == instance)
            instance = new PlayerConfig();
        return instance;
    }

    public boolean isShuffle()
    {
        return shuffle;
    }

    public void setShuffle(boolean shuffle)
    {
        this.shuffle = shuffle;
    }

    public String getRepeatMode()
    {
        return repeatMode;
    }

    public void setRepeatMode(String mode)
    {
        // Interning makes the stored mode the same object as an equal literal, so identity
        // comparison with the literals holds; a null mode throws NullPointerException.
        this.repeatMode = mode.intern();
    }

    public String getType()
    {
        return type;
    }
}
