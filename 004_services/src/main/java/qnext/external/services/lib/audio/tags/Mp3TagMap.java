package qnext.external.services.lib.audio.tags;

import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.ext.audiocodecs.sampled.metadata.tags.GenreNormalizer;

/**
 * Tag translation for MPEG files
 */
public class Mp3TagMap
extends TagMapper
{

	/* =====================================================  Static Fields  */


	private static final String MPEG_TAG = "MPEG";

	private static final TagKeys keys = TagKeys.getInstance();

	private static final Object[][] defaults =
	{
		{
			"mp3.id3tag.genre", keys.genreKey,
			keys.lyricsKey,
		},
		{
			"mp3.version.encoding", keys.encodingKey,
			MPEG_TAG,
		},
	};


	/** Guard for initialization */
	private static final Object lock = new Object();

	/** Persistent instance */
	private static TagMapper instance = null;


	/* =======================================================  Public Code  */


	private Mp3TagMap()
	{
		super(defaults);
	}



	public static final TagMapper getInstance()
	{
		// The null check is outside the lock, so concurrent first calls can each create an
		// instance.
		if (null == instance)
		{
			synchronized (lock)
			{
				instance = new Mp3TagMap();
			}
		}
		return instance;
	}


	/**
	 * Overriden to check and syncronize detected genre
	 * 
	 * @param key
	 * @param value
	 * @param defaultValue
	 *
	 * @throws UnsupportedAudioFileException
	 */
	@Override
	protected Object chooseValue
	(
		Object key,
		Object value,
		Object defaultValue
	)
		throws UnsupportedAudioFileException
	{
		// defaults[0][0] is the ID3 genre source key, so reordering defaults changes which key
		// is normalized.
		if
		(
				(null != value)
			 && (key.equals(defaults[0][0]))
		)
		{
			String mpegGenre =
				GenreNormalizer.normalize((String)value);

			if (null != mpegGenre)
			{
				// When normalization gives null, the raw genre value is passed on to the default
				// handling.
				return mpegGenre;
			}
		}

		return super.chooseValue
					(
						key,
						value,
						defaultValue
					);
	}



}
