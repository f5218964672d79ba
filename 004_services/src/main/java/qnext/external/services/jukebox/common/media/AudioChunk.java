package qnext.external.services.jukebox.common.media;

/**
 * Container for time and audio data
 *
 */
public class AudioChunk
{

    private TimePosition position;
    private byte[] data;
    private long startTime;
    private long endTime;
    /**
     * size is given by the caller and is not checked against data.length.
     */
    private int size;

    /**
     * Creates object out of provided time and data
     *
     * @param pos Time position
     * @param value Data array
     * @param startTime Start time of the chunk
     * @param endTime End time of the chunk
     * @param size Chunk size
     */
    public AudioChunk(TimePosition pos, byte[] value, long startTime, long endTime, int size)
    {
        position = pos;
        data = value;
        this.startTime = startTime;
        this.endTime = endTime;
        this.size = size;
    }

    /**
     * Gets time position
     *
     * @return time position, quality and index
     */
    public TimePosition getPosition()
    {
        return position;
    }

    /**
     * Get chunk data
     *
     * @return chunk data
     */
    public byte[] getData()
    {
        return data;
    }

    /**
     * Gets chunk start time
     *
     * @return Corresponding container start time
     */
    public long getStartTime()
    {
        return startTime;
    }

    /**
     * Gets chunk end time
     *
     * @return Corresponding container end time
     */
    public long getEndTime()
    {
        return endTime;
    }

    /**
     * Gets chunk data size
     *
     * @return Chunk data length
     */
    public int getSize()
    {
        return size;
    }
}
