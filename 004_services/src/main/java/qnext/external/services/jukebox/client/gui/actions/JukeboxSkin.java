package qnext.external.services.jukebox.client.gui.actions;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.gui.skin.SkinBase;
import qnext.external.services.jukebox.common.JukeboxModule;

/**
 * Represents a basic set of Constants, specific to Client
 */
public class JukeboxSkin extends SkinBase
{
    /** Defines a path where <b>CategoryTree</b> is defined */
    public final String categoryTree =
            getKeyPrefix() + "Jukebox.Client.TreePanel.Tree.Library.CategoryTree";

    /** Defines a path where the songs table is defined */
    public final String songTable =
            getKeyPrefix() + "Jukebox.Client.SongTablePanel.Table.Songs";

    /** Defines a path where the seek bar slider is defined */
    public final String seekBar =
            getKeyPrefix() + "Jukebox.Client.Controls1.Slider.SeekBar";

    /** Defines a path where the volume slider is defined */
    public final String volumeSlider =
            getKeyPrefix() + "Jukebox.Client.VolumePanel.Slider.Volume";

    /** Defines a path where <b>CURRENT_TIME</b> is defined */
    public final String currentTimeLabel =
            getKeyPrefix() + "Jukebox.Client.StatusPanel.Label.CurrentTime";

    /** Defines a path where <b>TOTAL_TIME</b> is defined */
    public final String totalTimeLabel =
            getKeyPrefix() + "Jukebox.Client.StatusPanel.Label.TotalTime";

    /** Defines a path where the status label is defined */
    public final String statusLabel =
            getKeyPrefix() + "Jukebox.Client.StatusPanel.Label.Status";

    /** Defines a path where <b>STATUS_PROGRESS</b> is defined */
    public final String statusProgressPanel =
            getKeyPrefix() + "Jukebox.Client.StatusPanel.Label.StatusProgressPanel";

    /**
     * Skin path of the sound on/off toggle icon. Like the other instance paths, it is built from
     * getKeyPrefix() when the instance is created, so it exists only on the singleton and not as a
     * static constant.
     */
    public final String soundOnOffIcon =
            getKeyPrefix() + "Jukebox.Client.VolumePanel.ToggleIcon.SoundOnOff";

    /** Defines a path where <b>NUMBER_OF_SONGS_IN_CATEGORY</b> is defined */
    public final String songCountLabel =
            getKeyPrefix() + "Jukebox.Client.Category.Label.SongCount";

    /** Defines a path where <b>MyRadioTable</b> is defined */
    public final String myRadioTable =
            getKeyPrefix() + "Jukebox.Client.MyRadio.Table";
    /** Defines a path where <b>GlobalSearchParams</b> is defined */
    public final String globalSearchParamsCombo =
            getKeyPrefix() + "Jukebox.Global.Search.Params.Combo";
    /** Defines a path where <b>GlobalSearchTextEdit</b> is defined */
    public final String globalSearchTextEdit =
            getKeyPrefix() + "Jukebox.Global.Search.TextEdit";
    /** Defines a path where <b>INSTRUCTIONS_CREATE</b> is defined */
    public final String instructionsCreateLabel =
            getKeyPrefix() + "Label.InstructionsCreate";
    /** Defines a path where <b>IMPORT</b> is defined */
    public final String importButton =
            getKeyPrefix() + "Jukebox.Client.Category.Panel.Library.ImportButton";


    /**
     * Keys for the stored widths of table columns 0 to 5. These are bare names with no key prefix,
     * so callers must add any prefix themselves. Adding a seventh column needs a new key here.
     */
    public static final String COLUMN_WIDTH_0 =
            "ColumnWidth0";
    public static final String COLUMN_WIDTH_1 =
            "ColumnWidth1";
    public static final String COLUMN_WIDTH_2 =
            "ColumnWidth2";
    public static final String COLUMN_WIDTH_3 =
            "ColumnWidth3";
    public static final String COLUMN_WIDTH_4 =
            "ColumnWidth4";
    public static final String COLUMN_WIDTH_5 =
            "ColumnWidth5";
    /**
     * A bare key, with no prefix, used for focus state.
     */
    public static final String FOCUS =
            "focus";

