/*
 * Binds each jukebox UI string key to an Integer id field. resourceKeys lists the keys in order,
 * and each public constant is produced by keyId from that array and the running resourceIndex, so
 * a field is tied to the key at its own position in declaration order. This rests on Java running
 * static initializers from top to bottom: first the array, then the counter, then the fields, then
 * the logging block. Adding or moving a key means adding or moving its field at the same position;
 * otherwise every later id is built from a neighbouring key.
 */
package qnext.external.services.jukebox.common.ui.locale;

import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.LogCategory;

public class SkinLocale extends SkinKeys
{
	/**
	 * Order matters here: the entry at position N is the key passed along with index N, counting
	 * from zero, and the blank lines between groups play no part in the lookup.
	 */
	private static final String[] resourceKeys = {
		"IDS_TXT_PLJBCLNT_MNU_PLAYLIST_MORE",
		"IDS_JB_CFG_PROP_TEXT_ERROR",
		"IDS_JB_CFG_PROP_TEXT_LABEL_LARGE",
		"IDS_JB_CFG_FSEL_TEXT_ERROR",
		"IDS_JB_CFG_FSEL_TEXT_MEDIA_SCAN_RESULT",
		"IDS_JB_CFG_FSEL_TITLE_TABLE_SHARED_FOLDERS",
		"IDS_JB_CFG_FSEL_TEXT_LABEL_DND",
		"IDS_JB_CFG_FSEL_TEXT_DIALOG_TITLE",

		"IDS_LABEL_JB_CFG_PROGRESS_START",
		"IDS_LABEL_JB_CFG_PROGRESS_ESTIMATING",
		"IDS_LABEL_JB_CFG_PROGRESS_ESTIMATED",
		"IDS_LABEL_JB_CFG_PROGRESS_PROCESSING_NOT_ENOUGH",
		"IDS_LABEL_JB_CFG_PROGRESS_PROCESSING",
		"IDS_LABEL_JB_CFG_PROGRESS_END",
		"IDS_LABEL_JB_CFG_PROGRESS_CANCELLED",
		"IDS_LABEL_JB_CFG_PROGRESS_ERROR",
		"IDS_LABEL_JB_CFG_PROGRESS_SECONDS",
		"IDS_LABEL_JB_CFG_PROGRESS_MINUTES",
		"IDS_LABEL_JB_CFG_PROGRESS_HOURS",

		"IDS_JB_CFG_SCANRESULT_TITLE_ROOT",
		"IDS_JB_CFG_SCANRESULT_TITLE_RESULT",
		"IDS_JB_CFG_SCANRESULT_TITLE_LIBRARY",
		"IDS_JB_CFG_SCANRESULT_TITLE_SCANNED",
		"IDS_JB_CFG_SCANRESULT_TITLE_FOUND",
		"IDS_JB_CFG_SCANRESULT_TITLE_UPDATED",
		"IDS_JB_CFG_SCANRESULT_TITLE_ERRORS",

		"IDS_JB_CFG_SCANRESULT_EXPLANATORY_ITEMS",
		"IDS_JB_CFG_SCANRESULT_EXPLANATORY_FILES",
		"IDS_JB_CFG_SCANRESULT_EXPLANATORY_FOLDERS",
		"IDS_JB_CFG_SCANRESULT_EXPLANATORY_SONGS",
		"IDS_JB_CFG_SCANRESULT_EXPLANATORY_ARTISTS",
		"IDS_JB_CFG_SCANRESULT_EXPLANATORY_ALBUMS",
		"IDS_JB_CFG_SCANRESULT_EXPLANATORY_GENRES",


		"IDS_JB_CLNT_MYRADIO_ERROR",
		"IDS_JB_CLNT_MYRADIO_ERROR_MESSAGE",

		"IDS_TOT_PLJBCLNT_SLIDER_POSITION_TIME",
		
		"IDS_JB_CLNT_STATUS_RECEIVING",
		"IDS_JB_CLNT_STATUS_BUFFERING",
		"IDS_JB_CLNT_STATUS_PLAYING",
		"IDS_JB_CLNT_STATUS_PAUSED",
		"IDS_JB_CLNT_STATUS_SONG_COUNT",
		"IDS_JB_CLNT_STATUS_SONG_COUNT_SINGULAR",
		"IDS_JB_CLNT_STATUS_SONG_TIME",
		"IDS_JB_CLNT_TOTAL_SONGS",
		"IDS_JB_CLNT_CATEGORY_NOW_PLAYING",
		"IDS_JB_CLNT_CATEGORY_PLAYLISTS",
		"IDS_JB_CLNT_CATEGORY_NEW_PLAYLIST",
		"IDS_JB_CLNT_ERROR_NO_LINE",
		"IDS_JB_CLNT_ERROR_UNSUPPORT_FILE",
		"IDS_JB_CLNT_ERROR_NO_RESPONSE",
		"IDS_JB_CLNT_ERROR_DURING_PLAYBACK",
		"IDS_JB_CLNT_ERROR_SERVER_CONFIG",
		"IDS_JB_CLNT_COLUMN_TITLE",
		"IDS_JB_CLNT_COLUMN_ARTIST",
		"IDS_JB_CLNT_COLUMN_ALBUM",
		"IDS_JB_CLNT_COLUMN_GENRE",
		"IDS_JB_CLNT_COLUMN_LENGTH",
		"IDS_JB_CLNT_COLUMN_SHARE",
		"IDS_JB_CLNT_COLUMN_MODIFIED",
		"IDS_JB_CLNT_COLUMN_FILESIZE",
		"IDS_JB_CLNT_SONGS_SELECTED",
		"IDS_JB_CLNT_VARIOUS_VALUES",	
		"IDS_JB_CLNT_CATEGORY_MY_LIBRARY",
		"IDS_JB_CLNT_CATEGORY_MY_RADIO",
		"IDS_JB_CLNT_CATEGORY_FIND_NEW_MUSIC",
		"IDS_JB_CLNT_CATEGORY_ARTIST",
		"IDS_JB_CLNT_CATEGORY_ALBUM",
		"IDS_JB_CLNT_CATEGORY_GENRE",
		"IDS_JB_CLNT_CATEGORY_SEARCH_RESULTS",
		"IDS_JB_CLNT_UNSPECIFIED",
		"IDS_JB_CLNT_GLOBAL_SEARCH_TXT_DEFAULT",
		"IDS_JB_CLNT_GLOBAL_SEARCH_BTN_TXT_SEARCH",
		"IDS_JB_CLNT_GLOBAL_SEARCH_BTN_TXT_STOP",
		"IDS_JB_CLNT_MYRADIO_TABLE_COLUMN",
		"IDS_JB_CLNT_MYRADIO_RENDER_EDIT",
		"IDS_JB_CLNT_MYRADIO_RENDER_TOOLTIP",
		
	};
	
