package qnext.external.services.lib.audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.develop.logging.Debug;
import org.tritonus.share.sampled.Encodings;
import qnext.external.services.lib.audio.provider.AudioReaders;

/** This is a complete audio stream converting class which can do
 * nearly anything an AudioSystem.getAudioInputStream() can.
 * It is VERY verbose, since you can convert to nearly any permutation.
 * This class should make it easy to convert between virtually any file formats.
 */
public class AudioConverter
{
	/** This is an object instance of the Vorbis encoder. */
	public static final Encoding VORBIS_ENCODING = Encodings.getEncoding ("VORBIS");

	/** Use this constant for little endian. */
	public static final int LITTLE_ENDIAN = 0;

	/** Use this constant for big endian. */
	public static final int BIG_ENDIAN = 1;

	/** The max bitrate. */
	public static final int MAX_BITRATE = 500;

	/** The minimum bitrate */
	public static final int MIN_BITRATE = 45;

	/** Should we use variable bitrate?
	 * Variable rate is much better quality,
	 * but can be 'itchy' in terms of bandwidth.
	 */
    private static boolean useVbr = true;

	/** Optimization to store correct Quality
	 * for certain common bitrates.
	 */
	private static final SortedMap QUALITY_TABLE = new TreeMap ();

	/* Optimal Quality for desired Bitrate */
	static
	{
		QUALITY_TABLE.put (new Integer (45), new Float (-0.1));
		QUALITY_TABLE.put (new Integer (64), new Float (0.0));
		QUALITY_TABLE.put (new Integer (80), new Float (0.1));
		QUALITY_TABLE.put (new Integer (96), new Float (0.2));
		QUALITY_TABLE.put (new Integer (112), new Float (0.3));
		QUALITY_TABLE.put (new Integer (128), new Float (0.4));
		QUALITY_TABLE.put (new Integer (160), new Float (0.5));
		QUALITY_TABLE.put (new Integer (192), new Float (0.6));
		QUALITY_TABLE.put (new Integer (224), new Float (0.7));
		QUALITY_TABLE.put (new Integer (256), new Float (0.8));
		QUALITY_TABLE.put (new Integer (320), new Float (0.9));
		QUALITY_TABLE.put (new Integer (400), new Float (1.0));
		useVbr = Debug.getBooleanProperty ("UseVorbisVbr", true);
	}

	/** Allow epsilon precision for floating point checks. */
	private static final float EPSILON = 0.000000001f;


	private static boolean debug = false;


	/** Converts every file of a directory to an ogg file
	 *  next to it.
	 *  @param args args[0] is the directory path
	 *  @throws IOException
	 */
	public static void convertDirectory(final String[] args) throws IOException
	{
			// The directory path comes from args[0], so args must hold at least one element.
			final String path = args[0]; //args must be a directory path (for now)
			if (path == null || path.length () < 1)
			{
				return;
			}

			final File sourceDir = new File (path);
			final File[] files = sourceDir.listFiles ();
			for (int i = 0; i < files.length; i++)
			{
				final File f = files[i];

				AudioInputStream ain = null;
				try
				{
					ain = AudioReaders.getInstance().getAudioInputStream (f);
				}
				catch (UnsupportedAudioFileException e)
				{
					e.printStackTrace ();
					continue;
				}

                // The output name drops the last four characters of the path, a dot and a
                // three-letter extension, and appends "_JB.ogg".
                final File file = new File(f.getPath ()
                        .substring (0, f.getPath ().length () - 4)+ "_JB.ogg");

				final OutputStream out = new FileOutputStream (file);

                final AudioInputStream outaudio = convert(ain, VORBIS_ENCODING,
                        64, -1, -1, -1, -1);

                final AudioFileFormat.Type[] types = AudioReaders.getInstance().getAudioFileTypes(outaudio);

				AudioReaders.getInstance().write(
                        outaudio, types[0], out);
				out.close ();
			}
	}

	/**
	 * If this is set to true, we use Vorbis variable
	 * bitrate instead of a constant bitrate.
	 * @param v Set or unset the use of variable bitrate
	 */
	public static void setUseVbr (boolean v)
	{
		useVbr = v;
	}

	/**
	 * Whether variable bitrate is used.
	 * @return returns if variable is set or not
	 */
	public static boolean isUseVbr ()
	{
		return useVbr;
	}


