package qnext.external.services.audio.share.file;

import java.util.Map;

import javax.sound.sampled.AudioFormat;

import org.tritonus.share.sampled.file.TAudioFileFormat;

/**
 * AudioFileFormat that keeps its byte length and carries a map of properties (duration, title and
 * others).
 */
public class ExtendedAudioFileFormat extends TAudioFileFormat {

	public ExtendedAudioFileFormat(Type type, AudioFormat format, int lengthInFrames, int lengthInBytes,
	 Map properties) {
		super(type, format, lengthInFrames, lengthInBytes, properties);
	}
}
