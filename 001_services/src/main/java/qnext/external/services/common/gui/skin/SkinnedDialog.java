package qnext.external.services.common.gui.skin;

import com.qnext.skin.SkinException;

/**
 * Dialog window of a skinned panel: the panel of the kernel fills the dialog.
 */
public abstract class SkinnedDialog extends com.qnext.skin.SkinDialog
{
	/**
	 * What the dialog was built from.
	 */
	protected final DialogKernel dialogController;

	public SkinnedDialog(DialogKernel kernel) throws SkinException
	{
		this(kernel, false);
	}

	/**
	 * @param buildGraph not used by the dialog itself
	 */
	public SkinnedDialog(DialogKernel kernel, boolean buildGraph) throws SkinException
	{
		// No frame name is given, so no skin frame lays the dialog out; the kernel's panel is its
		// only content.
		super(kernel.getSkinProvider().getSkin(), null, null, null, false);
		dialogController = kernel;
		getSkinContentPane().add(kernel.getOwnerPanel());
	}

	/**
	 * @return the panel the dialog shows
	 */
	public SkinContainer getContentPanel()
	{
		return dialogController.getOwnerPanel();
	}

	/**
	 * The text of the id in the skin's string table, or the id itself.
	 */
	public String getLocalizedString(String id)
	{
		String text = dialogController.getSkinProvider().getSkin().findStringTableEntry(id, true);
		// A null entry from the string table falls back to the id itself.
		return (null == text) ? id : text;
	}
}
