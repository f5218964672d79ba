/*
 * Builds the component ids that the virtual folders wizard looks up, each as the inherited prefix
 * followed by a fixed suffix, and ties them to the FileShareModule service.
 */
package qnext.external.services.file.configurator.virtualfolders;

import qnext.external.services.common.AbstractService;
import qnext.external.services.common.gui.panels.skinned.SkinnedComponentIds;
import qnext.external.services.file.common.FileShareModule;

/**
 * Id's needed by the virtual folders wizard to identify its components.
 * 
 */

abstract public class WizardComponentIds extends SkinnedComponentIds {

	/**
	 * Each id is fixed when the field initializers run, right after the superclass constructor and
	 * before subclass fields are set, so it keeps whatever getPrefix() returns then; a prefix "X"
	 * gives "XFileSystemTree".
	 */
	public final String fileSystemTreeId = getPrefix() + "FileSystemTree";

	public final String virtualFoldersTableId = getPrefix() + "VirtualFoldersTable";

	public final String virtualFolderPanelId = getPrefix() + "VirtualFolderPanel";

	public final String virtualFoldersLabelId = getPrefix() + "VirtualFoldersLabel";

	public final String removeShareButtonId = getPrefix() + "RemoveShareButton";

	public final String shareButtonId = getPrefix() + "ShareButton";

	public final String enableDnDLabelId = getPrefix() + "EnableDnDLabel";

	@Override
	protected AbstractService getService() {
		return FileShareModule.getInstance();
	}
}
