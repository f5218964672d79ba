package qnext.external.services.lib.audio.provider;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Reads the format of an audio file.
 */
public interface AudioFileFormatReader
{
	/**
	 * Throws UnsupportedAudioFileException when no format can be read from the file.
	 */
	public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException;
}
