package qnext.external.services.lib.audio.tags;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.lib.external.util.text.TextUtils;

/**
 * Translates audio file properties into standard tag values
 */
public class TagMapper
{


	/* =====================================================  Static Fields  */


	/** Maximum allowable value's length */
	public static final int MAX_VALUE_LENGTH = 128;

	private static final int KIND_TEXT = 0;
	private static final int KIND_NUMBER = 1;
	private static final int KIND_BINARY = 2;

	/**
	 * Read during class initialization, so the rows of defaults below already see the shared key
	 * values.
	 */
	private static final TagKeys keys = TagKeys.getInstance();

	/**
	 * Common entries, each one holds a source property key, a destination
	 * tag key and a default tag value
	 */
	private static final Object[][] defaults =
	{
		{
			/*
				- key name of an internal tag storage
				- key name of an external tag storage
			 */
			"album", keys.albumKey,
			/*
				- default tag value
			 */
			keys.lyricsKey,
		},
		{
			"author", keys.authorKey,
			keys.lyricsKey,
		},
		{
			"duration", keys.durationKey,
			keys.zeroDuration,
		},
		{
			"title", keys.titleKey,
			keys.lyricsKey,
		},
		{
			"track", keys.trackNumberKey,
			keys.zeroDuration,
		},
	};


	/** Translation entries keyed by source property key */
	private Map entries;


	/* =======================================================  Public Code  */


	protected TagMapper()
	{
		// Null means only the common entries are loaded.
		this(null);
	}
	


	/**
	 * @param defaults additional entries of a subclass, may be null
	 */
	protected TagMapper( Object[][] defaults )
	{
		// Allocate all expected entries
		entries = new HashMap
			(
				TagMapper.defaults.length
				+
				( (null != defaults ) ? defaults.length : 0 )
			);

		// Load common entries
		loadDefaults(TagMapper.defaults);

		// Load entries unique to a subclass
		if (null != defaults)
		{
			// Loaded after the common entries, so a subclass row with the same source key replaces
			// the common one.
			loadDefaults(defaults);
		}
	}




	/**
	 * Add entries to simple 'key to key' translation map
	 * 
	 * @param entries
	 */
	protected final void loadDefaults( Object[][] entries )
	{
		for (int i=0; i < entries.length; i++)
		{
			putEntry
				(
					entries[i][0],
					entries[i][1],
					entries[i][2]
				);

		}
	}



	/**
	 * Add an entry to simple 'key to key' translation map
	 * 
	 * @param key
	 * @param mapKey
	 * @param defaultValue
	 */
	protected final void putEntry
	(
		Object key,
		Object mapKey,
		Object defaultValue
	)
	{
		// A second put for the same source key replaces the earlier entry, so the last entry
		// loaded wins.
		entries.put
			(
				key,
				new Entry
				(
					mapKey,
					defaultValue
				)
			);
	}



	/**
	 * Copy tag values from source map to destination map
	 * 
	 * @param srcValues
	 * @param destValues
	 *
	 * @throws UnsupportedAudioFileException
	 */
	public final void transferTags
	(
		Map srcValues,
		Map destValues
	)
		throws UnsupportedAudioFileException
	{
		// Every entry writes into destValues even when the source has no value, so each mapped tag
		// key always ends up with a value or its default.
		Iterator iterator = entries.entrySet().iterator();

		while (iterator.hasNext())
		{
			// Retrieve and unpack the next translation entry
			Map.Entry tagEntry = (Map.Entry)iterator.next();
			Object tagKey = tagEntry.getKey();
			Entry entry = (Entry)tagEntry.getValue();

			// A null source map is treated as having no values, so every tag takes its default.
			Object value = (null != srcValues) ?
				srcValues.get(tagKey) :	null;

			// The order matters: blank text becomes null first, so chooseValue then picks the
			// default for it.
			value = sanitizeText(tagKey, value);

			value = chooseValue
						(
							tagKey,
							value,
							entry.defaultValue
						);

			// Runs after the default is chosen, so defaults are interned and checked too.
			value = normalizeValue(tagKey, value);

			destValues.put
				(
					entry.tagKey,
					value
				);
		}
	}



	/**
	 * Trims and cleans a text value, empty text becomes null and
	 * long text is cut to the maximum length
	 */
	protected Object sanitizeText( Object key, Object value )
		throws UnsupportedAudioFileException
	{
		// The type check covers null as well
		if (value instanceof String)
		{
			// Example: "  Song\n" trims to "Song" before control characters are stripped.
			String str = ((String)value).trim();
			str = TextUtils.stripControl(str);
			if 
			( 
					( 0 >= str.length())
			)
			{
				return null;
			}
			else
			{
				// Example: 200 characters are cut to the first 128.
				if (MAX_VALUE_LENGTH < str.length())
				{
					return str.substring( 0, MAX_VALUE_LENGTH );
				}
				return str;
			}
		}
		return value;
	}



	/**
	 * Interns text values and rejects negative durations
	 */
	protected Object normalizeValue( Object key, Object value )
		throws UnsupportedAudioFileException
	{
		// Can intern strings
		if (value instanceof String)
		{
			return ((String)value).intern();
		}
		// Validate a duration
		else if
		(
				(value instanceof Long)
			 && (keys.durationKey.equals(key))
			 && ((Long)value).longValue() < 0L
		)
		{
			// Only Long values under the duration key are checked; any other numeric type passes
			// unchanged.
			throw new UnsupportedAudioFileException
				(
					"Negative duration: "
					+
					value
				);
		}
		else
		{
			return value;
		}
	}



	/**
	 * Choose value for entry from given values.<br>
	 * [default behavior is only to select value from inputs]
	 * 
	 * @param key
	 * @param value
	 * @param defaultValue
	 *
	 * @throws UnsupportedAudioFileException
	 */
	protected Object chooseValue
	(
		Object key,
		Object value,
		Object defaultValue
	)
		throws UnsupportedAudioFileException
	{
		if (null == value)
		{
			return defaultValue;
		}
		else if (value instanceof String)
		{
			// Trimmed again because subclasses may build a new string before reaching here.
			return ((String)value).trim();
		}
		else
		{
			return value;
		}
	}




	/* ====================================================  Private Classes  */


	/**
	 * Destination key and default value of a translated entry
	 */
	private static final class Entry
	{
		/**
		 * Denotes a tag-dependant key name corresponding to one
		 * in PropertyNames class
		 */
		private Object tagKey;

		/** Default value stored for a tagged key */
		private Object defaultValue;


		/**
		 * Holds the destination tag key and the value used when the source has none.
		 */
		Entry
		(
			Object locTagKey,
			Object locDefaultValue
		)
		{
			tagKey = locTagKey;
			defaultValue = locDefaultValue;
		}
	}


}
