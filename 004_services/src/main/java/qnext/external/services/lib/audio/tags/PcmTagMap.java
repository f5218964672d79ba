package qnext.external.services.lib.audio.tags;

/**
 * Tag translation for standard audio formats
 */
public final class PcmTagMap
extends TagMapper
{

	/* =====================================================  Static Fields  */


	private static final TagKeys keys = TagKeys.getInstance();

	/**
	 * Adds a genre mapping; the encoding entry is added per instance in the constructor.
	 */
	private static final Object[][] defaults =
	{
		{
			"genre", keys.genreKey,
			keys.lyricsKey,
		},
	};


	/** Guard for initialization */
	private static final Object lock = new Object();

	/** Persistent instance */
	private static TagMapper waveInstance = null;

	/** Persistent instance */
	private static TagMapper auInstance = null;

	/** Persistent instance */
	private static TagMapper aiffInstance = null;


	public static final String WAVE_ENCODING = "WAVE";

	public static final String AU_ENCODING = "AU";

	public static final String AIFF_ENCODING = "AIFF";



	/* =======================================================  Public Code  */


	/**
	 * @param encoding value stored under the encoding key
	 */
	private PcmTagMap( String encoding )
	{
		super(defaults);

		// Added after the common entries, so each instance reports its own fixed encoding name as
		// the default.
		putEntry
		(
			"encoding",
			keys.encodingKey,
			encoding
		);
	}



	/**
	 * @param encoding one of WAVE_ENCODING, AU_ENCODING or AIFF_ENCODING
	 */
	public static final TagMapper getInstance( String encoding )
	{
		TagMapper instance = null;

		if (WAVE_ENCODING.equals(encoding))
		{
			instance = PcmTagMap.waveInstance;
		}
		else if (AU_ENCODING.equals(encoding))
		{
			instance = PcmTagMap.auInstance;
		}
		else if (AIFF_ENCODING.equals(encoding))
		{
			instance = PcmTagMap.aiffInstance;
		}
		else
		{
			// Any other encoding, including null, is rejected.
			throw new IllegalArgumentException
				(
					"Wrong encoding for a standatd audio format - "
					+
					encoding
				);
		}

		// The new instance is never stored in the static field, so each call with a valid encoding
		// builds a new mapper.
		if (null == instance)
		{
			synchronized (lock)
			{
				instance = new PcmTagMap(encoding);
			}
		}

		return instance;
	}


}
