package qnext.external.services.ext.audiocodecs.lowlevel.ogg;

import qnext.external.services.ext.audiocodecs.sampled.convert.smart.SmartDecoder;

/**
 * Tells whether Ogg Vorbis encoding is available: the encoder is native, in the codec library of
 * this platform.
 */
public final class OggSupport
{
	private OggSupport()
	{
	}

	public static boolean isAvailable()
	{
		// The answer is whatever SmartDecoder.isNativeLoaded gives at the time of the call.
		return SmartDecoder.isNativeLoaded();
	}
}
