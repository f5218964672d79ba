/*
 * Reads an audio file's format properties and turns them into standard tag values. readTags opens
 * the file through the shared format reader and classifies its encoding with detectType. It then
 * fetches the raw property map, either directly from a Tritonus TAudioFileFormat or by calling a
 * reflected properties() method. A TagMapper picked for the format type writes the translated tags
 * into the caller's map. Reflected methods are cached per format class in a map guarded by its own
 * lock, and unrecognized encodings end the read with UnsupportedAudioFileException.
 */
package qnext.external.services.lib.audio.tags;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.ext.audiocodecs.sampled.codec.aiff.AiffEncodingCheck;
import qnext.external.services.ext.audiocodecs.sampled.codec.au.AuEncodingCheck;
import qnext.external.services.ext.audiocodecs.sampled.container.WmaAacEncoding;
import qnext.external.services.ext.audiocodecs.sampled.codec.mpeg.MpegEncodingCheck;
import qnext.external.services.ext.audiocodecs.sampled.ogg.VorbisEncoding;
import qnext.external.services.ext.audiocodecs.sampled.codec.wave.WaveEncodingCheck;
import org.tritonus.share.sampled.file.TAudioFileFormat;
import qnext.external.services.lib.audio.provider.AudioFileFormatReader;
import qnext.external.services.lib.audio.provider.AudioReaders;

/**
 * Reads tags of audio files into standard tag values
 */
public class AudioTagReader

{



	/* =====================================================  Static Fields  */


	private static final boolean DEBUG = false;

	private static final boolean VERBOSE = false;


	/**
	 * Shared format reader that openFormat uses for every file.
	 */
	private static final AudioFileFormatReader readers = AudioReaders.getReader();

	private static final TagKeys keys = TagKeys.getInstance();

	/**
	 * Destination key of the title, checked after the transfer so that a defaulted title can be
	 * replaced.
	 */
	private static final Object titleKey = keys.titleKey;

	private static final Object[][] emptyDefaults = (Object[][])null;


	/** Map of Classes to reflected read-properties methods */
	private static final Map methodCache = new HashMap();



	/* =======================================================  Public Code  */



	/**
	 * Detects a media type by the encoding of an audio format
	 * 
	 * @param format
	 */
	public static FormatType detectType( AudioFormat format )
	{
		// The checks run in this order and the first match decides the type. An encoding that no
		// check accepts falls through to the log message and UNKNOWN, and so does one in the
		// WMA/AAC family that is neither AAC nor WMA.
		AudioFormat.Encoding encoding = format.getEncoding();

		if (MpegEncodingCheck.matches(encoding))
		{
			return FormatType.MPEG;
		}
		else if (VorbisEncoding.isVorbisEncoding(encoding))
		{
			return FormatType.OGG;
		}
		else if (WaveEncodingCheck.matches(encoding))
		{
			return FormatType.WAVE;
		}
		else if (AuEncodingCheck.matches(encoding))
		{
			return FormatType.AU;
		}
		else if (AiffEncodingCheck.matches(encoding))
		{
			return FormatType.AIFF;
		}
		else if (WmaAacEncoding.isWmaAacEncoding(encoding))
		{
			if (WmaAacEncoding.isAac(encoding))
			{
				return FormatType.AAC;
			}
			if (WmaAacEncoding.isWma(encoding))
			{
				return FormatType.WMA;
			}
		}

		// Reported rather than thrown; readTags is the one that turns UNKNOWN into an exception.
		Debug.printMessage
		(
			"Unknown audio format: "
			+
			format,
			Debug.ErrorLevel.INFO,
			VERBOSE
		);

		return FormatType.UNKNOWN;
	}



	/**
	 * Read tags of an audio file
	 * 
	 * @param audioFile
	 * @param values
	 *
	 * @throws IOException
	 * @throws UnsupportedAudioFileException
	 */
	public static void readTags( File audioFile, Map values )
		throws UnsupportedAudioFileException, IOException
	{
		// Passing no mapper lets readTags pick one from the detected format type.
		AudioTagReader.readTags
			(
				audioFile,
				values,
				(TagMapper)null
			);
	}


	/**
	 * Read tags of an audio file
	 * 
	 * @param audioFile
	 * @param values
	 * @param pickedReader
	 * 
	 * @throws IOException
	 * @throws UnsupportedAudioFileException
	 */
	public static void readTags
	(
		File audioFile,
		Map values,
		TagMapper pickedReader
	)
		throws UnsupportedAudioFileException, IOException
	{
		// Throws IllegalArgumentException before any reading when the path is not a regular file.
		AudioFileFormat format = AudioTagReader.openFormat(audioFile);

		AudioFormat audioFormat = format.getFormat();

		FormatType formatTag = AudioTagReader.detectType(audioFormat);

		// Rejecting unknown types here means pickReader's own fallback exception is never reached
		// through this path.
		if (formatTag.equals(FormatType.UNKNOWN))
		{
			throw new UnsupportedAudioFileException
			(
				"Not recognized format format: "
				+
				audioFormat
			);
		}

		// The map may be null when the properties call fails; transferTags then treats every
		// source property as missing, so each entry receives its default value.
		Map properties = AudioTagReader.getProperties(format);

		// A mapper supplied by the caller is used as given, even if it does not match the detected
		// format.
		if (null == pickedReader)
		{
			pickedReader = AudioTagReader.pickReader(formatTag);
		}

		pickedReader.transferTags(properties, values);

		// Be sure the title has some value.
		Object titleTag = values.get(titleKey);
		// The common title entry defaults to the lyrics key when the file holds no usable title,
		// so that value is replaced by the file name. For example, a file "song.mp3" without a
		// title tag gets the title "song.mp3".
		if (titleTag.equals(keys.lyricsKey))
		{
			values.put( titleKey, audioFile.getName() );
		}
	}



