/*
 * Numeric Long keys for the audio info map filled by AudioInfoReader; KAudioInfo writes the key
 * numbers themselves to streams, so renumbering one changes the meaning of stored data.
 */
package qnext.external.services.lib.audio.file;

public interface AudioKeys {


	public static final Long KEY_RESERVED_0 = new Long(0);

	public static final Long KEY_CHANNELS = new Long(1);
	public static final Long KEY_SAMPLE_RATE = new Long(2);
	
	public static final Long KEY_MAX_BITRATE = new Long(3);
	public static final Long KEY_NOMINAL_BITRATE = new Long(4);
	public static final Long KEY_MIN_BITRATE = new Long(5);
	
	public static final Long KEY_DURATION_MICROS = new Long(6);
	
	public static final Long KEY_DURATION_SECONDS = new Long(7);

	public static final Long KEY_BYTE_LENGTH = new Long(8);
	
	public static final Long KEY_BITRATE_MODE = new Long(9);

}