	/**
	 * Determines quality, which is necessary to achieve best results.
	 * Looks up the surrounding common bitrates and interpolates between them.
	 * The result of this loookup is a formula which attempts to
	 * get as close as possible to getting true results.
	 * However the typical case is a hit in a Map, which is fast.
	 * @param bitrate Bitrate to lookup
	 * @return Quality, a number as specified for Vorbis.
	 */
	public static float qualityForBitrate (final int bitrate)
	{
		final Integer bitrateInt = new Integer (bitrate);
		final Float fOptimal = (Float) QUALITY_TABLE.get (bitrateInt);

		if (fOptimal != null) // This should be the typical case
		{
			return fOptimal.floatValue ();
		}

		Integer hi = null;
		Integer lo = null;
		final Iterator i = QUALITY_TABLE.keySet ().iterator ();
		while (i.hasNext ()) // find the surrounding non-standard bitrates
		{
			hi = (Integer) i.next ();
			if (hi.intValue () > bitrateInt.intValue ()) {
				break; //we've got our pair of values (low -> high)
			}
			lo = hi;
		}

		if (lo == null || lo == hi)
		{
			return ((Float) QUALITY_TABLE.get (hi)).floatValue ();
		}

		final float diff = ((Float) QUALITY_TABLE.get (hi)).floatValue ()
			- ((Float) QUALITY_TABLE.get (lo)).floatValue ();

		// Linear interpolation between neighbours. For example, 72 lies between 64 (0.0) and 80
		// (0.1): 0.0 + 0.1*(72-64)/(80-64) = 0.05.
		return ((Float) QUALITY_TABLE.get (lo)).floatValue ()
			+ (diff * (bitrate - lo.intValue ()))
			/ (hi.intValue () - lo.intValue ());
	}


	/**
	 * This big function
	 * will attempt to execute any combination of necessary transforms
	 * to convert from one audio type to another.
	 * Except where noted,
	 * any of the transform parameters may be set to a negative value or
	 * null to indicate that the input file's parameter should be used.</p>
	 *
	 * @param ain The input file
	 * @param targetType The target (output) encoding
	 * @param bitrate The output encoding bit rate
	 * @param sampleSizeInBytes The sample size in bits
	 * @param sampleRate The desired sample rate
	 * @param channels The target channels (1 or 2)
	 * @param endian byte order (LITTLE_ENDIAN or BIG_ENDIAN)
	 * @return a converted stream (which may be the original) according to the
	 *  conversion requested
	 */
	public static AudioInputStream convert (AudioInputStream ain,
		Encoding targetType, final int bitrate, final int sampleSizeInBytes,
		float sampleRate, int channels, final int endian)
	{
		//just for performance
        AudioFormat format = ain.getFormat();

		if (debug)
		{
			log ("source format: " + format);
		}

		if (targetType == null )
		{
			targetType = format.getEncoding (); //same as the input file
		}

		final Encoding currentEncoding = format.getEncoding ();

		if (sampleRate == -1.0f)
		{
			sampleRate = format.getSampleRate (); //same as the input file
		}
		int sampleSizeInBits;
		// The value is used directly as the sample size in bits. -1 keeps the source size.
		if (sampleSizeInBytes == -1)
		{
			sampleSizeInBits = format.getSampleSizeInBits ();
		}
		else
		{
			sampleSizeInBits = sampleSizeInBytes;
		}
		if (channels == -1)
		{
			channels = format.getChannels (); //same as the input file
		}

		// Any endian value other than LITTLE_ENDIAN or BIG_ENDIAN keeps the source byte order.
		boolean bigEndian = (endian == LITTLE_ENDIAN) ? false :
		(endian == BIG_ENDIAN ? true : format.isBigEndian ());

		// Optimization
		if (targetType != VORBIS_ENCODING)
		{
			AudioFormat finalFormat = new AudioFormat (targetType, sampleRate,
				sampleSizeInBits, channels, format.getFrameSize (),
				format.getFrameRate (), bigEndian);

			if (finalFormat.matches (format))
			{
				return ain;
			}
		}

		if (!currentEncoding.equals (AudioFormat.Encoding.PCM_SIGNED)
			&& !currentEncoding.equals (AudioFormat.Encoding.PCM_UNSIGNED))
		{
			if (debug)
			{
				log ("converting to PCM...");
			}

			ain = toPcm (ain);

			if (debug)
			{
				log ("stream: " + ain);
			}
			if (debug)
			{
				log ("format: " + ain.getFormat ());
			}

			format = ain.getFormat ();

			if (sampleSizeInBits == -1)
			{
				sampleSizeInBits = format.getSampleSizeInBits ();
			}
		}

		if (channels == -1 || ain.getFormat ().getChannels () == channels)
		{
			//do nothing
		}
		else
		{
			if (debug)
			{
				log ("converting channels...");
			}

			ain = convertChannels (channels, ain);

			if (debug)
			{
				log ("stream: " + ain);
			}
			if (debug)
			{
				log ("format: " + ain.getFormat ());
			}
		}

		//at this point we're either PCM_SIGNED or PCM_UNSIGNED
		final boolean madeSizeChange = (ain.getFormat ().getSampleSizeInBits () !=
			sampleSizeInBits);
		final boolean madeEndianChange = (ain.getFormat ().isBigEndian () !=
			bigEndian);
		if (madeSizeChange || madeEndianChange)
		{
			if (debug)
			{
				log ("converting sample size and endianess...");
			}

			ain = convertSampleSize (sampleSizeInBits, bigEndian, ain);

			if (debug)
			{
				log ("stream: " + ain);
			}
			if (debug)
			{
				log ("format: " + ain.getFormat ());
			}
		}

		// Sample rates are float, so the comparison uses a tolerance rather than ==.
		if (!approxEqual (ain.getFormat ().getSampleRate (), sampleRate))
		{
			if (debug)
			{
				log ("converting sample rate...");
			}

			ain = convertSampleRate (sampleRate, ain);

			if (debug)
			{
				log ("stream: " + ain);
			}
			if (debug)
			{
				log ("format: " + ain.getFormat ());
			}
		}

		// Encoding comes last, after size, channel and rate changes have been made on PCM data.
		if (!ain.getFormat ().getEncoding ().equals (targetType))
		{
			if (debug)
			{
				log ("converting to " + targetType + "...");
			}

			ain = applyEncoding (targetType, bitrate, ain);

			if (debug)
			{
				log ("stream: " + ain);
			}
			if (debug)
			{
				log ("format: " + ain.getFormat ());
			}
		}
		return ain;
	}


