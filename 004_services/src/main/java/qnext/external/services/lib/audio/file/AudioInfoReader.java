/*
 * Reads an audio file's format through AudioReaders, then picks a format-specific parser (Vorbis,
 * MPEG, WAVE, AU, AIFF, WMA/AAC) from the detected encoding to build an info map, a seek table map
 * or a duration. getSeekInfo and getDuration open the file read-only through openFile, hand the
 * handle to the matching parse method and close it afterwards. In each chain only the first
 * matching encoding check runs, so the order of checks decides formats that more than one check
 * accepts.
 */
package qnext.external.services.lib.audio.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.ext.audiocodecs.sampled.codec.aiff.AiffEncodingCheck;
import qnext.external.services.ext.audiocodecs.sampled.codec.au.AuEncodingCheck;
import qnext.external.services.ext.audiocodecs.sampled.codec.wave.WaveEncodingCheck;
import qnext.external.services.ext.audiocodecs.sampled.ogg.VorbisEncoding;
import qnext.external.services.ext.audiocodecs.sampled.codec.mpeg.MpegEncodingCheck;
import qnext.external.services.ext.audiocodecs.sampled.container.WmaAacEncoding;
import org.tritonus.share.sampled.file.TAudioFileFormat;
import qnext.external.services.lib.audio.file.mp3.Mp3InfoParser;
import qnext.external.services.lib.audio.file.raw.AiffInfoParser;
import qnext.external.services.lib.audio.file.raw.AuInfoParser;
import qnext.external.services.lib.audio.file.raw.WaveInfoParser;
import qnext.external.services.lib.audio.file.ogg.VorbisSeekTableReader;
import qnext.external.services.lib.audio.file.seek.SeekTableBuilder;
import qnext.external.services.lib.audio.provider.AudioReaders;

public class AudioInfoReader {

	/**
	 * Property under which TAudioFileFormat readers keep the length in microseconds; every read of
	 * it casts the value to Long, so the property must be present as a Long.
	 */
	private static final String DURATION_KEY = "duration";

	/**
	 * Returns a Map of information about the supplied audio file.
	 */
	public static Map getAudioInfo(File file) throws IOException, UnsupportedAudioFileException {

		// A null file yields null instead of an exception; an unreadable file surfaces from the
		// format lookup below as IOException or UnsupportedAudioFileException.
		if (null == file) {
			return null;
		}

		AudioFileFormat AFF = AudioReaders.getInstance().getAudioFileFormat(file);

		AudioFormat format = AFF.getFormat();

		Hashtable audioInfo = new Hashtable();

		audioInfo.put(AudioKeys.KEY_CHANNELS, new Long(format.getChannels()));
		// The cast truncates the float rate toward zero, so 44100.0f is stored as 44100.
		audioInfo.put(AudioKeys.KEY_SAMPLE_RATE, new Long((long) format.getSampleRate()));
		// getByteLength reports AudioSystem.NOT_SPECIFIED (-1) when the length is unknown, and
		// that value is stored as is.
		audioInfo.put(AudioKeys.KEY_BYTE_LENGTH, new Long(AFF.getByteLength()));

		// Formats not described by a TAudioFileFormat get only the three entries above: no
		// duration and no bitrate.
		if (AFF instanceof TAudioFileFormat) {
			Map properties = ((TAudioFileFormat) AFF).properties();

			// for encoders that use duration they already know it
			// now we just put it into audioInfo
			long duration = ((Long) properties.get(DURATION_KEY)).longValue();
			audioInfo.put(AudioKeys.KEY_DURATION_MICROS, new Long(duration));
			// Integer division drops the fraction, so 185500000 microseconds is stored as 185
			// seconds.
			audioInfo.put(AudioKeys.KEY_DURATION_SECONDS, new Long(duration / 1000000));

			if (VorbisEncoding.isVorbisEncoding(format.getEncoding())) {
				VorbisSeekTableReader.copyBitrateTags(audioInfo, properties);
			} else
				if (MpegEncodingCheck.matches(format.getEncoding())) {
					Mp3InfoParser.copyBitrate(audioInfo, properties);
				} else
					if (WaveEncodingCheck.matches(format.getEncoding())) {
						WaveInfoParser.putAudioInfo(audioInfo, format);
					} else
						if (AuEncodingCheck.matches(format.getEncoding())) {
							AuInfoParser.putAudioInfo(audioInfo, format);
						} else
							if (AiffEncodingCheck.matches(format.getEncoding())) {
								AiffInfoParser.putAudioInfo(audioInfo, format);
						}
						else
							if (WmaAacEncoding.isWmaAacEncoding(format.getEncoding())) {
								SeekTableBuilder.copyBitrate(audioInfo, properties);
								// AAC needs extra values read from the file content, so the file
								// is opened a second time and closed once putDefaultValue returns.
								if (WmaAacEncoding.isAac(format.getEncoding())) {
									RandomAccessFile reader = null;
									reader = openFile(file);
									SeekTableBuilder.putDefaultValue(audioInfo, reader);
									reader.close();
								}
							}
		}

		return audioInfo;
	}

