package qnext.external.services.audio.share;

import java.util.Map;

import javax.sound.sampled.AudioFormat;

import org.tritonus.share.sampled.TAudioFormat;

/**
 * AudioFormat that carries a map of properties (bitrate and others).
 */
public class ExtendedAudioFormat extends TAudioFormat {

	public ExtendedAudioFormat(AudioFormat.Encoding encoding, float sampleRate, int sampleSizeInBits,
	 int channels, int frameSize, float frameRate, boolean bigEndian, Map properties) {
		super(encoding, sampleRate, sampleSizeInBits, channels, frameSize, frameRate, bigEndian, properties);
	}

	public ExtendedAudioFormat(float sampleRate, int sampleSizeInBits, int channels, boolean signed,
	 boolean bigEndian, Map properties) {
		super(sampleRate, sampleSizeInBits, channels, signed, bigEndian, properties);
	}
}