	/**
	 * This method converts to PCM, deciding size based upon the
	 * source file's current size
	 * @param ain The in/source audio stream
	 * @return a PCM encoded stream
	 * @see #convert(AudioInputStream, Encoding, int, int, float, int, int)
	 */
	private static AudioInputStream toPcm (final AudioInputStream ain)
	{
		//check source file for bitrate
		final AudioFormat format = ain.getFormat ();
		int sampleSizeInBits = format.getSampleSizeInBits ();
		if (sampleSizeInBits != 8
			|| sampleSizeInBits != 16)
		{
			sampleSizeInBits = 16;
		}

		final Encoding targetType = (sampleSizeInBits == 8)
			? AudioFormat.Encoding.PCM_UNSIGNED : AudioFormat.Encoding.PCM_SIGNED;

		// The frame rate is set to the sample rate, and the frame size is derived from the new
		// sample size. For example, 16-bit stereo gives 32/8 = 4 bytes.
		final AudioFormat pcmFormat = new AudioFormat (
			targetType,
			format.getSampleRate (),
			sampleSizeInBits,
			format.getChannels (),
			(sampleSizeInBits * format.getChannels ()) / 8,
			format.getSampleRate (),
			format.isBigEndian ());

		return AudioReaders.getInstance().getAudioInputStream (pcmFormat, ain);
	}


