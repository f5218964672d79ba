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

	/**
	 * Set while this thread asks the system's readers through a reader of this kind; one
	 * registered with the system is asked too, and then takes no file rather than ask again.
	 */
	private static final ThreadLocal ASKING = new ThreadLocal();

	private final AudioFileFormat.Type type;

	protected JdkFileReader(AudioFileFormat.Type type)
	{
		this.type = type;
	}

	public AudioFileFormat getAudioFileFormat(InputStream in) throws UnsupportedAudioFileException, IOException
	{
		ask();
		try {
			return withDuration(AudioSystem.getAudioFileFormat(in));
		} finally {
			ASKING.remove();
		}
	}

	public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException, IOException
	{
		ask();
		try {
			return withDuration(AudioSystem.getAudioFileFormat(url));
		} finally {
			ASKING.remove();
		}
	}

	public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException
	{
		ask();
		try {
			return withDuration(AudioSystem.getAudioFileFormat(file));
		} finally {
			ASKING.remove();
		}
	}

	public AudioInputStream getAudioInputStream(InputStream in) throws UnsupportedAudioFileException, IOException
	{
		getAudioFileFormat(in);
		ask();
		try {
			return AudioSystem.getAudioInputStream(in);
		} finally {
			ASKING.remove();
		}
	}

	public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException
	{
		getAudioFileFormat(url);
		ask();
		try {
			return AudioSystem.getAudioInputStream(url);
		} finally {
			ASKING.remove();
		}
	}

	public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException
	{
		getAudioFileFormat(file);
		ask();
		try {
			return AudioSystem.getAudioInputStream(new BufferedInputStream(new FileInputStream(file)));
		} finally {
			ASKING.remove();
		}
	}

	/**
	 * Marks this thread as asking the system's readers, until ASKING.remove().
	 * @throws UnsupportedAudioFileException when it already is
	 */
	private static void ask() throws UnsupportedAudioFileException
	{
		if (null != ASKING.get()) {
			throw new UnsupportedAudioFileException("Asked while asking the system's readers");
		}
		ASKING.set(Boolean.TRUE);
	}

	private AudioFileFormat withDuration(AudioFileFormat read) throws UnsupportedAudioFileException
	{
		if (false == type.equals(read.getType())) {
			throw new UnsupportedAudioFileException("Not a " + type + " file");
		}
		AudioFormat format = read.getFormat();
		Map properties = new HashMap(read.properties());
		if (read.getFrameLength() != AudioSystem.NOT_SPECIFIED && format.getFrameRate() > 0) {
			long duration = (long) (read.getFrameLength() * 1000000.0 / format.getFrameRate());
			properties.put(DURATION_KEY, Long.valueOf(duration));
		}
		return new TAudioFileFormat(read.getType(), format, read.getFrameLength(), read.getByteLength(), properties);
	}
}
