/*
 * Holds, as a lazily created singleton, the skin lookup keys for the album-share view. The
 * constructor builds most keys once by joining getKeyPrefix() from the MenuItemSkin base with a
 * fixed name, and stores them in final fields. A few keys are plain literals with no prefix: the
 * two pane keys and the static cover-icon-size and enable-DnD-label keys. The skin source and
 * suffix used by the base come from the two overrides at the end.
 */
package qnext.external.services.sphoto.albumshare;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.gui.skin.MenuItemSkin;
import qnext.external.services.sphoto.core.PhotoConstants;

class AlbumShareResources extends MenuItemSkin 
{
	public final String paneSource;
	public final String paneQcast;
	public final String thumbnailFrameShared;
	public final String thumbnailFrameSharedSelected;
	public final String preprocessImage;
	
	public final String sharedDetailsTable;
	public final String sharedThumbnailScrollPane;
	
	public final String photoIconImage;
	public final String photoIconSharedImage;
	
	public final String  albumTree;
	/**
	 * Static and unprefixed; AlbumTreeCellRenderer reads this property from the tree's frame
	 * component and parses it as an integer icon size.
	 */
	static final public String  coverIconSize                = "CoverIcon.Size";	
	public final String checkAll;
	public final String uncheckAll;

	public final String increaseThumbs;
	public final String decreaseThumbs;
	public final String thumbsSize;
	public final String slideshow;
	public final String rotate;
	public final String rotateCounterClockwise;
	public final String albumCover;
	public final String  thumbnailZoom;
	public final String  share;
	public final String unshare;

	public final String splitter;
	public final String previewLabel;
	
	public final String dndLabel;
	/**
	 * Static and unprefixed, unlike dndLabel, which carries the prefix.
	 */
	public static final String enableDndLabel = "EnableDnDLabel";
	public final String activeBackgroundImage;
	public final String inactiveBackgroundImage;
	
	public final String previewScrollPane;
	public final String previewTable;
	
	private static AlbumShareResources instance;

	/**
	 * Synchronized, so callers that arrive together on first use get a single instance; every
	 * later call returns that same object.
	 */
	public synchronized static AlbumShareResources getInstance()
	{
		if (null == instance)
			instance = new AlbumShareResources();
		return instance;
	}
	
	private AlbumShareResources()
	{
		super(TYPE_ONE);
		// These two pane keys are literals without the key prefix.
		paneSource       = "Pane.Source";
		paneQcast        = "Pane.Qcast";
		
		// getKeyPrefix() is called from the constructor, so the subclass's getSkinSuffix() must not
		// rely on any field of this class.
		thumbnailFrameShared         = getKeyPrefix() + "thumbnailframeshared";
		// Each later key follows the same pattern: the prefix from the base plus a fixed name,
		// computed once here.
		thumbnailFrameSharedSelected = getKeyPrefix() + "thumbnailframesharedselected";
		preprocessImage              = getKeyPrefix() + "PreprocessImage";	

		sharedThumbnailScrollPane	= getKeyPrefix() + "SharedThumbnailViewScrollPane";
		sharedDetailsTable			= getKeyPrefix() + "SharedDetailsViewTable";				

		photoIconImage = getKeyPrefix() + "photoIconImage";	
		photoIconSharedImage = getKeyPrefix() + "photoIconSharedImage";

		albumTree            = getKeyPrefix() + "AlbumTree";
		checkAll             = getKeyPrefix() + "CheckAll";
		uncheckAll           = getKeyPrefix() + "UnCheckAll";

		increaseThumbs = getKeyPrefix() + "increasethumbs";
		decreaseThumbs = getKeyPrefix() + "decreasethumbs";
		thumbsSize = getKeyPrefix() + "ThumbsSize";
		slideshow = getKeyPrefix() + "slideshow";
		rotate = getKeyPrefix() + "rotate";
		rotateCounterClockwise = getKeyPrefix() + "rotatecc";
		albumCover = getKeyPrefix() + "Album.Cover";
		thumbnailZoom = getKeyPrefix() + "ThumbnailZoom";
		share = getKeyPrefix() + "Share";
		unshare = getKeyPrefix() + "Unshare";
		

		splitter = getKeyPrefix() + "Splitter";
		previewLabel = getKeyPrefix() + "PreviewLabel";
		
		dndLabel = getKeyPrefix() + "DnDLabel";
		activeBackgroundImage = getKeyPrefix() + "activeBackgroundImage";
		inactiveBackgroundImage = getKeyPrefix() + "inactiveBackgroundImage";

		previewScrollPane = getKeyPrefix() + "PreviewScrollPane";
		previewTable = getKeyPrefix() + "PreviewTable";
	}
	
	/**
	 * Points the base skin at the photo extension's constants singleton.
	 */
	@Override
	protected ExtensionConstants getSkinSource()
	{
		return PhotoConstants.getInstance();
	}

	@Override
	protected String getSkinSuffix()
	{
		// Returns a literal and reads no instance state, which matches the constructor's
		// requirement that this hook not depend on fields.
		return "AlbumShare";
    }
}
