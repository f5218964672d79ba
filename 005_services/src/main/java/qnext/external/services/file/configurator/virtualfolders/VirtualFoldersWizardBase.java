package qnext.external.services.file.configurator.virtualfolders;

import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceTable;

import qnext.external.services.common.gui.panels.skinned.SkinnedPanel;
import qnext.external.services.common.gui.table.cellselection.CellSelectionSupport;
import qnext.external.services.logging.DebugLog;

public abstract class VirtualFoldersWizardBase extends SkinnedPanel {

	private InstancePanel fileSystemTreePanel;
	private InstanceTable virtualFoldersTable;
	private InstancePanel virtualFolderPanel;

	/**
	 * Lookup failures are logged, not thrown, so callers get null and must handle a missing
	 * component themselves.
	 */
	protected final InstanceQuery findComponent(String id) {
		final InstanceQuery result = super.queryComponent(id);
		if (null == result) {
			DebugLog.log("Cannot find component with id: " + id, DebugLog.Level.ERROR, true);
		}
		return result;
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		// The ids object is assumed to be a WizardComponentIds; any other kind fails here with a
		// ClassCastException.
		final WizardComponentIds skin = (WizardComponentIds) componentIds;

		fileSystemTreePanel = (InstancePanel) findComponent(skin.fileSystemTreeId);
		final InstanceTable table = (InstanceTable) findComponent(skin.virtualFoldersTableId);
		// The table kept is the one returned by CellSelectionSupport.install, not the raw lookup
		// result.
		this.virtualFoldersTable = CellSelectionSupport.install(selectionContext, table);
		this.virtualFolderPanel = (InstancePanel) findComponent(skin.virtualFolderPanelId);
	}

	/**
	 * Returns a reference to the filesystem tree panel component.
	 * 
	 * @return A reference to the filesystem tree panel or null.
	 */
	public InstancePanel getFileSystemTreePanel() {
		return this.fileSystemTreePanel;
	}

	/**
	 * Returns a reference to the virtual folders table component.
	 * 
	 * @return A reference to the virtual folders table or null.
	 */
	public InstanceTable getVirtualFoldersTable() {
		return this.virtualFoldersTable;
	}

	/**
	 * Returns a reference to the virtual folders panel component.
	 * 
	 * @return A reference to the virtual folders panel or null.
	 */
	public InstancePanel getVirtualFolderPanel() {
		return this.virtualFolderPanel;
	}

}
