package qnext.external.services.lib.audio.provider;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.AudioFileWriter;
import javax.sound.sampled.spi.FormatConversionProvider;

/**
 * Reads, converts and writes audio through the providers of a registry, as AudioSystem does
 * through the installed ones: the reader chosen for a file's name is asked first, then the others.
 */
public abstract class ProviderRegistry implements AudioFileFormatReader
{
	/**
	 * The order of the list decides which provider is asked, and wins, first.
	 */
	protected abstract List getProviders(Class cls);

	protected abstract String getDefaultProviderClassName(Class cls);

	protected abstract String getDefaultInstanceName(Class cls);

	/**
	 * @return the reader registered for the file's name, or null
	 */
	protected abstract AudioFileReader findReader(File file);

	public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException
	{
		AudioFileReader first = findReader(file);
		if (null != first) {
			// Only UnsupportedAudioFileException moves on to the other readers; an IOException
			// ends the search at once.
			try {
				return first.getAudioFileFormat(file);
			} catch (UnsupportedAudioFileException e) {
				// the other readers are tried
			}
		}
		for (Iterator itr = getProviders(AudioFileReader.class).iterator(); itr.hasNext();) {
			AudioFileReader reader = (AudioFileReader) itr.next();
			// The reader chosen by name has already refused the file, so it is not asked twice.
			if (reader != first) {
				try {
					return reader.getAudioFileFormat(file);
				} catch (UnsupportedAudioFileException e) {
					// next reader
				}
			}
		}
		// Reached only when every reader refused the file.
		throw new UnsupportedAudioFileException("No reader for " + file);
	}

	public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException
	{
		AudioFileReader first = findReader(file);
		if (null != first) {
			try {
				// As in getAudioFileFormat, a refusal falls through to the other readers, while an
				// IOException ends the search.
				return first.getAudioInputStream(file);
			} catch (UnsupportedAudioFileException e) {
				// the other readers are tried
			}
		}
		for (Iterator itr = getProviders(AudioFileReader.class).iterator(); itr.hasNext();) {
			AudioFileReader reader = (AudioFileReader) itr.next();
			if (reader != first) {
				try {
					return reader.getAudioInputStream(file);
				} catch (UnsupportedAudioFileException e) {
					// next reader
				}
			}
		}
		throw new UnsupportedAudioFileException("No reader for " + file);
	}

	/**
	 * @return the source converted to the target format by the first converter that can
	 */
	public AudioInputStream getAudioInputStream(AudioFormat target, AudioInputStream source)
	{
		// A matching source is returned as it is, with no converter in between.
		if (source.getFormat().matches(target)) {
			return source;
		}
		for (Iterator itr = getProviders(FormatConversionProvider.class).iterator(); itr.hasNext();) {
			FormatConversionProvider converter = (FormatConversionProvider) itr.next();
			if (converter.isConversionSupported(target, source.getFormat())) {
				return converter.getAudioInputStream(target, source);
			}
		}
		// Falls back to the installed providers, where an unsupported conversion throws
		// IllegalArgumentException.
		return AudioSystem.getAudioInputStream(target, source);
	}

	/**
	 * @return the source converted to the target encoding by the first converter that can
	 */
	public AudioInputStream getAudioInputStream(AudioFormat.Encoding target, AudioInputStream source)
	{
		// A source already in the target encoding is returned as it is.
		if (source.getFormat().getEncoding().equals(target)) {
			return source;
		}
		for (Iterator itr = getProviders(FormatConversionProvider.class).iterator(); itr.hasNext();) {
			FormatConversionProvider converter = (FormatConversionProvider) itr.next();
			if (converter.isConversionSupported(target, source.getFormat())) {
				return converter.getAudioInputStream(target, source);
			}
		}
		return AudioSystem.getAudioInputStream(target, source);
	}

	/**
	 * @return the file types that the writers can write the stream as
	 */
	public AudioFileFormat.Type[] getAudioFileTypes(AudioInputStream stream)
	{
		// A linked set drops types reported by several writers and keeps the order in which they
		// were first seen.
		Set types = new LinkedHashSet();
		for (Iterator itr = getProviders(AudioFileWriter.class).iterator(); itr.hasNext();) {
			AudioFileWriter writer = (AudioFileWriter) itr.next();
			AudioFileFormat.Type[] some = writer.getAudioFileTypes(stream);
			for (int i = 0; i < some.length; i++) {
				types.add(some[i]);
			}
		}
		return (AudioFileFormat.Type[]) types.toArray(new AudioFileFormat.Type[types.size()]);
	}

	/**
	 * Writes the stream by the first writer that takes the type.
	 * @return the number of bytes written
	 */
	public int write(AudioInputStream stream, AudioFileFormat.Type type, OutputStream out) throws IOException
	{
		for (Iterator itr = getProviders(AudioFileWriter.class).iterator(); itr.hasNext();) {
			AudioFileWriter writer = (AudioFileWriter) itr.next();
			// Writers are not asked in the installed providers; with no registered writer for the
			// type, IllegalArgumentException is thrown.
			if (writer.isFileTypeSupported(type, stream)) {
				return writer.write(stream, type, out);
			}
		}
		throw new IllegalArgumentException("No writer for " + type);
	}

	/**
	 * Writes the stream to the file by the first writer that takes the type.
	 * @return the number of bytes written
	 */
	public int write(AudioInputStream stream, AudioFileFormat.Type type, File out) throws IOException
	{
		// Same choice of writer as the stream variant, so both write the same file type the same
		// way.
		for (Iterator itr = getProviders(AudioFileWriter.class).iterator(); itr.hasNext();) {
			AudioFileWriter writer = (AudioFileWriter) itr.next();
			if (writer.isFileTypeSupported(type, stream)) {
				return writer.write(stream, type, out);
			}
		}
		throw new IllegalArgumentException("No writer for " + type);
	}
}