    /** A tree icon for albums */
    public static final String ALBUM_TREE_ICON =
            "Jukebox.TreeIcon.Album";
    /** A tree icon for artists */
    public static final String ARTIST_TREE_ICON =
            "Jukebox.TreeIcon.Artist";
    /** A tree icon for genres */
    public static final String GENRE_TREE_ICON =
            "Jukebox.TreeIcon.Genre";
    /** A tree icon for playing now */
    public static final String PLAYING_NOW_TREE_ICON =
            "Jukebox.TreeIcon.PlayingNow";
    /** A tree icon for playlists */
    public static final String PLAYLISTS_TREE_ICON =
            "Jukebox.TreeIcon.Playlists";
    /** A tree icon to indicate that a playlist is shared */
    public static final String SHARE_PLAYLIST_TREE_ICON =
            "Jukebox.TreeIcon.SharePlaylist";

    /** Defines an icon for OGG file format */
    public static final String OGG_FILE_ICON =
            "Jukebox.FileIcon.Ogg";
    /** Defines an icon for MP3 file format */
    public static final String MP3_FILE_ICON =
            "Jukebox.FileIcon.Mp3";
    /** Defines an icon for MP4 file format */
    public static final String MP4_FILE_ICON =
            "Jukebox.FileIcon.Mp4";
    /** Defines an icon for AAC file format */
    public static final String AAC_FILE_ICON =
            "Jukebox.FileIcon.Aac";
    /** Defines an icon for WMA file format */
    public static final String WMA_FILE_ICON =
            "Jukebox.FileIcon.Wma";
    /** Defines an icon for WAV file format */
    public static final String WAV_FILE_ICON =
            "Jukebox.FileIcon.Wav";
    /** Defines an icon for AU file format */
    public static final String AU_FILE_ICON =
            "Jukebox.FileIcon.Au";
    /** Defines an icon for AIFF file format */
    public static final String AIFF_FILE_ICON =
            "Jukebox.FileIcon.Aiff";
    /** Defines an icon for a selection of several files */
    public static final String MULTIPLE_FILE_ICON =
            "Jukebox.FileIcon.Multiple";
    /**
     * Bare resource name for a song entry. Unlike the paths above, it is not prefixed.
     */
    public static final String SONG =
            "Jukebox.Song";
    /**
     * Bare resource name for a song entry in the "IZone" form, named as it stands. It is kept
     * separate from SONG so the two can be skinned differently.
     */
    public static final String I_ZONE_SONG =
            "Jukebox.IZone.Song";

    /** Defines a path where <b>PLAY_SONG</b> is defined */
    public final String playSongCommand =
            getMenuItemPrefix() + "PlaySong";
    /** Defines a path where <b>PLAY_SELECTED</b> is defined */
    public final String playSelectedCommand =
            getMenuItemPrefix() + "PlaySelected";

