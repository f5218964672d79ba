/*
 * Creates the settings dialog controller as a DialogCallback for the given skin API.
 */
package qnext.external.services.qnextmypc.dialogs;

import qnext.services.api.SkinAPI;

public class DialogFactory
{
	private static final boolean debug = false;
	
	public static final DialogCallback createDialog(SkinAPI skinApi)
	{
		return new SettingsDialogController(skinApi);
	}
}
