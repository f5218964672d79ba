/*
 * Reads container audio through a native decoder that a global switch can turn off.
 * parseFileFormat wraps the input in a KNativeDrivenInputStream and asks a SmartDecoder for string
 * metadata. It turns that metadata into property maps and a TAudioFormat, using AAC and MP4 unless
 * the codec id marks WMA. openAudioInputStream marks a rewindable stream, probes it with
 * parseFileFormat, rewinds, and hands the same stream to a SmartDecodingStream. Both entry points
 * throw UnsupportedAudioFileException when isSmartSupported is false.
 */
package qnext.external.services.ext.audiocodecs.sampled.container;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFileFormat.Type;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.ext.audiocodecs.sampled.convert.smart.SmartDecoder;
import qnext.external.services.ext.audiocodecs.sampled.convert.smart.SmartDecodingStream;
import qnext.external.services.ext.audiocodecs.share.sampled.KNativeDrivenInputStream;
import org.tritonus.share.sampled.TAudioFormat;
import qnext.external.services.ext.audiocodecs.share.sampled.file.AudioFileReaderBase;
import org.tritonus.share.sampled.file.TAudioFileFormat;
import qnext.external.services.lib.external.util.Desktop;

public class SmartFileReader extends AudioFileReaderBase {
	
	private final static int SMART_FORMAT_ID_ALT = 64000;
	private final static int SMART_FORMAT_ID	 = 64001;
	
	private final static String ENCODING_KEY=	"encoding";
	
	//// Smart Meta
	
	private final static String AUTHOR_KEY = 	"author";
	private final static String TITLE_KEY = 	"title";
	private final static String ALBUM_KEY = 	"album";
	private final static String GENRE_KEY = 	"genre";
	private final static String BITRATE_KEY = 	"bitrate";
	private final static String DURATION_KEY = 	"duration";
	
	private final static String SAMPLE_RATE_KEY =	"sample_rate";
	private final static String BITS_PER_SAMPLE_KEY =	"bits_per_sample";
	private final static String CHANNELS_KEY =	"channels";
	
	/**
	 * Static, so setEnabled switches every reader in the process at once; the flag is read again
	 * on each parse and open call.
	 */
	private static boolean enabled=true;
	
	public static void setEnabled(boolean enabled) {
		SmartFileReader.enabled = enabled;
	}
	
	/**
	 * True only when the switch is on and the native decoder library reports that it is loaded.
	 */
	public static boolean isSmartSupported() {
		return enabled && SmartDecoder.isNativeLoaded();
	}
	
	public SmartFileReader() {
		super(SMART_FORMAT_ID, true);
	}

	protected AudioFileFormat parseFileFormat(final InputStream stream,
			final long datalen) throws UnsupportedAudioFileException, IOException {
		
		if(!isSmartSupported() ){throw new UnsupportedAudioFileException("Smart not supported");}
		
		KNativeDrivenInputStream KNStream = new KNativeDrivenInputStream(stream, datalen);
		
		final SmartDecoder decoder = new SmartDecoder(KNStream);
		final Map meta = decoder.getMetaInfo();
		// The decoder is used only to read metadata, so it is closed before the result is checked;
		// a null map still leaves no decoder open.
		decoder.close();

		if (meta == null) {
			throw new UnsupportedAudioFileException("Unable to get meta information");
		}

		final Map formatProperties = new HashMap();
		final Map fileProperties = new HashMap();
		
		copyMetadata(formatProperties, fileProperties, meta);
		
		// Metadata values arrive as strings, and each absent key falls back to a default, giving
		// 44100 Hz, 16 bits and 2 channels when none are present; a malformed number throws
		// NumberFormatException out of this method.
		float sampleRate = 44100;
		String strSampleRate = (String)meta.get(SAMPLE_RATE_KEY);
		if( strSampleRate != null) {
			sampleRate = Float.parseFloat(strSampleRate);
		}
		
		int sampleSize = 16;
		String strSampleSize = (String)meta.get(BITS_PER_SAMPLE_KEY);
		if( strSampleSize != null) {
			sampleSize = Integer.parseInt(strSampleSize);
		}
		
		int channels = 2;
		String strChannels = (String)meta.get(CHANNELS_KEY);
		if( strChannels != null) {
			channels = Integer.parseInt(strChannels);
		}
		
		// codec_id check: these two ids mark WMA content
		
		AudioFormat.Encoding encoding = WmaAacEncoding.AAC;
		Type fileType=ContainerFormat.mp4Type;
		
		String strCodecId = (String)meta.get("codec_id");
		if(strCodecId != null) {
			
			// A codec_id that is not a decimal integer throws NumberFormatException rather than
			// falling back to AAC.
			int codecId = Integer.parseInt(strCodecId);
			
			if(codecId == 86024 || codecId ==86025) {
				encoding = WmaAacEncoding.WMA;
				fileType=ContainerFormat.wmaType;
			}
		}
		
		fileProperties.put(ENCODING_KEY,encoding.toString());
		
		final TAudioFormat format = new TAudioFormat(
				encoding, 
				sampleRate,
				sampleSize, 
				channels,
				-1,// frame size unknown
				-1f,// frame rate unknown
				Desktop.isBigEndian(), 
				formatProperties);

		return new TAudioFileFormat(
				fileType, 
				format, 
				-1, 
				(int) datalen, 
				fileProperties);
	}