    /**
     * Menu item path for "PlayingNow". Like every menu path here, it is built from
     * getMenuItemPrefix() when the instance is created.
     */
    public final String playingNowCommand =
            getMenuItemPrefix() + "PlayingNow";
    /** Defines a path where <b>NEW_PLAYLIST</b> is defined */
    public final String newPlaylistCommand =
            getMenuItemPrefix() + "PlaylistNew";
    /** Defines a path where <b>NEW_PLAYLIST_SAVE</b> is defined */
    public final String newPlaylistSaveCommand =
            getMenuItemPrefix() + "PlaylistSaveNew";
    /** Defines a path where <b>RENAME_PLAYLIST</b> is defined */
    public final String renamePlaylistCommand =
            getMenuItemPrefix() + "PlaylistRename";
    /** Defines a path where <b>DELETE_PLAYLIST</b> is defined */
    public final String deletePlaylistCommand =
            getMenuItemPrefix() + "PlaylistDelete";
    /** Defines a path where <b>REMOVE_FROM_PLAYLIST</b> is defined */
    public final String removeFromPlaylistCommand =
            getMenuItemPrefix() + "RemoveFromPlaylist";
    /** Defines a path where <b>REMOVE_FROM_NOW_PLAYING</b> is defined */
    public final String removeFromNowPlayingCommand =
            getMenuItemPrefix() + "RemoveFromNowPlaying";
    /** Defines a path where <b>ADD_PLAYLIST_TO</b> is defined */
    public final String addPlaylistToCommand =
            getMenuItemPrefix() + "PlaylistAddTo";

    /**
     * Menu item path that switches the library tree to the artist view.
     */
    public final String artistViewCommand =
            getMenuItemPrefix() + "ArtistView";

    /**
     * Menu item path that switches the library tree to the album view.
     */
    public final String albumViewCommand =
            getMenuItemPrefix() + "AlbumView";

    /**
     * Menu item path that switches the library tree to the genre view.
     */
    public final String genreViewCommand =
            getMenuItemPrefix() + "GenreView";

    /** Defines a path where <b>PROPERTIES</b> is defined */
    public final String propertiesCommand =
            getMenuItemPrefix() + "Properties";

    /**
     * Menu item path for the "..." entry that leads to Now Playing.
     */
    public final String dotsNowPlayingCommand =
            getMenuItemPrefix() + "DotsNowPlaying";

    /**
     * Menu item path for the "..." entry that leads to a new playlist.
     */
    public final String dotsNewPlaylistCommand =
            getMenuItemPrefix() + "DotsNewPlaylist";

    /**
     * Menu item path for the "..." entry that leads to an existing playlist.
     */
    public final String dotsExistingPlaylistCommand =
            getMenuItemPrefix() + "DotsExistingPlaylist";

    /** Defines a path where <b>PLAYLIST</b> is defined */
    public final String playlistItemCommand =
            getMenuItemPrefix() + "PlaylistItem";
    /** Defines a path where <b>SHARED_PLAYLIST</b> is defined */
    public final String sharedPlaylistItemCommand =
            getMenuItemPrefix() + "SharedPlaylistItem";

    /** Defines a path where <b>CLEAR_SEARCH_RESULTS</b> is defined */
    public final String clearSearchResultsCommand =
            getMenuItemPrefix() + "ClearSearchResults";

    /** Defines a path where <b>SHARE_PLAYLIST</b> is defined */
    public final String sharePlaylistCommand =
            getMenuItemPrefix() + "PlaylistShare";
    /** Defines a path where <b>UNSHARE_PLAYLIST</b> is defined */
    public final String unsharePlaylistCommand =
            getMenuItemPrefix() + "PlaylistUnshare";


    /** Defines a command key for downloading music */
    public static final String DOWNLOAD_MUSIC =
            "DownloadMusic";
    /** Defines a command key to toggle play and pause */
    public static final String PLAY_PAUSE =
            "PlayPause";
    /** Defines a command key to stop playback */
    public static final String STOP =
            "Stop";

    /**
     * Command key for "Previous". JukeboxCommandHandler compares incoming commands against this
     * exact string, so renaming it breaks that dispatch.
     */
    public static final String PREVIOUS =
            "Previous";
    /**
     * Command key for "Next". It is matched by equals() in JukeboxCommandHandler.
     */
    public static final String NEXT =
            "Next";

    /** Defines a command key to select low quality */
    public static final String QUALITY_LOW =
            "QualityLow";
    /** Defines a command key to select medium quality */
    public static final String QUALITY_MEDIUM =
            "QualityMedium";
    /** Defines a command key to select high quality */
    public static final String QUALITY_HIGH =
            "QualityHigh";
    /** Defines a command key to select best quality */
    public static final String QUALITY_BEST =
            "QualityBest";

