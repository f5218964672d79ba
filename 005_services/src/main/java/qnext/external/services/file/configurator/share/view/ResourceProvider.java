/*
 * Resource keys for the share configuration view, added to the common theme provider.
 * ConfigResources reads the two cursor keys as colours and registers the no-content border, which
 * createNoContentPanel then fetches.
 */
package qnext.external.services.file.configurator.share.view;

public interface ResourceProvider extends qnext.external.services.common.gui.theme.ResourceProvider {
	public static final String NO_CONTENT_CURSOR_ID = "IDC_FSS_CFG_BORDER_NOCONTENT";
	public static final String EDITOR_CURSOR_ID = "IDC_FSS_CFG_BORDER_EDITOR_IZONE";
	public static final String NO_CONTENT_BORDER_ID = "IDB_FSS_CFG_BORDER_NOCONTENT";
	public static final String NO_CONTENT_LABEL_ID = "IDS_FSS_CFG_LABEL_IZONE_NOCONTENT";
	public static final String ZONE_LIST_TOOLTIP_ID = "IDS_FSS_CFG_TT_IZONE_LIST";

	public static final String UNKNOWN_ITEM_SMALL_ICON_ID = "IDI_ITEM_UNKNOWN_SMALL";
	public static final String UNKNOWN_ITEM_LARGE_ICON_ID = "IDI_ITEM_UNKNOWN_LARGE";

}
