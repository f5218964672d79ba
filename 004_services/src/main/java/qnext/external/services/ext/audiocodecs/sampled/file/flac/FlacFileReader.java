package qnext.external.services.ext.audiocodecs.sampled.file.flac;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

/**
 * Reader of FLAC files: no FLAC decoder is available, so every file is reported unsupported.
 */
public class FlacFileReader extends AudioFileReader
{
	public AudioFileFormat getAudioFileFormat(InputStream in) throws UnsupportedAudioFileException, IOException
	{
		// Every entry point throws this checked exception, so AudioSystem goes on to its next
		// registered reader.
		throw unsupported();
	}

	public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException, IOException
	{
		throw unsupported();
	}

	public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException
	{
		throw unsupported();
	}

	public AudioInputStream getAudioInputStream(InputStream in) throws UnsupportedAudioFileException, IOException
	{
		throw unsupported();
	}

	public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException
	{
		throw unsupported();
	}

	public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException
	{
		throw unsupported();
	}

	/**
	 * A new exception is built on each call, so each one carries the stack of its own caller.
	 */
	private static UnsupportedAudioFileException unsupported()
	{
		return new UnsupportedAudioFileException("FLAC decoding is not available");
	}
}