    /** Defines a command key to create a new playlist */
    public static final String NEW_PLAYLIST =
            "NewPlaylist";
    /** Defines a command key to rename a playlist */
    public static final String RENAME_PLAYLIST =
            "RenamePlaylist";


    /** Defines a command key to delete a playlist */
    public static final String DELETE_PLAYLIST =
            "DeletePlaylist";

    /** Defines a command key to show the "Add to" menu */
    public static final String ADD_TO_DOTS =
            "AddToDots";
    /** Defines a command key to play the selection */
    public static final String PLAY =
            "Play";


    /** Defines a name of command activity for Remove Songs action */
    public static final String REMOVE_SONGS =
            "RemoveSongs";

    /**
     * The three sound command keys below are each dispatched by JukeboxCommandHandler to a
     * different controller call.
     */
    public static final String SOUND_ON =
            "SoundOn";
    public static final String SOUND_OFF =
            "SoundOff";
    public static final String SOUND_TOGGLE =
            "SoundToggle";


    /**
     * Command keys for the shuffle and repeat modes. The handler matches each one by exact string,
     * and each one selects a separate controller call.
     */
    public static final String SHUFFLE_ON =
            "ShuffleOn";
    public static final String SHUFFLE_OFF =
            "ShuffleOff";
    public static final String REPEAT_OFF =
            "RepeatOff";
    public static final String REPEAT_ALL =
            "RepeatAll";
    public static final String REPEAT_ONE =
            "RepeatOne";


    /** Defines a command key to decrease the volume */
    public static final String DECREASE_VOLUME =
            "DecreaseVolume";
    /** Defines a command key to increase the volume */
    public static final String INCREASE_VOLUME =
            "IncreaseVolume";


    /** Defines a command key to show properties of the selection */
    public static final String SHOW_PROPERTIES =
            "ShowProperties";

    /**
     * Command keys for "Rewind" and "FastForward". They are matched by exact string in
     * JukeboxCommandHandler.
     */
    public static final String REWIND =
            "Rewind";
    public static final String FAST_FORWARD =
            "FastForward";


    /** Defines a command Key to activate <b>Import</b> */
    public static final String IMPORT =
            "Import";

    /** Defines a command Key to activate <b>Create Radio</b> */
    public static final String CREATE_RADIO =
            "CreateRadio";

    /** Defines a command Key to activate <b>Global Search</b> */
    public static final String GLOBAL_SEARCH =
            "GlobalSearch";

    /** Defines a state key for the player quality */
    public static final String QUALITY =
            "Quality";

    /** Defines a state key for the player state */
    public static final String PLAYER_STATE =
            "PlayerState";
    /** Defines a state key for the state of playback */
    public static final String PLAYBACK_STATE =
            "PlaybackState";

    /** Defines a state key to determine whenever seek is taking place */
    public static final String SEEK_STATE =
            "SeekState";

    /** Defines a state key to determine whenever selection exists in a Table panel */
    public static final String TABLE_SELECTION_EXISTS =
            "TableSelectionExists";
    /** Defines a state key to determine whenever a selection has a song */
    public static final String SONG_EXISTS =
            "SongExists";

    /** Defines a state key to allow menu switching according to the tree selection */
    public static final String TREE_SELECTION =
            "TreeSelection";
    /** Defines a state key to allow menu switching according to the player mode */
    public static final String REDUCED_QUALITY_ENABLED =
            "ReducedQualityEnabled";
    /** Defines a state key to allow menu switching according to the player mode */
    public static final String BEST_QUALITY_ENABLED =
            "BestQualityEnabled";


    /** Defines a state key for the progress shown in the status bar */
    public static final String STATUS_BAR_PROGRESS =
            "StatusBarProgress";


