/*
 * Reads container audio files through the native decoder and reports them as Java Sound formats.
 * getAudioFileFormat opens a short-lived NativeDecoder to fetch string metadata, then fills
 * defaults and picks the encoding and file type. getAudioInputStream probes the format on a marked
 * stream and rewinds it, then wraps the same stream in an AudioStreamDecoder that yields PCM. Both
 * entry points check isSupported first, which depends on a static flag shared by every instance.
 */
package qnext.external.services.audio.container;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.audio.decoder.AudioStreamDecoder;
import qnext.external.services.audio.decoder.NativeDecoder;
import org.tritonus.share.sampled.TAudioFormat;
import qnext.external.services.audio.share.MediaInputStream;
import qnext.external.services.audio.share.file.BaseAudioFileReader;
import org.tritonus.share.sampled.file.TAudioFileFormat;
import qnext.external.services.lib.file.DesktopUtils;

public class ContainerFileReader extends BaseAudioFileReader {

	private static final int SMART_ID_BASE = 64000;
	/**
	 * The resulting ID is 64001, passed to the base reader along with true.
	 */
	private static final int SMART_FORMAT_ID = SMART_ID_BASE + 1;

	private static final String KEY_AUTHOR = "author";
	private static final String KEY_TITLE = "title";
	private static final String KEY_ALBUM = "album";
	private static final String KEY_GENRE = "genre";
	private static final String KEY_BITRATE = "bitrate";
	private static final String KEY_DURATION = "duration";

	private static final String KEY_SAMPLE_RATE = "sample_rate";
	private static final String KEY_BITS_PER_SAMPLE = "bits_per_sample";
	private static final String KEY_CHANNELS = "channels";

	private static final String KEY_ENCODING = "encoding";

	/**
	 * Static, so setEnabled(false) turns off every reader in the process at once.
	 */
	private static boolean enabled = true;

	public ContainerFileReader() {
		super(SMART_FORMAT_ID, true);
	}

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	/**
	 * True only when the flag is set and NativeDecoder.isLoaded() returns true.
	 */
	public static boolean isSupported() {
		return enabled && NativeDecoder.isLoaded();
	}

	/**
	 * Parses Audio File Format.
	 */
	protected AudioFileFormat getAudioFileFormat(InputStream stream,
	 long mediaLength) throws UnsupportedAudioFileException, IOException {
		if (!isSupported()) {
			throw new UnsupportedAudioFileException("Smart not supported");
		}

		MediaInputStream smartInputStream = new MediaInputStream(stream,
		 mediaLength);
		NativeDecoder decoder = new NativeDecoder(
		 smartInputStream);
		Map metaInfo = decoder.getMetaInfo();
		// The decoder is closed as soon as metadata is read, so this call never decodes any audio.
		decoder.close();

		if (metaInfo == null)
			throw new UnsupportedAudioFileException("Unable to get " +
			 "meta information");

		Map formatProps = new HashMap();
		Map fileProps = new HashMap();

		copyMetadata(formatProps, fileProps, metaInfo);

		// Missing values fall back to 44100 Hz, 16 bits and 2 channels. A present but malformed
		// value throws NumberFormatException from the parse call.
		float sampleRate = 44100.0f;
		String sampleRateStr = (String) metaInfo.get(KEY_SAMPLE_RATE);
		if (sampleRateStr != null) {
			sampleRate = Float.parseFloat(sampleRateStr);
		}

		int bitsPerSample = 16;
		String bitsPerSampleStr = (String) metaInfo.get(KEY_BITS_PER_SAMPLE);
		if (bitsPerSampleStr != null) {
			bitsPerSample = Integer.parseInt(bitsPerSampleStr);
		}

		int channels = 2;
		String channelsStr = (String) metaInfo.get(KEY_CHANNELS);
		if (channelsStr != null) {
			channels = Integer.parseInt(channelsStr);
		}

		// AAC in an MP4 file type is the default whenever codec_id is absent or is not one of the
		// two ids below.
		AudioFormat.Encoding enc = ContainerEncoding.aacEncoding;
		AudioFileFormat.Type fileType = ContainerFileType.mp4Type;

		String codecIdStr = (String) metaInfo.get("codec_id");
		if (codecIdStr != null) {
			int codecId = Integer.parseInt(codecIdStr);
			// these codec ids are reported as WMA
			if (codecId == 86024 || codecId ==
			 86025) {
				enc = ContainerEncoding.wmaEncoding;
				fileType = ContainerFileType.wmaType;
			}
		}

		// The chosen encoding's name is also recorded among the file properties under "encoding".
		fileProps.put(KEY_ENCODING, enc.toString());

		// Frame size and frame rate are -1, meaning not specified, and the byte order follows the
		// platform.
		TAudioFormat format = new TAudioFormat(enc, sampleRate,
		 bitsPerSample, channels, -1, -1, DesktopUtils.isBigEndian(), formatProps);
		// Frame length is -1, meaning unknown, and the byte length is mediaLength cast to int.
		return new TAudioFileFormat(fileType, format, -1, (int) mediaLength, fileProps);
	}

