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
	private final AudioFileFormat.Type type;

	protected JdkFileWriter(AudioFileFormat.Type type)
	{
		this.type = type;
	}

	public AudioFileFormat.Type[] getAudioFileTypes()
	{
		// A null type lists no file types, so this writer offers nothing to Java Sound.
		return (null == type) ? new AudioFileFormat.Type[0] : new AudioFileFormat.Type[] { type };
	}

	public AudioFileFormat.Type[] getAudioFileTypes(AudioInputStream stream)
	{
		// AudioSystem is only asked about the stream when a type is set. A null type answers
		// empty.
		return (null != type && AudioSystem.isFileTypeSupported(type, stream)) ? getAudioFileTypes()
				: new AudioFileFormat.Type[0];
	}

	public int write(AudioInputStream stream, AudioFileFormat.Type fileType, OutputStream out) throws IOException
	{
		check(fileType);
		return AudioSystem.write(stream, fileType, out);
	}

	public int write(AudioInputStream stream, AudioFileFormat.Type fileType, File out) throws IOException
	{
		check(fileType);
		return AudioSystem.write(stream, fileType, out);
	}

	private void check(AudioFileFormat.Type fileType)
	{
		// Rejects every type but the one given at construction, and every type when that was null.
		if (null == type || false == type.equals(fileType)) {
			throw new IllegalArgumentException("File type not supported: " + fileType);
		}
	}
}