	protected AudioInputStream openAudioInputStream(final InputStream stream,
			final long datalen) throws UnsupportedAudioFileException,
			IOException {
		
		if(!isSmartSupported() ){throw new UnsupportedAudioFileException("Smart not supported");}
		
		InputStream bufferedStream;
		
		// The stream must support mark and reset because it is read twice: once to probe the
		// format, then again from the start by the decoder. A BufferedInputStream supplies this
		// when the caller's stream does not.
		if (stream.markSupported()) {
			bufferedStream = stream;
		} else {
			bufferedStream = new BufferedInputStream(stream);
		}
		
		bufferedStream.mark(markLimit);
		
		final AudioFileFormat format = parseFileFormat(bufferedStream, datalen);
		
		// rewind to the start after probing the format
		bufferedStream.reset();
		bufferedStream.mark(-1);
		bufferedStream.reset();

		final AudioFormat srcFormat = format.getFormat();
		
		// Describes the samples the decoder emits: the same rate, size and channels as the probed
		// format, in the platform's byte order, with 8-bit samples flagged unsigned and all other
		// sizes signed.
		final AudioFormat streamFormat = new TAudioFormat(
				srcFormat.getSampleRate(), 
				srcFormat.getSampleSizeInBits(), 
				srcFormat.getChannels(), 
				srcFormat.getSampleSizeInBits() != 8,
				Desktop.isBigEndian(), 
				srcFormat.properties());
		
		return new SmartDecodingStream(streamFormat, bufferedStream, datalen);
	}

	/**
	 * Copies only the keys present in the metadata. bitrate goes to both maps as an Integer and
	 * duration to the file map as a Long, both through decode, so a value such as 0x10 reads as
	 * 16. author, album, title and genre go to the file map unchanged.
	 */
	private void copyMetadata(final Map formatProperties, final Map fileProperties, final Map meta) {
		
		String bitrate = (String) meta.get(BITRATE_KEY);
		
		if (bitrate != null) {
			final Integer bitrate1 = Integer.decode(bitrate);
			formatProperties.put(BITRATE_KEY, bitrate1);
			fileProperties.put(BITRATE_KEY, bitrate1);
		}
		
		String duration = (String) meta.get(DURATION_KEY);
		
		if (duration != null) {
			fileProperties.put(DURATION_KEY, Long.decode(duration));
		}
		
		String author = (String) meta.get(AUTHOR_KEY);
		
		if (author != null) {
			fileProperties.put(AUTHOR_KEY, author);
		}
		
		String album = (String) meta.get(ALBUM_KEY);
		
		if (album != null) {
			fileProperties.put(ALBUM_KEY, album);
		}
		
		String title = (String) meta.get(TITLE_KEY);
		
		if (title != null) {
			fileProperties.put(TITLE_KEY, title);
		}
		
		String genre = (String) meta.get(GENRE_KEY);
		
		if (genre != null) {
			fileProperties.put(GENRE_KEY, genre);
		}
	}
}