	/**
	 * Read and advanced by each field initializer below; once class initialization ends it equals
	 * the number of fields that called keyId, and changing it later alters no id already assigned.
	 */
	static int resourceIndex = 0;
	
	/**
	 * The post-increment hands keyId the current value and then advances it, so playlistMoreId
	 * gets index 0, IDS_TXT_PLJBCLNT_MNU_PLAYLIST_MORE, and propErrorId gets index 1.
	 */
	public static final Integer playlistMoreId   = keyId( resourceKeys, resourceIndex++);
	public static final Integer propErrorId      = keyId( resourceKeys, resourceIndex++);
	public static final Integer propLabelLargeId = keyId( resourceKeys, resourceIndex++);
	public static final Integer fselErrorId      = keyId( resourceKeys, resourceIndex++);
	public static final Integer fselMediaScanResultId = keyId( resourceKeys, resourceIndex++);
	public static final Integer fselSharedFoldersTitleId = keyId( resourceKeys, resourceIndex++);
	public static final Integer fselDndLabelId      = keyId( resourceKeys, resourceIndex++);
	/**
	 * Index 7, the last of the first eight entries; the progress group starts at 8.
	 */
	public static final Integer fselDialogTitleId      = keyId( resourceKeys, resourceIndex++);
	
	/**
	 * progressStartId takes index 8, IDS_LABEL_JB_CFG_PROGRESS_START, and each following line
	 * takes the next progress key up to index 15.
	 */
	public static final Integer progressStartId = keyId( resourceKeys, resourceIndex++);
	public static final Integer progressEstimatingId = keyId( resourceKeys, resourceIndex++);
	public static final Integer progressEstimatedId = keyId( resourceKeys, resourceIndex++);
	public static final Integer progressProcessingNotEnoughId = keyId( resourceKeys, resourceIndex++);
	public static final Integer progressProcessingId = keyId( resourceKeys, resourceIndex++);
	public static final Integer progressEndId = keyId( resourceKeys, resourceIndex++);
	public static final Integer progressCancelledId = keyId( resourceKeys, resourceIndex++);
	public static final Integer progressErrorId = keyId( resourceKeys, resourceIndex++);
	/**
	 * Binding goes purely by position: these three take indices 16, 17 and 18, which hold the
	 * SECONDS, MINUTES and HOURS keys.
	 */
	public static final Integer timeUnitLabelId = keyId( resourceKeys, resourceIndex++);
	public static final Integer folderLabelId = keyId( resourceKeys, resourceIndex++);
	public static final Integer intervalLabelId = keyId( resourceKeys, resourceIndex++);
	
