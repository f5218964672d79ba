package qnext.external.services.ext.audiocodecs.sampled.codec.wave;

import javax.sound.sampled.AudioFormat;

/**
 * Tells the linear PCM encodings (signed, unsigned and float samples) of wave files.
 */
public final class WaveEncodingCheck
{
	private WaveEncodingCheck()
	{
	}

	public static boolean matches(AudioFormat.Encoding encoding)
	{
		// The constants are on the left, so a null encoding gives false. Only the JDK's three PCM
		// encodings match.
		return AudioFormat.Encoding.PCM_SIGNED.equals(encoding) || AudioFormat.Encoding.PCM_UNSIGNED.equals(encoding)
				|| AudioFormat.Encoding.PCM_FLOAT.equals(encoding);
	}
}
