package qnext.external.services.ext.audiocodecs.sampled.codec.au;

import javax.sound.sampled.AudioFormat;

/**
 * Tells the logarithmic encodings (mu-law, a-law) of Sun audio files.
 */
public final class AuEncodingCheck
{
	private AuEncodingCheck()
	{
	}

	public static boolean matches(AudioFormat.Encoding encoding)
	{
		// The constants are on the left, so a null encoding gives false. Only the JDK's ULAW and
		// ALAW match.
		return AudioFormat.Encoding.ULAW.equals(encoding) || AudioFormat.Encoding.ALAW.equals(encoding);
	}
}