	/**
	 * Scan result titles occupy indices 19 to 25, from root through errors.
	 */
	public static final Integer scanResultTitleRootId = keyId( resourceKeys, resourceIndex++);
	public static final Integer scanResultTitleResultId = keyId( resourceKeys, resourceIndex++);
	public static final Integer scanResultTitleLibraryId = keyId( resourceKeys, resourceIndex++);
	public static final Integer scanResultTitleScannedId = keyId( resourceKeys, resourceIndex++);
	public static final Integer scanResultTitleFoundId = keyId( resourceKeys, resourceIndex++);
	public static final Integer scanResultTitleUpdatedId = keyId( resourceKeys, resourceIndex++);
	public static final Integer scanResultTitleErrorsId = keyId( resourceKeys, resourceIndex++);
	/**
	 * No blank line separates these from the titles, but the count continues with the EXPLANATORY
	 * keys at indices 26 to 32.
	 */
	public static final Integer scanResultExplainItemsId = keyId( resourceKeys, resourceIndex++);
	public static final Integer scanResultExplainFilesId = keyId( resourceKeys, resourceIndex++);
	public static final Integer scanResultExplainFoldersId = keyId( resourceKeys, resourceIndex++);
	public static final Integer scanResultExplainSongsId = keyId( resourceKeys, resourceIndex++);
	public static final Integer scanResultExplainArtistsId = keyId( resourceKeys, resourceIndex++);
	public static final Integer scanResultExplainAlbumsId = keyId( resourceKeys, resourceIndex++);
	public static final Integer scanResultExplainGenresId = keyId( resourceKeys, resourceIndex++);

	/**
	 * Indices 33 and 34, the two MYRADIO error keys.
	 */
	public static final Integer myRadioErrorId = keyId( resourceKeys, resourceIndex++);
	public static final Integer myRadioErrorMessageId = keyId( resourceKeys, resourceIndex++);
	
	/**
	 * Index 35, the slider position time key.
	 */
	public static final Integer sliderPositionTimeId = keyId( resourceKeys, resourceIndex++);
	
	/**
	 * Status keys run from index 36 to 43; totalSongsId takes IDS_JB_CLNT_TOTAL_SONGS at 43 even
	 * though that key lacks the STATUS part.
	 */
	public static final Integer statusReceivingId = keyId( resourceKeys, resourceIndex++);
	public static final Integer statusBufferingId = keyId( resourceKeys, resourceIndex++);
	public static final Integer statusPlayingId = keyId( resourceKeys, resourceIndex++);
	public static final Integer statusPausedId = keyId( resourceKeys, resourceIndex++);
	public static final Integer statusSongCountId = keyId( resourceKeys, resourceIndex++);
	public static final Integer statusSongCountSingularId = keyId( resourceKeys, resourceIndex++);
	public static final Integer statusSongTimeId = keyId( resourceKeys, resourceIndex++);
	public static final Integer totalSongsId = keyId( resourceKeys, resourceIndex++);
	