    /** Defines a state key to determine which component of the application is active */
    public static final String ACTIVE_COMPONENT =
            "ActiveComponent";
    /** Defines state key to enable next song button */
    public static final String NEXT_SONG_EXISTS =
            "NextSongExists";
    /** Defines state key to enable previous song button */
    public static final String PREVIOUS_SONG_EXISTS =
            "PreviousSongExists";
    /** Defines a state key to represent <LivePlugin> function */
    public static final String LIVE_PLUGIN =
            "LivePlugin";
    /** Defines a state key to represent <Show Global Search> function */
    public static final String SHOW_GLOBAL_SEARCH =
            "ShowGlobalSearch";
    /**
     * State key for showing the My Radio panel. It is a bare name; its prefixed form would be
     * getKeyPrefix() + this value.
     */
    public static final String SHOW_MY_RADIO_PANEL =
            "ShowMyRadioPanel";

    /** Defines a state key to represent <Global Search Enabled> function */
    public static final String GLOBAL_SEARCH_ENABLED =
            "GlobalSearchEnabled";

    /** Defines a state key to show that no radio exists */
    public static final String SHOW_NO_RADIO =
            "ShowNoRadio";

    /** Defines a state key to show that no result exists */
    public static final String SHOW_NO_RESULT =
            "ShowNoResult";

    /** Defines a state key to show that no music exists */
    public static final String SHOW_NO_MUSIC =
            "ShowNoMusic";
    /** Defines a state key: whenever a search is going on */
    public static final String IS_SEARCHING =
            "isSearching";

    /** Defines a state key for the player quality */
    public final String qualityStateKey
            = getKeyPrefix() + QUALITY;
    /** Defines a state key for the state of playback */
    public final String playbackStateKey
            = getKeyPrefix() + PLAYBACK_STATE;

    /** Defines a playback state value */
    public static final String STARTED =
            "Started";
    /** Defines a playback state value */
    public static final String STOPPED =
            "Stopped";
    /** Defines a playback state value */
    public static final String PAUSED =
            "Paused";
    /** Defines a state key for the player state */
    public final String playerStateKey =
            getKeyPrefix() + PLAYER_STATE;

    /** Defines a player state value */
    public static final String UNLOADED =
            "Unloaded";
    /** Defines a player state value */
    public static final String LOADED =
            "Loaded";

    /** Defines a state key to identify a selected library node */
    public final String treeSelectionKey =
            getKeyPrefix() + TREE_SELECTION;

    /** Defines a state to indicate that tree is not selected */
    public static final String NONE =
            "None";
    /** Defines a tree selection state value */
    public static final String ALBUM_I =
            "AlbumI";
    /** Defines a tree selection state value */
    public static final String ALBUM_C =
            "AlbumC";

    /** Defines a tree selection state value */
    public static final String ARTIST_I =
            "ArtistI";
    /** Defines a tree selection state value */
    public static final String ARTIST_C =
            "ArtistC";
    /** Defines a tree selection state value */
    public static final String GENRE_I =
            "GenreI";
    /** Defines a tree selection state value */
    public static final String GENRE_C =
            "GenreC";
    /** Defines a tree selection state value */
    public static final String PLAYLIST_I =
            "PlaylistI";
    /** Defines a tree selection state value */
    public static final String PLAYLIST_C =
            "PlaylistC";
    /** Defines a tree selection state value */
    public static final String NOW_PLAYING =
            "NowPlaying";

    /** Defines a state to indicate that search results are selected */
    public static final String SEARCH_RESULTS =
            "SearchResults";
    /** Defines a state to indicate that MY RADIO is selected */
    public static final String MY_RADIO_I =
            "MyRadioI";
    /** Defines a state to indicate that Find Music is selected */
    public static final String FIND_MUSIC_I =
            "FindMusicI";

    /** Defines a state key to determine whenever selection exists in a Table panel */
    public final String tableSelectionExistsKey =
            getKeyPrefix() + TABLE_SELECTION_EXISTS;
    /** Defines a state key to determine whenever a playlist exists */
    public final String playlistExistsKey =
            getKeyPrefix() + "PlaylistExists";

