package qnext.external.services.jukebox.client.gui;

import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.services.api.SkinAPI;

public final class SkinLabels {
	
	/**
	 * Passing null always yields the skin's localized "unspecified" label, never an id.
	 */
	public static String getSkinText(SkinAPI skin) {
		return resolveSkinText(skin, null);
	}
	
	// Falls back to the skin's default label when no text is given.
	public static String resolveSkinText(SkinAPI skin, String id) {
		String label;
		// Both null and empty ids fall through to the localized default, so callers never get an
		// empty label.
		if (null != id && 0 != id.length()) {
			label = id;
		} else {
			label = SkinLocale.getString(skin, SkinLocale.unspecifiedId);
		}
		return label;
	}
}
