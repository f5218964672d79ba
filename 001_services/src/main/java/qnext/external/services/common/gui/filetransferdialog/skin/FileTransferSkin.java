package qnext.external.services.common.gui.filetransferdialog.skin;

import qnext.external.services.common.CommonExtension;
import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.gui.skin.MenuItemSkin;

/**
 * FileTransferSkin Skin keys of the file transfer dialog
 */
public class FileTransferSkin extends MenuItemSkin {
	// File Transfer Panel
	public final String mainPanelKey;

	// Buttons
	public final String removeButtonKey;
	public final String pauseButtonKey;
	public final String viewButtonKey;
	public final String exploreButtonKey;
	public final String optionsButtonKey;
	public final String addButtonKey;
	public final String acceptButtonKey;
	public final String closeButtonKey;

	// CheckBoxes
	public final String autoAcceptCheckBoxKey;

	// Table
	public final String filesTableKey;

	// Icons
	public final String fileIconKey;

	/**
	 * Singleton instance
	 */
	private static FileTransferSkin instance;

	/**
	 * Private constructor to prevent instantiation
	 */
	private FileTransferSkin() {
		// The base constructor calls getSkinSource and getSkinSuffix before this class's fields
		// are set, so both overrides must return constants and not depend on instance state.
		super(MenuItemSkin.TYPE_THREE);
		// File Transfer Panel
		mainPanelKey = getPrefix() + "Panel.Main";

		// Buttons
		removeButtonKey = getPrefix() + "Button.Remove";
		// Every key starts with the prefix from MenuItemSkin, that is, the type-three prefix
		// followed by "FileTransferDialog.".
		pauseButtonKey = getPrefix() + "Button.Pause";
		viewButtonKey = getPrefix() + "Button.View";
		exploreButtonKey = getPrefix() + "Button.Explore";
		optionsButtonKey = getPrefix() + "Button.Options";
		addButtonKey = getPrefix() + "Button.Add";
		acceptButtonKey = getPrefix() + "Button.Accept";
		closeButtonKey = getPrefix() + "Button.Close";

		// CheckBoxes
		autoAcceptCheckBoxKey = getPrefix() + "CheckBox.AutoAccept";

		// Table
		filesTableKey = getPrefix() + "Table.Files";

		// Icon
		fileIconKey = getPrefix() + "Icon.File";
	}

	/**
	 * Returns the singleton instance of FileTransferSkin
	 * 
	 * @return The singleton instance of FileTransferSkin
	 */
	public static synchronized FileTransferSkin getInstance() {
		// Synchronized so concurrent first calls build only one instance.
		if (null == instance) {
			instance = new FileTransferSkin();
		}

		return instance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * qnext.external.services.common.gui.skin.MenuItemSkin#getSkinSource()
	 */
	@Override
	protected ExtensionConstants getSkinSource() {
		return CommonExtension.getConstants();
	}

	/**
	 * Returns the file transfer dialog skin suffix
	 * 
	 * @return the file transfer dialog skin suffix
	 */
	@Override
	protected String getSkinSuffix() {
		return "FileTransferDialog";
	}
}