	/**
	 * Returns PCM AudioInputStream.
	 */
	protected AudioInputStream getAudioInputStream(InputStream stream, long
	 mediaLength) throws UnsupportedAudioFileException, IOException {
		if (!isSupported()) {
			throw new UnsupportedAudioFileException("Smart not supported");
		}

		// Probing needs mark and reset, so streams without mark support are wrapped in a buffer
		// first.
		if (!stream.markSupported()) {
			stream = new BufferedInputStream(stream);
		}

		// markLimit must cover every byte the probe reads, or the reset below fails with an
		// IOException.
		stream.mark(markLimit);
		AudioFileFormat f = getAudioFileFormat(stream, mediaLength);
		stream.reset();
		// After the first reset the stream is back at its start. A new mark is set there and reset
		// again, so the decoder receives it from the beginning.
		stream.mark(-1);
		stream.reset();

		AudioFormat audioFormat = f.getFormat();
		// Same rate, size and channels as the probed format. Samples are signed unless 8 bits
		// wide, so 16 gives signed and 8 gives unsigned.
		TAudioFormat pcmFormat = new TAudioFormat
		 (audioFormat.getSampleRate(), audioFormat.getSampleSizeInBits(),
		 audioFormat.getChannels(), audioFormat.getSampleSizeInBits() != 8, DesktopUtils.isBigEndian(), audioFormat.properties());

		return new AudioStreamDecoder(pcmFormat, stream, mediaLength);
	}

	private void copyMetadata(Map formatProps, Map fileProps, Map metaInfo) {
		String bitrateStr = (String) metaInfo.get(KEY_BITRATE);
		if (bitrateStr != null) {
			// Integer.decode also accepts hex ("0x1F400" gives 128000) and treats a leading zero
			// as octal. Bitrate goes into both maps.
			Integer b = Integer.decode(bitrateStr);
			formatProps.put("bitrate", b);
			fileProps.put("bitrate", b);
		}

		String durationStr = (String) metaInfo.get(KEY_DURATION);
		if (durationStr != null) {
			// Duration goes into the file properties only, decoded the same way as a Long.
			fileProps.put("duration", Long.decode(durationStr));
		}

		// Text tags are copied into the file properties unchanged, and absent ones are skipped.
		String author = (String) metaInfo.get(KEY_AUTHOR);
		if (author != null) {
			fileProps.put("author", author);
		}

		String album = (String) metaInfo.get(KEY_ALBUM);
		if (album != null) {
			fileProps.put("album", album);
		}

		String title = (String) metaInfo.get(KEY_TITLE);
		if (title != null) {
			fileProps.put("title", title);
		}

		String genre = (String) metaInfo.get(KEY_GENRE);
		if (genre != null) {
			fileProps.put("genre", genre);
		}
	}
}
