package qnext.external.services.common.gui.menu;

import qnext.services.api.SkinAPI;

/**
 * Strings of the skin's string table by numeric id ("IDS_" and the id).
 */
final class ResourceStrings {

	private ResourceStrings() {
	}

	static String getString(SkinAPI api, Integer id) {
		// Id 12 gives the key "IDS_12"; a null id gives "IDS_null".
		return api.getSkin().findStringTableEntry("IDS_" + id);
	}
}
