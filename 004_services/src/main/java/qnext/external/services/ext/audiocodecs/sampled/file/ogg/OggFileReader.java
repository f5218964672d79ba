package qnext.external.services.ext.audiocodecs.sampled.file.ogg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.spi.vorbis.sampled.file.VorbisAudioFileReader;

import org.tritonus.share.sampled.file.TAudioFileFormat;

import qnext.external.services.ext.audiocodecs.sampled.ogg.VorbisEncoding;

/**
 * Ogg Vorbis file reader: the formats read carry the Vorbis encoding of this package, with the
 * stream properties (comments, duration) of the file.
 */
public class OggFileReader extends VorbisAudioFileReader
{
	/**
	 * Only the format queries are wrapped. getAudioInputStream is inherited unchanged.
	 */
	public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException
	{
		return withEncoding(super.getAudioFileFormat(file));
	}

	public AudioFileFormat getAudioFileFormat(InputStream in) throws UnsupportedAudioFileException, IOException
	{
		return withEncoding(super.getAudioFileFormat(in));
	}

	public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException, IOException
	{
		return withEncoding(super.getAudioFileFormat(url));
	}

	/**
	 * Keeps the parent's rate, sample size, channels, frame size and rate, byte order and format
	 * properties. Only the encoding becomes VORBISENC.
	 */
	private static AudioFileFormat withEncoding(AudioFileFormat read)
	{
		AudioFormat format = read.getFormat();
		AudioFormat vorbis = new AudioFormat(VorbisEncoding.VORBISENC, format.getSampleRate(),
				format.getSampleSizeInBits(), format.getChannels(), format.getFrameSize(),
				format.getFrameRate(), format.isBigEndian(), format.properties());
		Map properties = read.properties();
		// Type, frame and byte lengths, and the properties map of the parent's result are carried
		// over.
		return new TAudioFileFormat(read.getType(), vorbis, read.getFrameLength(), read.getByteLength(), properties);
	}
}
