package qnext.external.services.ext.audiocodecs.sampled.file;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

import org.tritonus.share.sampled.file.TAudioFileFormat;

/**
 * Reader of one uncompressed file type through the Java Sound readers of the JDK; the format read
 * gets the "duration" property (microseconds) that the tag readers take.
 */
public abstract class JdkFileReader extends AudioFileReader
{
	private static final String DURATION_KEY = "duration";

	private final AudioFileFormat.Type type;

	protected JdkFileReader(AudioFileFormat.Type type)
	{
		this.type = type;
	}

	public AudioFileFormat getAudioFileFormat(InputStream in) throws UnsupportedAudioFileException, IOException
	{
		// Any installed reader may supply this format. withDuration then rejects any type other
		// than this reader's.
		return withDuration(AudioSystem.getAudioFileFormat(in));
	}

	public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException, IOException
	{
		return withDuration(AudioSystem.getAudioFileFormat(url));
	}

	public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException
	{
		return withDuration(AudioSystem.getAudioFileFormat(file));
	}

	public AudioInputStream getAudioInputStream(InputStream in) throws UnsupportedAudioFileException, IOException
	{
		// This call only checks the type, throwing UnsupportedAudioFileException when the stream
		// is another type.
		getAudioFileFormat(in);
		return AudioSystem.getAudioInputStream(in);
	}

	public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException
	{
		getAudioFileFormat(url);
		return AudioSystem.getAudioInputStream(url);
	}

	public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException
	{
		getAudioFileFormat(file);
		// AudioSystem needs a stream that supports mark and reset, which a bare FileInputStream
		// does not. Hence the buffer.
		return AudioSystem.getAudioInputStream(new BufferedInputStream(new FileInputStream(file)));
	}

	private AudioFileFormat withDuration(AudioFileFormat read) throws UnsupportedAudioFileException
	{
		if (false == type.equals(read.getType())) {
			throw new UnsupportedAudioFileException("Not a " + type + " file");
		}
		AudioFormat format = read.getFormat();
		// The properties are copied because AudioFileFormat.properties() returns a map that cannot
		// be changed.
		Map properties = new HashMap(read.properties());
		if (read.getFrameLength() != AudioSystem.NOT_SPECIFIED && format.getFrameRate() > 0) {
			// For example, 441000 frames at 44100 frames per second gives 10000000 microseconds.
			// No duration is set when the length is unknown or the rate is not positive.
			long duration = (long) (read.getFrameLength() * 1000000.0 / format.getFrameRate());
			properties.put(DURATION_KEY, Long.valueOf(duration));
		}
		// The format is rebuilt as a TAudioFileFormat so it can carry the added properties.
		return new TAudioFileFormat(read.getType(), format, read.getFrameLength(), read.getByteLength(), properties);
	}
}
