package qnext.external.services.jukebox.client.data;

/**
 * Set of string XML KEYs used to read/write playlist information.
 */
public interface PlaylistXmlKeys {

	/** Legacy XML tag name to identify Playlists */
	public static final String LEGACY_PLAYLISTS_TAG = "PlayLists";

	/** Legacy XML attribute name to identify playlist name */
	public static final String LEGACY_PLAYLIST_NAME_ATTR = "PlayListName";

	/** Legacy XML tag name to identify a song inside playlist */
	public static final String LEGACY_SONG_TAG = "Song";

	/** Legacy XML attribute name to identify song duid inside playlist */
	public static final String LEGACY_SONG_DUID_ATTR = "SongDuid";

	/* ###### Latest KEY declarations ###### */

	/** XML tag name for playlists */
	public static final String PLAYLISTS_TAG = "playlists";

	/** XML attribute name for the playlist shared flag */
	public static final String SHARED_ATTR = "shared";

	/** XML tag name for a playlist */
	public static final String PLAYLIST_TAG = "playlist";

	/** XML attribute name to identify playlist duid */
	public static final String DUID_ATTR = "duid";

	/** XML attribute name to identify playlist name */
	public static final String NAME_ATTR = "name";

	/** XML tag name to identify a song inside playlist */
	public static final String SONG_TAG = "song";

	/** XML attribute name to identify song duid inside playlist */
	public static final String DUID_ATTR_ALT = "duid";
}
