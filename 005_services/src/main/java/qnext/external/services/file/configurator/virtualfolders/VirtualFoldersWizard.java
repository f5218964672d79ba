package qnext.external.services.file.configurator.virtualfolders;

import qnext.external.services.common.gui.skin.ConfiguratorSkin;

/**
 * The wizard view of the virtual folders configuration.
 * 
 */

public class VirtualFoldersWizard extends VirtualFoldersWizardBase {

	/**
	 * Supplies the wizard skin variant, so the component ids looked up by the base class come from
	 * the shared VirtualFoldersSkin instance.
	 */
	@Override
	protected ConfiguratorSkin getConfiguratorSkin() {
		return VirtualFoldersSkin.getInstance();
	}
}
