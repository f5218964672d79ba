package qnext.external.services.lib.audio.applet.jlgui.info;

import java.io.File;
import java.net.URL;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import qnext.external.services.lib.audio.backend.AudioSystemHolder;

/**
 * Reads the audio info of a file path or URL through the audio back end: length, bit rate, sample
 * rate and channels from the format, title and artist from the file properties (tags).
 */
public class AudioInfoRegistry
{
    private static AudioInfoRegistry instance;

    public static synchronized AudioInfoRegistry getInstance()
    {
        if (null == instance)
            instance = new AudioInfoRegistry();
        return instance;
    }

    /**
     * @return the info of the resource, or null when it cannot be read
     */
    public AudioInfo getAudioInfo(String resource)
    {
        try
        {
            AudioFileFormat aff;
            if (resource.indexOf("://") > 0 || resource.startsWith("file:"))
                aff = AudioSystemHolder.getInstance().getAudioFileFormat(new URL(resource));
            else
                aff = AudioSystemHolder.getInstance().getAudioFileFormat(new File(resource));
            return new FormatInfo(aff);
        }
        catch (Exception e)
        {
            // Every failure yields null instead of an exception: a malformed URL, an unreadable or
            // unsupported file, a null resource, or a bad tag in FormatInfo.
            return null;
        }
    }

    private static class FormatInfo implements AudioInfo
    {
        private final long duration;
        private final int bitRate;
        private final int sampleRate;
        private final int channels;
        private final String title;
        private final String artist;

        FormatInfo(AudioFileFormat aff)
        {
            Map props = aff.properties();
            AudioFormat format = aff.getFormat();
            // The "duration" property is in microseconds: 215,000,000 gives 215 seconds. The
            // fallback divides frames by frame rate, so 441,000 frames at 44,100 per second give
            // 10. Both truncate.
            Object micros = props.get("duration");
            if (micros instanceof Number)
                duration = ((Number) micros).longValue() / 1000000L;
            else if (aff.getFrameLength() != AudioSystem.NOT_SPECIFIED && format.getFrameRate() > 0)
                duration = (long) (aff.getFrameLength() / format.getFrameRate());
            else
                duration = -1;
            // The generic key is tried first, then the MP3 and Ogg nominal keys. Only signed PCM
            // falls back to frame rate × frame size × 8, so 44,100 × 4 × 8 gives 1,411,200.
            Object rate = props.get("bitrate");
            if (null == rate)
                rate = props.get("mp3.bitrate.nominal.bps");
            if (null == rate)
                rate = props.get("ogg.bitrate.nominal.bps");
            if (rate instanceof Number)
                bitRate = ((Number) rate).intValue();
            else if (format.getFrameRate() > 0 && format.getFrameSize() > 0
                && AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding()))
                bitRate = (int) (format.getFrameRate() * format.getFrameSize() * 8);
            else
                bitRate = -1;
            // An unspecified rate (-1.0) stays -1 after the cast.
            sampleRate = (int) format.getSampleRate();
            channels = format.getChannels();
            // A tag that is not a String throws ClassCastException here, which getAudioInfo turns
            // into null.
            title = (String) props.get("title");
            artist = (String) props.get("author");
        }

        public long getDuration()
        {
            return duration;
        }

        public int getBitRate()
        {
            return bitRate;
        }

        public int getSampleRate()
        {
            return sampleRate;
        }

        public int getChannelCount()
        {
            return channels;
        }

        public String getTitle()
        {
            return title;
        }

        public String getArtist()
        {
            return artist;
        }
    }
}
