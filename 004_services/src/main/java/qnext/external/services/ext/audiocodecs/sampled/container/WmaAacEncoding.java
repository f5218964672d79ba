/*
 * Defines the WMA and AAC encodings that the container reader chooses between. isWmaAacEncoding
 * accepts any instance of this class, including ones built through the public constructor, while
 * isAac and isWma compare against the two shared constants with equals.
 */
package qnext.external.services.ext.audiocodecs.sampled.container;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;

public class WmaAacEncoding extends Encoding {

	public final static AudioFormat.Encoding WMA = new WmaAacEncoding("WMA");
	public final static AudioFormat.Encoding AAC = new WmaAacEncoding("AAC");
	
	public WmaAacEncoding(final String name) {
        super(name);
    }
	
	public static boolean isWmaAacEncoding(final AudioFormat.Encoding encoding) {
		return encoding instanceof WmaAacEncoding;
	}
	
	public static boolean isAac(final AudioFormat.Encoding encoding) {
		return WmaAacEncoding.AAC.equals(encoding);
	}
	
	public static boolean isWma(final AudioFormat.Encoding encoding) {
		return WmaAacEncoding.WMA.equals(encoding);
	}
}
