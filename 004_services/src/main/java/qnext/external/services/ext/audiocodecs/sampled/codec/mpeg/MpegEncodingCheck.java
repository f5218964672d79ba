package qnext.external.services.ext.audiocodecs.sampled.codec.mpeg;

import javax.sound.sampled.AudioFormat;

/**
 * Tells the encodings of MPEG audio (MPEG1L3 and the other layers and versions).
 */
public final class MpegEncodingCheck
{
	private MpegEncodingCheck()
	{
	}

	public static boolean matches(AudioFormat.Encoding encoding)
	{
		// The prefix test is case-sensitive. A null encoding gives false.
		return null != encoding && encoding.toString().startsWith("MPEG");
	}
}
