package qnext.external.services.lib.audio.tags;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Tag translation for Ogg files
 */
public final class OggTagMap
extends TagMapper
{

	/* =====================================================  Static Fields  */


	private static final String formatTag = "OGG";

	/**
	 * Mappers for Ogg, PCM, WMA and MP3 all share the one TagKeys instance.
	 */
	private static final TagKeys keys = TagKeys.getInstance();

	private static final Object[][] defaults =
	{
		{
			"ogg.comment.genre", keys.genreKey,
			keys.lyricsKey,
		},
		{
			"ogg.version", keys.encodingKey,
			formatTag,
		},
	};


	/** Guard for initialization */
	private static final Object lock = new Object();

	/** Persistent instance */
	private static TagMapper instance = null;


	/* =======================================================  Public Code  */


	private OggTagMap()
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
				instance = new OggTagMap();
			}
		}
		return instance;
	}


	/**
	 * Overriden to prefix format tag to another encoding value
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
		// defaults[1][0] is the "ogg.version" source key, so reordering defaults changes which
		// key gets the prefix.
		if 
		(
				(null != value)
			 && (key.equals(defaults[1][0]))
		)
		{
			// Example: a version value of "1.0" becomes "OGG1.0"; TagWriter picks the Ogg writer
			// by this "OGG" prefix.
			return (formatTag + value);
		}
		return super.chooseValue
					(
						key,
						value,
						defaultValue
					);
	}


}
