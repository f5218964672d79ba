package qnext.external.services.lib.audio.file.analysis;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Tells whether the start of an encoded audio stream is silent, by decoding it to 16-bit PCM.
 */
public class SilenceDetector
{
	/** Largest sample value still counted as silence, of 32767 **/
	private static final int THRESHOLD = 64;

	/**
	 * @return true when every decoded sample is below the threshold; false when the stream has
	 *         sound or cannot be decoded
	 */
	public static boolean isSilent(InputStream stream)
	{
		try {
			AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(stream));
			AudioFormat source = in.getFormat();
			// 16-bit signed little-endian PCM at the source's rate and channels, so a frame is 2
			// bytes a channel.
			AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, source.getSampleRate(), 16,
				source.getChannels(), source.getChannels() * 2, source.getSampleRate(), false);
			AudioInputStream samples = AudioSystem.getAudioInputStream(pcm, in);
			byte[] buffer = new byte[4096];
			int count;
			boolean any = false;
			while ((count = samples.read(buffer)) > 0) {
				for (int i = 0; i + 1 < count; i += 2) {
					any = true;
					// Low byte first: bytes 0x40 0x00 give 64, still silent; 0x41 0x00 give 65,
					// sound.
					if (Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))) > THRESHOLD) {
						return false;
					}
				}
			}
			// A stream that yields no sample is not silent.
			return any;
		} catch (IOException e) {
			return false;
		} catch (Exception e) {
			// not a stream the audio readers know
			return false;
		}
	}
}
