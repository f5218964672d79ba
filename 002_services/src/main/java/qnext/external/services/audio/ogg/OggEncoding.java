/*
 * Ogg encoding type with a Vorbis constant. isOggEncoding matches any OggEncoding instance,
 * including ones built with other names.
 */
package qnext.external.services.audio.ogg;

import javax.sound.sampled.AudioFormat;

/**
 * Encoding of ogg file types.
 *
 */
public class OggEncoding extends AudioFormat.Encoding {

	public static final AudioFormat.Encoding vorbisEncoding = new OggEncoding("VORBISENC");

	public OggEncoding(String name) {
		super(name);
	}

	public static boolean isOggEncoding(AudioFormat.Encoding encoding) {
		return (encoding instanceof OggEncoding);
	}
}
