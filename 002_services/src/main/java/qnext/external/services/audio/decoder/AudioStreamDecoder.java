package qnext.external.services.audio.decoder;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.media.audio.stream.io.BoundedInputStream;
import qnext.external.services.media.audio.stream.io.source.AbstractAudioSource;

public class AudioStreamDecoder extends AbstractAudioSource
{
    private byte [] frameBuffer = null;
    private NativeDecoder decoder = null;

    /**
     * Decodes the given stream and passes decoded frames to this source's pipe.
     */
    public AudioStreamDecoder(AudioFormat format, InputStream us, long length) throws UnsupportedAudioFileException
    {
        super(format, -1L);
        BoundedInputStream ius = new BoundedInputStream(us, length);
        // Throws UnsupportedAudioFileException when the codec library is not loaded or the native
        // open returns a zero handle, so no half-built source is left.
        decoder = new NativeDecoder(ius);
        frameBuffer = new byte[NativeDecoder.BYTE_BUFFER_SIZE];
    }

    @Override
    public void writeNextFrame()
    {
        // decode next frame to the buffer and pass the decoded data to the pipe
        int decodedBytes = decoder.decodeFrame(frameBuffer);

        // A zero byte count still goes through write; only a negative result, the end of the
        // stream, closes the pipe.
        if(decodedBytes >= 0)
            getPipe().write(frameBuffer, 0, decodedBytes);
        else
            getPipe().close();
    }

    public void close() throws IOException
    {
        // The source is closed before the native decoder is released.
        super.close();
        decoder.close();
    }
}
