package qnext.external.services.ext.audiocodecs.sampled.convert.vorbis;

import javazoom.spi.vorbis.sampled.convert.VorbisFormatConversionProvider;

/**
 * Decodes Ogg Vorbis streams to PCM.
 */
public class VorbisConverter extends VorbisFormatConversionProvider
{
	/**
	 * This is static, so one id is kept for all instances.
	 */
	private static Integer registration;

	/**
	 * Records the registration id that the registry of the providers hands over.
	 */
	public static synchronized void register(Integer id)
	{
		// A later call replaces the id recorded before.
		registration = id;
	}
}
