package qnext.external.services.lib.audio.applet.jlgui.info;

/**
 * What is known of one audio resource.
 */
public interface AudioInfo
{
    /** @return the length in seconds, -1 when unknown */
    long getDuration();

    /** @return bits per second, -1 when unknown */
    int getBitRate();

    /**
     * For a FormatInfo, the sample rate is -1 when the format leaves it unspecified.
     */
    int getSampleRate();

    int getChannelCount();

    /**
     * Title and artist may be null when the resource carries no such tag.
     */
    String getTitle();

    String getArtist();
}
