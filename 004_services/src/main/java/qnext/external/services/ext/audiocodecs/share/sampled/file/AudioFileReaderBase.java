package qnext.external.services.ext.audiocodecs.share.sampled.file;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.tritonus.share.sampled.file.TAudioFileReader;

/**
 * Base of the audio file readers that parse a stream of a known length: the stream is marked up
 * to markLimit bytes while its format is parsed.
 */
public abstract class AudioFileReaderBase extends TAudioFileReader
{
	protected final int markLimit;

	protected AudioFileReaderBase(int markLimit, boolean rereading)
	{
		super(markLimit, rereading);
		// Kept for subclasses. The same limit is also passed to the Tritonus base.
		this.markLimit = markLimit;
	}

	protected abstract AudioFileFormat parseFileFormat(InputStream stream, long length)
		throws UnsupportedAudioFileException, IOException;

	protected abstract AudioInputStream openAudioInputStream(InputStream stream, long length)
		throws UnsupportedAudioFileException, IOException;

	protected AudioFileFormat getAudioFileFormat(InputStream stream, long length)
		throws UnsupportedAudioFileException, IOException
	{
		// The length goes on unchanged, so the subclass decides how an unknown length is handled.
		return parseFileFormat(stream, length);
	}

	protected AudioInputStream getAudioInputStream(InputStream stream, long length)
		throws UnsupportedAudioFileException, IOException
	{
		return openAudioInputStream(stream, length);
	}
}
