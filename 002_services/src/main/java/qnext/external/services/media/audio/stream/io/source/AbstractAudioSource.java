package qnext.external.services.media.audio.stream.io.source;

import javax.sound.sampled.AudioFormat;

import org.tritonus.share.TCircularBuffer;
import org.tritonus.share.sampled.convert.TAsynchronousFilteredAudioInputStream;

/**
 * An audio stream filled on demand: each read that finds the pipe empty calls writeNextFrame(),
 * which writes the next decoded frame into the pipe, or closes it at the end of the stream.
 */
public abstract class AbstractAudioSource extends TAsynchronousFilteredAudioInputStream
{
    public AbstractAudioSource(AudioFormat format, long frameLength)
    {
        super(format, frameLength);
    }

    /**
     * Writes the next frame into getPipe(), or closes the pipe at the end of the stream.
     */
    public abstract void writeNextFrame();

    /**
     * Subclasses write their decoded bytes into this buffer.
     */
    protected TCircularBuffer getPipe()
    {
        return getCircularBuffer();
    }

    /**
     * Called by the base stream when a read finds the pipe empty; the work is done by
     * writeNextFrame().
     */
    public void execute()
    {
        writeNextFrame();
    }
}
