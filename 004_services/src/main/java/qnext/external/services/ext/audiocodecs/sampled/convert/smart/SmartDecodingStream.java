/*
 * Adapts SmartDecoder to DecodedAudioInputStream: the constructor wraps the source in a
 * KNativeDrivenInputStream and opens the decoder, and each decodeFrame call moves one decoded
 * frame into the output buffer.
 */
package qnext.external.services.ext.audiocodecs.sampled.convert.smart;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.ext.audiocodecs.share.sampled.KNativeDrivenInputStream;
import qnext.external.services.ext.audiocodecs.share.sampled.stream.DecodedAudioInputStream;

public class SmartDecodingStream extends DecodedAudioInputStream
{
	private SmartDecoder decoder = null;
	private byte[] buffer = null;

	public SmartDecodingStream(AudioFormat sourceFormat,
							   InputStream stream,
							   long streamLength) throws
		UnsupportedAudioFileException
	{
		super(sourceFormat,
			  -1L);

		KNativeDrivenInputStream extStream = new KNativeDrivenInputStream(stream,
															  streamLength);
		decoder = new SmartDecoder(extStream);
		// Allocated once and reused by every decodeFrame call, which copies out only the decoded
		// count.
		buffer = new byte[SmartDecoder.BUFFER_SIZE];
	}

	public void decodeFrame()
	{
		int decoded = decoder.decodeNextFrame(buffer);

		// A count of 0 writes nothing and leaves the stream open; only a negative count marks the
		// end of the stream.
		if (decoded >= 0)
		{
			getOutputBuffer().write(buffer,
					  0,
					  decoded);
		}
		else
		{
			getOutputBuffer().markEndOfStream();
		}
	}

	@Override
	public void close() throws IOException
	{
		super.close();
		decoder.close();
	}
}
