package qnext.external.services.common.gui.skin;

import qnext.services.api.SkinAPI;

/**
 * What a skinned dialog is built from: the panel it shows and the skin of that panel.
 */
public class DialogKernel
{
	private final SkinContainer ownerPanel;

	public DialogKernel(SkinContainer ownerPanel)
	{
		this.ownerPanel = ownerPanel;
	}

	/**
	 * @return the panel the dialog shows
	 */
	public SkinContainer getOwnerPanel()
	{
		return ownerPanel;
	}

	/**
	 * @return the skin API of the panel
	 */
	public SkinAPI getSkinProvider()
	{
		// Read from the panel on each call, so a skin set on the panel later is seen here.
		return ownerPanel.getSkinApi();
	}
}