    /** Defines a state key to determine which component of the application is active */
    public final String activeComponentKey =
            getKeyPrefix() + ACTIVE_COMPONENT;

    /** Defines a state value to determine which component of the application is active */
    public static final String TREE =
            "Tree";
    /** Defines a state value to determine which component of the application is active */
    public static final String TABLE =
            "Table";


    /** Defines a state key to determine which stage of seek is going on */
    public final String seekPosKey =
            getKeyPrefix() + "SeekPos";

    /** Defines a state to determine the start of seek */
    public static final String START =
            "Start";
    /** Defines a state to determine the middle of seek */
    public static final String MIDDLE =
            "Middle";
    /** Defines a state to determine the end of seek */
    public static final String END =
            "End";

    /** Defines a state key for the progress shown in the status bar */
    public final String statusBarProgressKey =
            getKeyPrefix() + STATUS_BAR_PROGRESS;


    /** Defines a view state to enable low quality */
    public final String qualityLowEnableKey =
            getKeyPrefix() + "QualityLowEnable";
    /** Defines a view state to enable medium quality */
    public final String qualityMediumEnableKey =
            getKeyPrefix() + "QualityMediumEnable";

    /** Defines a view state to enable high quality */
    public final String qualityHighEnableKey =
            getKeyPrefix() + "QualityHighEnable";

    /** Defines a view state to enable best quality */
    public final String qualityBestEnableKey =
            getKeyPrefix() + "QualityBestEnable";


    /** Defines a view state to show Download Music */
    public final String downloadMusicEnableKey =
            getKeyPrefix() + "DownloadMusicEnable";

    /** Defines a command Key to activate radio playback menu */
    public final String playRadioCommand =
            getMenuItemPrefix() + "PlayRadio";
    /** Defines a command Key to activate radio edit menu */
    public final String editRadioCommand =
            getMenuItemPrefix() + "EditRadio";
    /** Defines a command Key to activate remove radio menu */
    public final String removeRadioCommand =
            getMenuItemPrefix() + "RemoveRadio";


    /** Defines a command Key to activate 'Share All' Command */
    public final String shareAllCommand =
            getMenuItemPrefix() + "ShareAll";
    /** Defines a command Key to activate 'Unshare All' Command */
    public final String unshareAllCommand =
            getMenuItemPrefix() + "UnshareAll";
    /** Defines a command Key to activate 'Share' Command */
    public final String shareCommand =
            getMenuItemPrefix() + "Share";
    /** Defines a command Key to activate 'Unshare' Command */
    public final String unshareCommand =
            getMenuItemPrefix() + "Unshare";


    // Singleton instance
    private static JukeboxSkin instance;

    /**
     * Initializes newly created instance.
     * Not accessible from the outside of the class.
     */
    protected JukeboxSkin()
    {
        // Every prefixed field below is initialised only after this call returns, so those fields
        // can rely on anything the base constructor sets up.
        super(KIND_SECONDARY);
    }

    /**
     * Creates the single class instance.
     *
     * @return instance of the class.
     */
    public static synchronized JukeboxSkin getInstance()
    {
        // Lazy creation. The method is synchronized so that concurrent first calls still build
        // only one instance, and every prefixed key is computed exactly once.
        if (null == instance)
        {
            // The constructor is protected, so outside this package a subclass is the only other
            // way to create an instance.
            instance = new JukeboxSkin();
        }
        // Every later call returns the same object. The instance field values are therefore fixed
        // for the lifetime of the class.
        return (instance);
    }

    /** Returns the module that provides the skin */
    @Override
    protected ExtensionConstants getSkinProvider()
    {
        // The key and menu prefixes used by this skin are taken from the JukeboxModule singleton.
        return JukeboxModule.getInstance();
    }
}
