package qnext.external.services.ext.audiocodecs.sampled.file;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.spi.AudioFileWriter;

/**
 * Writer of one file type through the Java Sound writers of the JDK; a writer of no type (null)
 * writes nothing, for the formats whose encoder is not available.
 */
public abstract class JdkFileWriter extends AudioFileWriter
{
	/**
	 * Set while this thread asks the system's writers through a writer of this kind; one
	 * registered with the system is asked too, and then takes no file type rather than ask again.
	 */
	private static final ThreadLocal ASKING = new ThreadLocal();

	private final AudioFileFormat.Type type;

	protected JdkFileWriter(AudioFileFormat.Type type)
	{
		this.type = type;
	}

	public AudioFileFormat.Type[] getAudioFileTypes()
	{
		return (null == type) ? new AudioFileFormat.Type[0] : new AudioFileFormat.Type[] { type };
	}

	public AudioFileFormat.Type[] getAudioFileTypes(AudioInputStream stream)
	{
		if (false == ask()) {
			return new AudioFileFormat.Type[0];
		}
		try {
			return (null != type && AudioSystem.isFileTypeSupported(type, stream)) ? getAudioFileTypes()
					: new AudioFileFormat.Type[0];
		} finally {
			ASKING.remove();
		}
	}

	public int write(AudioInputStream stream, AudioFileFormat.Type fileType, OutputStream out) throws IOException
	{
		check(fileType);
		try {
			return AudioSystem.write(stream, fileType, out);
		} finally {
			ASKING.remove();
		}
	}

	public int write(AudioInputStream stream, AudioFileFormat.Type fileType, File out) throws IOException
	{
		check(fileType);
		try {
			return AudioSystem.write(stream, fileType, out);
		} finally {
			ASKING.remove();
		}
	}

	/**
	 * Takes only this writer's type, and marks this thread as asking the system's writers for the write.
	 */
	private void check(AudioFileFormat.Type fileType)
	{
		if (null == type || false == type.equals(fileType) || false == ask()) {
			throw new IllegalArgumentException("File type not supported: " + fileType);
		}
	}

	/**
	 * Marks this thread as asking the system's writers, until ASKING.remove().
	 * @return false when it already is
	 */
	private static boolean ask()
	{
		if (null != ASKING.get()) {
			return false;
		}
		ASKING.set(Boolean.TRUE);
		return true;
	}
}
