package qnext.external.services.file.configurator.table;

import java.io.File;
import java.util.Enumeration;

import qnext.external.services.common.gui.table.model.ColumnDefinition;
import qnext.external.services.common.gui.table.model.TableRow;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.common.gui.table.model.MultiTypeTableModel;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.config.VirtualFolderConfig;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.configurator.virtualfolders.VirtualFoldersWizardBase;
import qnext.external.services.lib.external.util.lifecycle.ListStateListener;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
	Table model of the virtual folders.
*/
public class VirtualFolderTableModel extends MultiTypeTableModel 
        implements ListStateListener {
	/** Maximal number of the virtual folders in the model. */
	private static final int MAX_ROWS = VirtualFolderConfig.MAX_FOLDERS;

    /**
        Constructor of the model for virtual folders.

        @param wizard Parent virtual folder configuration wizard.
    */
    public VirtualFolderTableModel(VirtualFoldersWizardBase wizard) {
    	// Column definitions are shared across all models, because createColumns builds them only
    	// once.
    	ColumnDefinition[] columns = VirtualFolderRow.createColumns(wizard);
		
		for (int i = 0; i < columns.length; i++) {
			this.columns.add(columns[i]);
		}
    }

	/**
		Check if cell is editable or not.

		@param row Row with data. The name is not editable if the row is a file.
		@param column Column with data. The path column is never editable.
	
		@return "true" if the cell is editable, otherwise "false".
	*/
	@Override
	public boolean isCellEditable(int row, int column) {
		VirtualFolderRow data = (VirtualFolderRow)getRowRecord(row);

		// A row backed by a system file keeps its name fixed; the other columns follow the general
		// rule below.
		if (new File(data.getPath()).isFile() 
				&& VirtualFolderRow.COLUMN_NAME == column)
			return false;

		return VirtualFolderRow.isEditableColumn(column);
	}
    
	/** Set value of a table model cell.
	 * Description of the parameters see in parent.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		if (!isValidValueType(value, column)) {
			return;
		}

		// Writing a value equal to the current one does nothing, so no update fires for an
		// unchanged cell.
		if (getValueAt(row, column).equals(value)) {
			return;
		}

		// The name stays null, so the duplicate check below only compares paths, and only when the
		// path column is edited.
		String name = null;
		String path = null;

		try {
			VirtualFolderRow data = (VirtualFolderRow)getRowRecord(row);
			boolean bWasFile = data.getSystemFile();

			switch (column) {
			case VirtualFolderRow.COLUMN_NAME:
				value = ((String)value).trim();

				break;
			case VirtualFolderRow.COLUMN_PATH:
				path = (String)value;

				break;
			case VirtualFolderRow.COLUMN_UPLOAD:
				// For folder rows, upload cannot be switched off while overwrite is on.
				if (false == bWasFile) {
					boolean bNewValue = ((Boolean)value).booleanValue();

					// Upload stays on while overwrite is allowed.
					if (false == bNewValue && true == ((Boolean)getValueAt(row, 
							VirtualFolderRow.COLUMN_OVERWRITE)).booleanValue()) {
						return;
					}
				}

				break;
			case VirtualFolderRow.COLUMN_OVERWRITE:
				// Turning overwrite on for a folder row also turns upload on, keeping overwrite
				// from existing without upload.
				if (false == bWasFile && ((Boolean)value).booleanValue()) {
					setCellValue(value, row, VirtualFolderRow.COLUMN_UPLOAD);
					super.fireTableCellUpdated(row, 
                        VirtualFolderRow.COLUMN_UPLOAD);
				}

				break;
			}

			// The value is stored only when no row already has the edited path; for other columns
			// both keys are null and this always passes. File rows only take name and download
			// edits; any other column is forced to false.
			if (-1 == indexOfPath(name, path))
				if (false == bWasFile || VirtualFolderRow.COLUMN_DOWNLOAD 
                            == column || VirtualFolderRow.COLUMN_NAME == column)
					setCellValue(value, row, column); 
				else
					setCellValue(Boolean.FALSE, row, column); 
		} catch (TableException ex) {
			DebugLog.logException(ex);
		}
	}

	/** 
        Fill the table model using a config container of virtual folders.

		@param container Filled container with virtual folders. The container 
            must not be a null-pointer. 
	*/
	public void loadContainer(VirtualFolderConfig container) {
		// The rows are cleared before the null check, so a null container still leaves the table
		// empty.
		clearRows();

		if (null == container) {
			throw new IllegalArgumentException("Cannot load null container");
		}

		Enumeration items = container.elements();
		while (items.hasMoreElements()) {
			KFSFolderVirtual item = (KFSFolderVirtual)items.nextElement();

			if (null == item)
				continue;
			
			VirtualFolderRow row = new VirtualFolderRow(item);
			
			// addFolder may rename the row or turn on upload before the row is inserted, and
			// rejected rows are silently skipped.
			if (addFolder(row)) {
				try {
					super.addRow(row);
				} catch (TableException ex) {
					DebugLog.logException(ex, DebugLog.Level.WARNING);
				}
            }
		}
	}

    /** 
        Save the model into a data container for virtual folders.
        Rows that cannot be added to the container are logged.

        @param container Container for virtual folders. It is cleared first.
    */
	public void saveContainer(VirtualFolderConfig container) {
		// The container is emptied first, so any row it refuses is lost from the saved result.
		container.clear();
		for (int i=0;i<getRowCount();i++) {
			TableRow item = getRowRecord(i);
			if (item instanceof VirtualFolderRow) {
				VirtualFolderRow folder = (VirtualFolderRow)item;
				if (!container.addFolder(
						folder.getItemName(), folder.getPath(), 
                        folder.hasAnyPermission(), folder.isDownloadable(), 
                        folder.isUploadable(), folder.isOverwritable()))
					if (Config.LOG_ENABLED) {
						DebugLog.log("Cannot add row N: " + i 
                                + "; data: " + folder, DebugLog.Level.WARNING, 
                                false);
					}
			}
		}
	}

    /** Get table model index for the first row with matched name or path.  
        Empty path (null) or empty name (null) is avoided and not used 
        for the search.
        
        @param name Name to search.
        @param path Path to search.

        @return Index in the table model. Return -1 if the row is not found.
     */
	public int indexOfPath(String name, String path) {
		// With neither a name nor a path given, nothing can match.
		if (null == name && null == path)
			return -1;

		for(int i=0;i<getRowCount();i++) {
			TableRow item = getRowRecord(i);
			if (item instanceof VirtualFolderRow) {
				VirtualFolderRow folder = (VirtualFolderRow)item;
				
				// Names are compared without case and paths ignoring separator style, so either
				// match alone finds the row.
				boolean bFound = 
					null != name && name.equalsIgnoreCase(folder.getItemName())
					|| null != path && SystemPath.equalIgnoreSeparator(path, 
                        folder.getPath());
				if (bFound)
					return i;
			}
		}
		return -1;
	}

	/**
		Check a virtual folder before it is added to the model and 
        adjust its name and permissions if necessary.

		@param folder A folder to add in the virtual folder model. 
            The folder must contains valid setting of a virtual and 
            system (real) path.

		@return <b>true</b> if the folder can be added. 
        Otherwise <b>false</b>.
	*/
	public boolean addFolder(VirtualFolderRow folder) {
		// Rows beyond the container limit are refused, so a save can never exceed it.
		if (getRowCount() >= MAX_ROWS) {
			DebugLog.log("Too many virtual folders!", DebugLog.Level.ERROR, 
                true);
			return false;
		}

		if (indexOfPath(null, folder.getPath()) >= 0) {
			DebugLog.log("Cannot add Path. Already exists: " + folder.getPath(), 
                DebugLog.Level.WARNING, false);
			return false;
		}
		
		File file = new File(folder.getPath());
		
		String name = folder.getItemName();

		if (false == file.isFile()) {
			// Folder names pass through indexedName with -1, which may shorten them; file names
			// are used as they are.
			name = VirtualPath.indexedName(folder.getItemName(), -1);

			if (false == KFSFolderVirtual.canBeValid(name, folder.getPath(), 
                    folder.hasAnyPermission(), folder.isDownloadable(),
                    folder.isUploadable(), folder.isOverwritable())) {
				if (Config.LOG_ENABLED) {
					DebugLog.log("Not VF valid data: " + folder, 
                        DebugLog.Level.WARNING, false);
				}
				return false;
			}
		}

		// A duplicate name on a file row is refused, while a folder gets a numbered variant.
		if (indexOfPath(name, null) >= 0) {
			if (file.isFile()) {
				return false;
			}

			int index = 0;
			String indexedName = name;

			// Look for a free indexed name.
			do {
				indexedName = VirtualPath.indexedName(name, index++);
			} while (indexOfPath(indexedName, null) >= 0 && index < 100);

			if (index >= 100) {
				DebugLog.log("Cannot add Path. Already exists: " 
                    + folder.getPath(), DebugLog.Level.WARNING, false);
				return false;
			}
			
			folder.setItemName(indexedName);
		} else {
			// A shortened name is stored back into the row only when it came out shorter than the
			// original.
			if (name.length() < folder.getItemName().length()) {
				folder.setItemName(name);
			}
		}

		// Overwrite requires upload, the same rule setValueAt enforces for edits.
		if (folder.isOverwritable() && false == folder.isUploadable()) {
			folder.setUploadable(true);
		}

		return true;
	}

	/**
        Check if type of the value match type of specified cell of a model.

	 	@param value Values to compare with value in a model.
	 	@param column Column of a model's cell.

	 	@return <b>true</b> if the value match the type of specified column, 
            otherwise <b>false</b>.
	 */	
	protected boolean isValidValueType(Object value, int column) {
		boolean result = true;
		switch (column) {
		// Name and path must be strings, and the three permission columns must be Booleans; any
		// other column accepts every value.
		case VirtualFolderRow.COLUMN_NAME:
			// pass directly
		case VirtualFolderRow.COLUMN_PATH:
			result = value instanceof String;
			break;
		case VirtualFolderRow.COLUMN_DOWNLOAD:
			// pass directly
		case VirtualFolderRow.COLUMN_UPLOAD:
			// pass directly
		case VirtualFolderRow.COLUMN_OVERWRITE:
			result = value instanceof Boolean;
			break;
		}
		return result;
	}
}