	/* =======================================================  Private Code  */



	/**
	 * Looks up the "properties" method of a format class
	 * 
	 * @param format
	 */
	private static Method getPropertiesMethod( AudioFileFormat format )
	{
		Method method = null;

		try
		{
			Class formatClass = format.getClass();

			// Lookup and insertion happen under one lock so that concurrent readers share one
			// cache. Only successful lookups are stored, so a class without the method is looked
			// up again on each call.
			synchronized (methodCache)
			{
				// Lookup for a cached method
				method = (Method)methodCache.get(formatClass);

				if (null == method)
				{
					// Finds a public no-argument method named properties, including an inherited
					// one.
					method = formatClass.getMethod
								(
									"properties",
									(Class[])null
								);
					// Cache the found method
					methodCache.put(formatClass, method);
				}
			}
		}
		catch (NoSuchMethodException ex)
		{
			// A missing method is logged and yields null, which getProperties reports as an
			// unsupported format.
			Debug.logException(ex, Debug.ErrorLevel.INFO);
		}

		return method;
	}


	/**
	 * @param format
	 * @throws UnsupportedAudioFileException
	 */
	private static Map getProperties( AudioFileFormat format )
		throws UnsupportedAudioFileException
	{
		Map properties = null;

		// Tritonus formats expose properties() directly, so no reflection is needed for them.
		if (format instanceof TAudioFileFormat)
		{
			properties = ((TAudioFileFormat)format).properties();
		}
		else
		{
			try
			{
				Method m = getPropertiesMethod(format);

				if (null != m)
				{
					properties = (Map)m.invoke
										(
											format,
											(Object[])null
										);
				}
				else
				{
					throw new UnsupportedAudioFileException
							(
								"Unsupported format: "
								+
								format
							);
				}
			}
			catch( InvocationTargetException exc )
			{
				// Failures while invoking the method are logged and leave properties null instead
				// of aborting the read.
				Debug.logException(exc, Debug.ErrorLevel.WARNING);
			}
			catch( IllegalAccessException exc )
			{
				Debug.logException(exc, Debug.ErrorLevel.WARNING);
			}
		}

		// Only a warning; the null map is still returned to the caller.
		if (null == properties)
		{
			Debug.printMessage
				(
					"List with properties is empty: "
					+
					format,
					Debug.ErrorLevel.WARNING,
					VERBOSE
				);
		}

		return properties;
	}



	/**
	 * @param encoding
	 * @throws UnsupportedAudioFileException
	 */
	private static TagMapper pickReader( FormatType encoding )
		throws UnsupportedAudioFileException
	{
		TagMapper reader = null;

		// WAVE, AU and AIFF share PcmTagMap and differ only in the encoding value stored, while
		// AAC and WMA share WmaTagMap.
		if (encoding.equals(FormatType.MPEG))
		{
			reader = Mp3TagMap.getInstance();
		}
		else if (encoding.equals(FormatType.OGG))
		{
			reader = OggTagMap.getInstance();
		}
		else if (encoding.equals(FormatType.WAVE))
		{
			reader = PcmTagMap.getInstance(PcmTagMap.WAVE_ENCODING);
		}
		else if (encoding.equals(FormatType.AU))
		{
			reader = PcmTagMap.getInstance(PcmTagMap.AU_ENCODING);
		}
		else if (encoding.equals(FormatType.AIFF))
		{
			reader = PcmTagMap.getInstance(PcmTagMap.AIFF_ENCODING);
		}
		else if
		(
				(encoding.equals(FormatType.AAC))
			 || (encoding.equals(FormatType.WMA))
		)
		{
			reader = WmaTagMap.getInstance();
		}
		else
		{
			// Reached only for UNKNOWN, which readTags already rejects.
			throw new UnsupportedAudioFileException
				(
					"Invalid audio format: "
					+
					encoding
				);
		}
		
		return reader;
	}



	/**
	 * @param file
	 *
	 * @throws UnsupportedAudioFileException
	 * @throws IOException
	 */
	private static AudioFileFormat openFormat( File file )
		throws UnsupportedAudioFileException, IOException
	{
		// Directories and missing paths are rejected with an unchecked exception rather than
		// UnsupportedAudioFileException.
		if (false == file.isFile())
		{
			throw new IllegalArgumentException
				(
					"Item should be a file: "
					+
					file.getPath()
				);
		}

		return readers.getAudioFileFormat(file);
	}



}
