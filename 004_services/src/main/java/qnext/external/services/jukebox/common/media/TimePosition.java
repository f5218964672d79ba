package qnext.external.services.jukebox.common.media;

import javax.media.Time;

/**
 * Container for time and quality data
 *
 */
public class TimePosition
{

    private QualityLevel quality;
    private long time;
    private int index;

    /**
     * -1 means the hash has not been computed yet. A real hash of -1 is recomputed on every call,
     * with the same result.
     */
    private int hash = -1;

    /**
     * Creates object out of quality and time
     *
     * @param quality Quality level
     * @param time Time
     */
    public TimePosition(QualityLevel quality, long time)
    {
        // Index -1 marks a position that has no chunk index.
        this(quality, time, -1);
    }

    /**
     * Creates object out of quality and time
     *
     * @param quality Quality level
     * @param time Time
     * @param index Chunk index
     */
    public TimePosition(QualityLevel quality, long time, int index)
    {
        this.quality = quality;
        this.time = time;
        this.index = index;
    }

    /**
     * Gets quality info
     *
     * @return Quality level
     */
    public QualityLevel getQuality()
    {
        return quality;
    }

    /**
     * Gets time info
     *
     * @return time value
     */
    public long getTime()
    {
        return time;
    }

    /**
     * Gets chunk index info
     *
     * @return Chunk index
     */
    public int getIndex()
    {
        return index;
    }

    public int hashCode()
    {
        if (-1 == hash)
        {
            // Sum of fields, for example index 2, time 1000 and 128 kbps give 1130. time is
            // truncated to int, and quality must not be null.
            hash = index + (int) time + quality.getKbps();
        }

        return hash;
    }

    public boolean equals(Object obj)
    {
        // Any argument that is not a TimePosition throws ClassCastException instead of returning
        // false. Quality is compared by reference.
        TimePosition another = (TimePosition) obj;
        if (quality == another.quality && time == another.time && index == another.index)
        {
            return true;
        }

        return false;
    }

    /**
     * Gets position in the form of "position @ quality"
     *
     * @return time @ quality string
     */
    public String toString()
    {
        // time is passed to Time(long), which takes nanoseconds.
        return new Time(time).getSeconds() + "s @ " + quality.toString();
    }
}
