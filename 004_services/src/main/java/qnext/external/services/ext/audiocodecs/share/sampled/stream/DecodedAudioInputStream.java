package qnext.external.services.ext.audiocodecs.share.sampled.stream;

import javax.sound.sampled.AudioFormat;

import org.tritonus.share.TCircularBuffer;
import org.tritonus.share.sampled.convert.TAsynchronousFilteredAudioInputStream;

/**
 * Audio stream filled by a decoder: whenever the reader needs more bytes, one frame is decoded
 * into the output buffer.
 */
public abstract class DecodedAudioInputStream extends TAsynchronousFilteredAudioInputStream
{
	public DecodedAudioInputStream(AudioFormat format, long length)
	{
		super(format, length);
	}

	/**
	 * Decodes the next frame into the output buffer, or marks its end.
	 */
	public abstract void decodeFrame();

	protected OutputBuffer getOutputBuffer()
	{
		// Each call makes a new wrapper around the same circular buffer.
		return new OutputBuffer(getCircularBuffer());
	}

	public void execute()
	{
		// Each call decodes exactly one frame.
		decodeFrame();
	}

	/**
	 * The buffer that decoded bytes are written to, and whose end is marked after the last frame.
	 */
	protected static final class OutputBuffer
	{
		private final TCircularBuffer buffer;

		OutputBuffer(TCircularBuffer buffer)
		{
			this.buffer = buffer;
		}

		public int write(byte[] data, int offset, int length)
		{
			return buffer.write(data, offset, length);
		}

		public void markEndOfStream()
		{
			// Closing the circular buffer is what tells the reader there is no more data.
			buffer.close();
		}
	}
}
