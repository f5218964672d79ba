/*
 * Defines the VORBISENC encoding; because the constructor is public, isVorbisEncoding accepts any
 * instance of this class, not only that constant.
 */
package qnext.external.services.ext.audiocodecs.sampled.ogg;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;

public class VorbisEncoding extends Encoding {

	public VorbisEncoding(String name) {
		super(name);
	}

	public final static Encoding VORBISENC = new VorbisEncoding("VORBISENC");

	public static boolean isVorbisEncoding(AudioFormat.Encoding encoding) {
		return encoding instanceof VorbisEncoding;
	}
}
