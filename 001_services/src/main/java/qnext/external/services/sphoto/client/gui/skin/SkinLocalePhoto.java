package qnext.external.services.sphoto.client.gui.skin;

import qnext.services.api.SkinAPI;

import com.qnext.skin.Skin;

/**
 * Ids of the photo service's texts in the skin's string table; a text missing there is shown by
 * its id.
 */
public final class SkinLocalePhoto
{
	/**
	 * Every id shares this prefix, so defaultAlbumName is "IDS_PH_DEFAULT_ALBUM_NAME".
	 */
	private static final String PREFIX = "IDS_PH_";

	public static final String defaultAlbumName = PREFIX + "DEFAULT_ALBUM_NAME";
	public static final String drmTitle = PREFIX + "DRM_TITLE";
	public static final String fullViewDlgTitle = PREFIX + "FULL_VIEW_DLG_TITLE";
	public static final String imageCountLabel = PREFIX + "IMAGE_COUNT_LABEL";
	public static final String loadingText = PREFIX + "LOADING_TEXT";
	public static final String propertiesDlgTitle = PREFIX + "PROPERTIES_DLG_TITLE";
	public static final String slideShowDlgTitle = PREFIX + "SLIDESHOW_DLG_TITLE";
	public static final String thumbnailFullViewTitle = PREFIX + "THUMBNAIL_FULL_VIEW_TITLE";
	public static final String propBitsLabel = PREFIX + "PROP_BITS";
	public static final String propDateModifLabel = PREFIX + "PROP_DATE_MODIFIED";
	public static final String propDepthLabel = PREFIX + "PROP_DEPTH";
	public static final String propEncodingLabel = PREFIX + "PROP_ENCODING";
	public static final String propFileNameLabel = PREFIX + "PROP_FILE_NAME";
	public static final String propFileSizeLabel = PREFIX + "PROP_FILE_SIZE";
	public static final String propFrameRateLabel = PREFIX + "PROP_FRAME_RATE";
	public static final String propFrameRateUnitLabel = PREFIX + "PROP_FRAME_RATE_UNIT";
	public static final String propImageSizeLabel = PREFIX + "PROP_IMAGE_SIZE";
	public static final String propMpxLabel = PREFIX + "PROP_MPX";
	public static final String propRotationLabel = PREFIX + "PROP_ROTATION";
	public static final String propRotationUnitLabel = PREFIX + "PROP_ROTATION_UNIT";
	public static final String propTypeLabel = PREFIX + "PROP_TYPE";

	private SkinLocalePhoto()
	{
	}

	/**
	 * The text of the id in the skin's string table, or the id itself.
	 */
	public static String getString(SkinAPI skinApi, String id)
	{
		// With no skin API the id itself is shown, so callers get text back whenever the id is not
		// null.
		if(null == skinApi)
		{
			return id;
		}
		return getLocalizedString(skinApi.getSkin(), id);
	}

	public static String getLocalizedString(Skin skin, String id)
	{
		// A missing skin and a missing entry both fall back to the id.
		String text = null == skin ? null : skin.findStringTableEntry(id, true);
		return null == text ? id : text;
	}
}
