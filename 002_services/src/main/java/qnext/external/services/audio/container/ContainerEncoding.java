/*
 * Audio encodings for compressed bitstreams inside container files, with shared WMA and AAC
 * constants and static tests for them. isContainerEncoding accepts any ContainerEncoding instance,
 * while the other two tests compare against their constant through equals.
 */
package qnext.external.services.audio.container;

import javax.sound.sampled.AudioFormat;

/**
 * Encoding of the bitstream in the container files.
 * Bitstream can contain compressed audio.
 */
public class ContainerEncoding extends AudioFormat.Encoding {

	public static final AudioFormat.Encoding wmaEncoding = new ContainerEncoding("WMA");
	public static final AudioFormat.Encoding aacEncoding = new ContainerEncoding("AAC");

	public ContainerEncoding(String name) {
		super(name);
	}

	public static boolean isContainerEncoding(AudioFormat.Encoding enc) {
		return (enc instanceof ContainerEncoding);
	}

	public static boolean isAacEncoding(AudioFormat.Encoding encoding) {
		return aacEncoding.equals(encoding);
	}

	public static boolean isWmaEncoding(AudioFormat.Encoding encoding) {
		return wmaEncoding.equals(encoding);
	}
}
