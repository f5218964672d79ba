package qnext.external.services.file.configurator.virtualfolders;

public class VirtualFoldersSkin extends WizardComponentIds {

	private static VirtualFoldersSkin instance;

	/**
	 * Hidden constructor
	 */
	private VirtualFoldersSkin() {
	}

	/**
	 * Returns an instance of the VirtualFolders skin
	 * 
	 * @return An instance of the VirtualFolders skin
	 */
	public synchronized static VirtualFoldersSkin getInstance() {
		// Lazy creation is guarded by the synchronized getInstance, so only one instance is ever
		// made.
		if (null == instance) {
			instance = new VirtualFoldersSkin();
		}

		return instance;
	}

	@Override
	protected String getSkinVariant() {
		return "_WIZARD";
	}
}
