/*
 * Supplies the file transfer dialog's skin lookup keys from one lazily created, shared instance.
 * Each key is the prefix SkinBase builds from the default provider prefix and the name
 * "FileTransferDialog", followed by a component path such as "Button.Remove".
 */
package qnext.external.services.common.gui.filetransferdialog.ui;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.CommonExtension;
import qnext.external.services.common.gui.skin.SkinBase;

public class FileTransferSkin extends SkinBase
{
	/**
	 * Field initializers run after the SkinBase constructor, so getKeyPrefix already returns the
	 * full prefix when these keys are built.
	 */
	public final String mainPanelKey = getKeyPrefix() + "Panel.Main";

	public final String removeButtonKey = getKeyPrefix() + "Button.Remove";
	public final String pauseButtonKey = getKeyPrefix() + "Button.Pause";
	public final String viewButtonKey = getKeyPrefix() + "Button.View";
	public final String exploreButtonKey = getKeyPrefix() + "Button.Explore";
	public final String optionsButtonKey = getKeyPrefix() + "Button.Options";
	public final String addButtonKey = getKeyPrefix() + "Button.Add";
	public final String acceptButtonKey = getKeyPrefix() + "Button.Accept";
	public final String closeButtonKey = getKeyPrefix() + "Button.Close";
	public final String autoAcceptCheckBoxKey = getKeyPrefix() + "CheckBox.AutoAccept";
	
	public final String filesTableKey = getKeyPrefix() + "Table.Files";
	
	public final String fileIconKey = getKeyPrefix() + "Icon.File";
	
	private static FileTransferSkin instance;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized FileTransferSkin getInstance()
	{
		if (null == instance)              
			instance = new FileTransferSkin();
        
		return instance;
	}
	
	private FileTransferSkin()
	{
		// KIND_DEFAULT makes SkinBase use the provider's default skin prefix.
		super(KIND_DEFAULT);
	}

	@Override
	protected String getSkinName()
	{
		// SkinBase's constructor calls this before this class's fields are set, so it returns a
		// literal instead of reading a field.
		return "FileTransferDialog";
	}

	@Override
	protected ExtensionConstants getSkinProvider()
	{
		return CommonExtension.getConstants();
	}
}
