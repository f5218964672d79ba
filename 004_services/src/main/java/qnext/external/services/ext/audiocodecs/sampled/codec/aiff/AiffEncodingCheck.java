package qnext.external.services.ext.audiocodecs.sampled.codec.aiff;

import javax.sound.sampled.AudioFormat;

/**
 * Tells the encodings named after AIFF and AIFF-C.
 */
public final class AiffEncodingCheck
{
	private AiffEncodingCheck()
	{
	}

	public static boolean matches(AudioFormat.Encoding encoding)
	{
		// The prefix test ignores case, so any encoding name starting "AIF" matches. A null
		// encoding gives false.
		return null != encoding && encoding.toString().toUpperCase().startsWith("AIF");
	}
}
