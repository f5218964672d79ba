package qnext.external.services.lib.audio.tags;

import java.util.Arrays;

import qnext.external.services.lib.data.resource.PropertyNames;

/**
 * Variety of 'standard' tag keys
 */

public class TagKeys
	extends PropertyNames
{
	/* ======================================================  Static Fields  */

	private static final String[] keyNames =
	{
		 "album",
		 "author",
		 "duration",
		 "genre",
		 "title",
		 "encoding",
	};

	/* ======================================================== Fixed Fields  */

	/** Key denoting an album the music is taken from */
	public final String albumKey = keyNames[0];

	/** Key denoting an author of the music */
	public final String authorKey = keyNames[1];

	/** Key denoting the duration of a song */
	public final String durationKey = keyNames[2];

	/** Key denoting a genre of the music */
	public final String genreKey = keyNames[3];

	/** Key denoting a name of a song */
	public final String titleKey = keyNames[4];
	
	/** Key denoting audio encoding */
	public final String encodingKey = keyNames[5];

	/** Key denoting lyrics */
	public final String lyricsKey = "";

	/** Key denoting an artwork portrayed in a media file or linked to it */
	public final String artworkKey = "";

	/** Key denoting song release year */
	public final String yearKey = "";

	/** Key denoting order of the song in an album */
	public final String trackKey = "";

	/** Key denoting the path of the media file, the name of its file resource */
	public final String fileKey = nameKey;

	/** Key denoting the track number of the song in its album */
	public final String trackNumberKey = "track";

	/** Values stored for a tag that the file does not hold */
	public final String emptyAlbumKey = "Unknown Album";

	public final String emptyAuthorKey = "Unknown Artist";

	public final String emptyTitleKey = "Unknown Title";

	public final String emptyGenreKey = "Unknown Genre";

	/** Zero duration */
	public final Long zeroDuration = new Long(0);

	
	/* =====================================================  Private Fields  */


	private static TagKeys instance = null;


	/* =======================================================  Public Code  */



	protected TagKeys()
	{
		// The six key names go to PropertyNames in this order, and each key field reads its name
		// by index, so reordering keyNames changes what every key means.
		super( Arrays.asList(keyNames) );
	}
	
	
	
	/**
	 * Lazily created shared instance
	 */
	public static synchronized TagKeys getInstance()
	{
		// Synchronized on the class, so concurrent first calls create only one instance.
		if (null == instance)
		{
			instance = new TagKeys();
		}
		return instance;
	}
	

}