	/**
	 * Returns a Map of seek info about the supplied audio file.
	 */
	public static Map getSeekInfo(File file) throws IOException, UnsupportedAudioFileException {

		Map seekInfo = null;
		RandomAccessFile reader = null;

		// open file
		if (null == file) {
			return null;
		}
		// openFile returns null for a missing file or one that cannot be opened, which shows up
		// here as a null result rather than an exception.
		reader = openFile(file);
		if (null == reader) {
			return null;
		}
		// try to parse it
		seekInfo = parseSeekInfo(reader, file);

		// close file
		reader.close();

		// return result
		return seekInfo;
	}

	/**
	 * Returns the file duration, or -1 if the file is null or can't be opened.
	 */
	public static long getDuration(File file) throws IOException, UnsupportedAudioFileException {

		// open file
		if (null == file) {
			return -1;
		}
		// A file that cannot be opened gives -1, the same as a null file.
		RandomAccessFile reader = openFile(file);
		if (null == reader) {
			return -1;
		}
		// try to parse it
		long duration = parseDuration(reader, file);

		// close file
		reader.close();

		// return result
		return duration;
	}

	/**
	 * The caller owns the reader: it is read but never closed here, and the format is detected
	 * again from the File path. The result is null for null arguments, for an unmatched encoding,
	 * or for Vorbis and WMA/AAC without a TAudioFileFormat.
	 */
	public static Map parseSeekInfo(RandomAccessFile fileReader, File file)
		throws IOException, UnsupportedAudioFileException {

		Map seekInfo = null;

		if (null == fileReader || null == file)
			return null;

		AudioFileFormat AFF = AudioReaders.getInstance().getAudioFileFormat(file);

		int sampleRate = (int) AFF.getFormat().getSampleRate();
		AudioFormat.Encoding encoding = AFF.getFormat().getEncoding();

		if (VorbisEncoding.isVorbisEncoding(encoding)) {
			if (AFF instanceof TAudioFileFormat) {
				// Duration is in microseconds, so dividing by 1000 gives milliseconds. The size
				// argument is the file length in KiB divided by four: 4096000 bytes gives 1000.
				long audioLength = ((Long) ((TAudioFileFormat) AFF).properties().get(DURATION_KEY)).longValue();
				seekInfo =
					VorbisSeekTableReader.extractSeekTable(
						fileReader,
						sampleRate,
						(long) (file.length() / 1024 / 4.0f),
						audioLength / 1000);
			}
		} else
			if (MpegEncodingCheck.matches(encoding)) {
				seekInfo = Mp3InfoParser.readTags(fileReader);
			} else
				if (WaveEncodingCheck.matches(encoding)) {
					seekInfo = WaveInfoParser.parseSeekInfo(fileReader);
				} else
					if (AuEncodingCheck.matches(encoding)) {
						seekInfo = AuInfoParser.parseSeekInfo(fileReader);
					} else
						if (AiffEncodingCheck.matches(encoding)) {
							seekInfo = AiffInfoParser.parseSeekInfo(fileReader);
						} else
							if (WmaAacEncoding.isWmaAacEncoding(encoding)) {
								if (AFF instanceof TAudioFileFormat) {
									// The microsecond duration is converted to milliseconds for
									// the seek table builder, so 3000000 becomes 3000.
									long audioLength =
										((Long) ((TAudioFileFormat) AFF).properties().get(DURATION_KEY)).longValue()
											/ 1000;
									seekInfo = SeekTableBuilder.buildSeekTable(fileReader, audioLength, encoding);
								}
							}

		return seekInfo;
	}

	/**
	 * Gives a read-only handle, or null when the file is null, does not exist or throws
	 * FileNotFoundException (for example a directory); that failure is printed, not thrown.
	 */
	static RandomAccessFile openFile(File file) {

		RandomAccessFile fileReader = null;
		if ((null != file) && (file.exists())) {
			try {
				fileReader = new RandomAccessFile(file, "r");
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			}
		}
		return fileReader;
	}

	/**
	 * Returns -1 only for null arguments; an unmatched encoding, or WMA/AAC without a
	 * TAudioFileFormat, leaves the initial 0.
	 */
	private static long parseDuration(RandomAccessFile fileReader, File file)
		throws IOException, UnsupportedAudioFileException {

		long duration = 0L;

		if (null == fileReader || null == file) { // just for sure
			return -1L;
		}

		AudioFileFormat AFF = AudioReaders.getInstance().getAudioFileFormat(file);
		AudioFormat.Encoding encoding = AFF.getFormat().getEncoding();

		if (VorbisEncoding.isVorbisEncoding(encoding)) {
			duration = VorbisSeekTableReader.probeLength(fileReader);
		} else
			if (MpegEncodingCheck.matches(encoding)) {
				duration = Mp3InfoParser.readLength(fileReader);
			} else
				if (WaveEncodingCheck.matches(encoding)) {
					duration = WaveInfoParser.parseDuration(fileReader);
				} else
					if (AuEncodingCheck.matches(encoding)) {
						duration = AuInfoParser.parseDuration(fileReader);
					} else
						if (AiffEncodingCheck.matches(encoding)) {
							duration = AiffInfoParser.parseDuration(fileReader);
						} else
							if (WmaAacEncoding.isWmaAacEncoding(encoding)) {
								if (AFF instanceof TAudioFileFormat) {
									// This branch returns the property in microseconds unchanged,
									// whereas parseSeekInfo divides the same property by 1000.
									duration = ((Long) ((TAudioFileFormat) AFF).properties().get(DURATION_KEY)).longValue();
								}
							}

		return duration;
	}
}
