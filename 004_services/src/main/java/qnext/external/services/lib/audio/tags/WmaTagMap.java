/*
 * Singleton tag mapper for WMA and AAC files, adding genre and encoding entries to the common ones
 * from TagMapper. When the file supplies no encoding property, the encoding tag defaults to "WMA".
 * This holds for AAC files too, since pickReader uses this mapper for both.
 */
package qnext.external.services.lib.audio.tags;

/**
 * Tag translation for WMA and AAC files
 */
public class WmaTagMap
extends TagMapper
{

	/* =====================================================  Static Fields  */


	private static final String WMA_TAG = "WMA";

	private static final TagKeys keys = TagKeys.getInstance();

	private static final Object[][] defaults =
	{
		{
			"genre", keys.genreKey,
			keys.lyricsKey,
		},
		{
			"encoding", keys.encodingKey,
			WMA_TAG,
		},
	};


	/** Guard for initialization */
	private static final Object lock = new Object();

	/** Persistent instance */
	private static TagMapper instance = null;
	


	/* =======================================================  Public Code  */


	private WmaTagMap()
	{
		super(defaults);
	}



	public static final TagMapper getInstance()
	{
		if (null == instance)
		{
			synchronized (lock)
			{
				instance = new WmaTagMap();
			}
		}
		return instance;
	}


}