	/**
	 * Indices 44 to 46.
	 */
	public static final Integer categoryNowPlayingId = keyId( resourceKeys, resourceIndex++);
	public static final Integer categoryPlaylistsId = keyId( resourceKeys, resourceIndex++);
	public static final Integer categoryNewPlaylistId = keyId( resourceKeys, resourceIndex++);

	/**
	 * Error keys take indices 47 to 51, ending with the server configuration error.
	 */
	public static final Integer errorNoLineId = keyId( resourceKeys, resourceIndex++);
	public static final Integer errorUnsupportFileId = keyId( resourceKeys, resourceIndex++);
	public static final Integer errorNoResponseId = keyId( resourceKeys, resourceIndex++);
	public static final Integer errorDuringPlaybackId = keyId( resourceKeys, resourceIndex++);
	public static final Integer errorServerConfigId = keyId( resourceKeys, resourceIndex++);
	
	/**
	 * Column header keys take indices 52 to 59, in the same order as the COLUMN entries in the
	 * array.
	 */
	public static final Integer columnTitleId = keyId( resourceKeys, resourceIndex++);
	public static final Integer columnArtistId = keyId( resourceKeys, resourceIndex++);
	public static final Integer columnAlbumId = keyId( resourceKeys, resourceIndex++);
	public static final Integer columnGenreId = keyId( resourceKeys, resourceIndex++);
	public static final Integer columnLengthId = keyId( resourceKeys, resourceIndex++);
	public static final Integer columnShareId = keyId( resourceKeys, resourceIndex++);
	public static final Integer columnModifiedId = keyId( resourceKeys, resourceIndex++);
	public static final Integer columnFilesizeId = keyId( resourceKeys, resourceIndex++);
	/**
	 * Indices 60 and 61.
	 */
	public static final Integer songsSelectedId = keyId( resourceKeys, resourceIndex++);
	public static final Integer variousValuesId = keyId( resourceKeys, resourceIndex++);
	/**
	 * Library view categories take indices 62 to 68, ending with search results.
	 */
	public static final Integer categoryMyLibraryId = keyId( resourceKeys, resourceIndex++);
	public static final Integer categoryMyRadioId = keyId( resourceKeys, resourceIndex++);
	public static final Integer categoryFindNewMusicId = keyId( resourceKeys, resourceIndex++);
	public static final Integer categoryArtistId = keyId( resourceKeys, resourceIndex++);
	public static final Integer categoryAlbumId = keyId( resourceKeys, resourceIndex++);
	public static final Integer categoryGenreId = keyId( resourceKeys, resourceIndex++);
	public static final Integer categorySearchResultsId = keyId( resourceKeys, resourceIndex++);
	/**
	 * Index 69.
	 */
	public static final Integer unspecifiedId = keyId( resourceKeys, resourceIndex++);
	/**
	 * Global search keys take indices 70 to 72.
	 */
	public static final Integer globalSearchTxtDefaultId = keyId( resourceKeys, resourceIndex++);
	public static final Integer globalSearchBtnSearchId = keyId( resourceKeys, resourceIndex++);
	public static final Integer globalSearchBtnStopId = keyId( resourceKeys, resourceIndex++);
	/**
	 * The last three fields take indices 73 to 75, the final three array entries; a field added
	 * after them without a matching key would pass keyId index 76, past the last entry.
	 */
	public static final Integer myRadioTableColumnId = keyId( resourceKeys, resourceIndex++);
	public static final Integer myRadioRenderEditId = keyId( resourceKeys, resourceIndex++);
	public static final Integer myRadioRenderTooltipId = keyId( resourceKeys, resourceIndex++);
	
	/**
	 * Runs after every field above has been initialized, because static blocks and field
	 * initializers execute in textual order.
	 */
	static
	{
		if( debugEnabled )
		{
			// Logs the size of resources only when debugEnabled is true; neither name is declared
			// in this class, so both come from the superclass side.
			Debug.printLine( LogCategory.tag, "KJBSkinLocale loaded, resourceStrings - " + resources.size() );
		}
	}
}
