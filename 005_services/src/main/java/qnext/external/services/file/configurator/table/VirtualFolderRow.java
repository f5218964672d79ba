package qnext.external.services.file.configurator.table;

import java.io.File;

import qnext.external.services.common.gui.skin.SkinWindowContext;
import qnext.external.services.common.gui.skin.SkinResources;
import qnext.external.services.common.gui.table.model.ColumnDefinition;
import qnext.external.services.common.gui.table.model.TableRow;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.gui.TransferSkinKeys;
import qnext.external.services.file.configurator.virtualfolders.VirtualFoldersWizardBase;

/**
	Class of virtual folder's row.
*/
public class VirtualFolderRow extends TableRow {
	/** Number of column in the class. */
	public static final int COLUMN_COUNT = 5;
	/** Index number of the  column with folder's name. */
	public static final int COLUMN_NAME = 0;
	/** Index number of the  column with folder's path. */
	public static final int COLUMN_PATH = 1;
	/** Index number of the  column with download permission flag. */
	public static final int COLUMN_DOWNLOAD = 2;
	/** Index number of the  column with upload permission flag. */
	public static final int COLUMN_UPLOAD = 3;
	/** Index number of the  column with overwrite permission flag. */
	public static final int COLUMN_OVERWRITE = 4;

	/** Column's definitions instance for virtual folders. */
	private static ColumnDefinition[] columns = null;

    /** System path of the folder is a file.*/
	private boolean systemFile;
    /** Flag of existing real (system) combined path.*/
    private boolean systemExists;
	
    /**
        Set virtual folder's data using a virtual folder description instance.

        @param folder Source description of a virtual folder.
    */
	public VirtualFolderRow(KFSFolderVirtual folder) {
		// The values must be added in the COLUMN_* index order, because every getter reads them
		// back by that index.
		super(null);
		addValue(folder.getPathVirtual().getItemName());
		addValue(folder.getPathSystem().getFullName());
		KFSPermission permission = folder.getPermission();
		addValue(Boolean.valueOf(permission.canDownload()));
		addValue(Boolean.valueOf(permission.canUpload()));
		addValue(Boolean.valueOf(permission.canOverwrite()));

		// The file flag is fixed when the row is built; later path edits do not update it.
		systemFile = folder.getPathSystem().getFile().isFile();
        // This has to run after the path value is added, since it reads the path column.
        refreshExists();
	}

	/**
        Get Name of the virtual folder.

        @return Name of the virtual folder.
    */
	public String getItemName() {
		// The name is held in the column cells, so table edits and these getters always see the
		// same value.
		return (String)getValue(COLUMN_NAME);
	}

	/**
        Get system (real) folder's path.

		@return Path of the folder.
    */
	public String getPath() {
		return (String)getValue(COLUMN_PATH);
	}

	/**
        Check is folder has any permission set.

		@return <b>true</b> if the folder has any permission, 
            otherwise <b>false</b>.
    */
	public boolean hasAnyPermission() {
		// True when at least one of the three permission columns is set.
		return isDownloadable() || isUploadable() || isOverwritable(); 
	}

	/**
        Get download permission flag.
        
        @return Download permission flag of the folder.
    */
	public boolean isDownloadable() {
		return ((Boolean)getValue(COLUMN_DOWNLOAD)).booleanValue();
	}

	/**
        Get upload permission flag.
        
        @return Upload permission flag of the folder.
    */
	public boolean isUploadable() {
		return ((Boolean)getValue(COLUMN_UPLOAD)).booleanValue();
	}

	/**
        Get overwrite permission flag.
        
        @return Overwrite permission flag of the folder.
    */
	public boolean isOverwritable() {
		return ((Boolean)getValue(COLUMN_OVERWRITE)).booleanValue();
	}

	/**
        Set folder's Name of a virtual folder.
        
        @param value Name of the virtual folder.
    */
	public void setItemName(String value) {
		setValue(COLUMN_NAME, value);
	}

    /**
		Set system (real) folder's path.
        
		@param value Path of the folder.
    */
	public void setPath(String value) {
		setValue(COLUMN_PATH, value);
	}

	/**
		Set download permission flag.

		@param value New downloade permission flag of the folder.
	*/
	public void setDownloadable(boolean value) {
		setValue(COLUMN_DOWNLOAD, Boolean.valueOf(value));
	}

	/**
		Set upload permission flag.

		@param value New upload permission flag of the folder.
	*/
	public void setUploadable(boolean value) {
		setValue(COLUMN_UPLOAD, Boolean.valueOf(value));
	}

	/**
		Set overwrite permission flag.

		@param value Overwrite permission flag of the folder.
	*/
	public void setOverwritable(boolean value) {
		setValue(COLUMN_OVERWRITE, Boolean.valueOf(value));
	}

	/**
        Create if necessary the static columns instance 
        for virtual folder's view.

        @param wizard Wizard, in which description folder view is created.
        
        @return The only virtual folder's column instance.
    */
	public static ColumnDefinition[] createColumns(
            VirtualFoldersWizardBase wizard) {
		// The first call fixes the localized labels for every later table, whatever wizard is
		// passed in afterwards. The check is not synchronized.
		if (columns == null) {
			SkinWindowContext context = wizard.getSkinContext();
			columns = new ColumnDefinition[] {
			        new ColumnDefinition(context.getLocalizedString(
                        TransferSkinKeys.KEY_NAME), String.class),
					new ColumnDefinition(context.getLocalizedString(
                        SkinResources.LABEL_PATH), String.class),
					new ColumnDefinition(context.getLocalizedString(
                        TransferSkinKeys.KEY_DOWNLOAD), Boolean.class),
					new ColumnDefinition(context.getLocalizedString(
                        TransferSkinKeys.KEY_UPLOAD), Boolean.class),
					new ColumnDefinition(context.getLocalizedString(
                        TransferSkinKeys.KEY_OVERWRITE), Boolean.class)};
		}
		return columns;
	}

	/**
        Check is column editable.
        
        @param column Index number of the checked column.

        @return "true" if editable, otherwise "false".
    */
	public static boolean isEditableColumn(int column) {
		// Only the path column is read-only here; the table model also locks the name column for
		// file rows.
		return column != COLUMN_PATH;
	}

	/**
        Get system file flag.
        
        @return "true" if the system path of the folder is a file.
    */
	public boolean getSystemFile() {
		return systemFile;
	}

    /**
        Get system file exists flag.

        @return System file exists flag: "true" if the file is exist, 
            otherwise "false".
    */
    public boolean getSystemExists() {
        return systemExists;
    }

    /**
        Refresh system file exists flag evaluating exist state of 
        the system path.
    */
    public void refreshExists() {
        // This checks the file system each time it runs, so the cached flag can go stale between
        // calls.
        systemExists = new File(getPath()).exists();
    }
}