	/**
	 * Basic conversion to target file type
	 * @param targetType The target
	 * @param bitrate	The requested bitrate
	 * @param ain The in/source file
	 * @return a converted file
	 * @see #convert(AudioInputStream, Encoding, int, int, float, int, int)
	 */
	public static AudioInputStream applyEncoding (
		final Encoding targetType, final int bitrate, final AudioInputStream ain)
	{
		if (targetType.equals (VORBIS_ENCODING))
		{
			if (useVbr)
			{
				float quality = qualityForBitrate (bitrate); //determine best quality depending on bitrate

				// The encoder settings are passed through global system properties. They affect
				// every Vorbis conversion in the process, and they must be set before the encoding
				// stream is requested below.
				System.setProperty ("tritonus.vorbis.usevbr", "true");
				System.setProperty ("tritonus.vorbis.quality", quality + "");
			}
			else
			{
				// Constant-bitrate mode clamps the bitrate to 45..500 kbit/s and sets min, nominal
				// and max to the same bits per second. For example, 64 becomes 64000.
				int br = Math.max (Math.min (bitrate, MAX_BITRATE), MIN_BITRATE);
				int bits = br * 1000;

				System.setProperty ("tritonus.vorbis.usevbr", "false");
				System.setProperty ("tritonus.vorbis.maxbitrate", "" + bits);
				System.setProperty ("tritonus.vorbis.nominalbitrate", "" + bits);
				System.setProperty ("tritonus.vorbis.minbitrate", "" + bits);
			}
		}

		final AudioInputStream aout = AudioReaders.getInstance().
			getAudioInputStream (targetType, ain);

		return aout;
	}

	/**
	 * Converts input stream to indicated number of channels, in PCM format.
	 * @param pcmIn audio input stream in PCM format
	 * @param targetChannels 1 for mono, 2 for stereo
	 * @return converted input stream
	 * @see #convert(AudioInputStream, Encoding , int, int, float, int, int)
	 */
	public static AudioInputStream convertChannels (final int targetChannels,
		final AudioInputStream pcmIn)
	{
		final AudioFormat format = pcmIn.getFormat ();
		final AudioFormat sfmt = new AudioFormat (format.getEncoding (),
			format.getSampleRate (),
			format.getSampleSizeInBits (),
			targetChannels,
			frameSize (targetChannels, format.getSampleSizeInBits ()),
			format.getFrameRate (),
			format.isBigEndian ()
			);

		return AudioReaders.getInstance().getAudioInputStream (sfmt, pcmIn);
	}


	/**
	 * Converts input stream to indicated sample size and byte order, in PCM format.
	 * @param sampleSizeInBits target sample size in bits
	 * @param bigEndian true for big endian byte format
	 * @param pcmIn audio input stream in PCM format
	 * @return converted input stream
	 * @see #convert(AudioInputStream, Encoding, int, int, float, int, int)
	 */
	public static AudioInputStream convertSampleSize (final int sampleSizeInBits,
		final boolean bigEndian, final AudioInputStream pcmIn)
	{
		final AudioFormat format = pcmIn.getFormat ();
		final AudioFormat sfmt = new AudioFormat (format.getEncoding (),
			format.getSampleRate (),
			sampleSizeInBits,
			format.getChannels (),
			frameSize (format.getChannels (), sampleSizeInBits),
			format.getFrameRate (),
			bigEndian
			);
		return AudioReaders.getInstance().getAudioInputStream (sfmt, pcmIn);
	}


	/**
	 * Converts input stream to indicated sample rate, in PCM format.
	 * @param sampleRate Desired sample rate
	 * @param pcmIn Original audio input stream in PCM format
	 * @return converted input stream
	 * @see #convert(AudioInputStream, Encoding, int, int, float, int, int)
	 */
	public static AudioInputStream convertSampleRate (final float sampleRate, final AudioInputStream pcmIn)
	{
		final AudioFormat format = pcmIn.getFormat ();
		final AudioFormat sfmt = new AudioFormat (format.getEncoding (),
			sampleRate,
			format.getSampleSizeInBits (),
			format.getChannels (),
			format.getFrameSize (),
			sampleRate,
			format.isBigEndian ()
		);

		return AudioReaders.getInstance().getAudioInputStream (sfmt, pcmIn);
	}


	/**
	 * Returns size of an audio frame in bytes.
	 * @param channels Channels of audio
	 * @param sampleSizeInBits Sample size in bits
	 */
	private static int frameSize (final int channels, final int sampleSizeInBits)
	{
		// Bits are rounded up to whole bytes per sample. For example, 12-bit stereo is 2*2 = 4
		// bytes.
		return ((sampleSizeInBits + 7) / 8) * channels;
	}

	/**
	 * Compares two floating point numbers, except for potential infinitesimal differences
	 * @param a First number
	 * @param b Second number
	 * @return True if the numbers are equal
	 */
	private static boolean approxEqual (final float a, final float b)
	{
		return Math.abs (a - b) < EPSILON;
	}

	private static void log (final String s)
	{
		System.out.println (s);
	}
}
