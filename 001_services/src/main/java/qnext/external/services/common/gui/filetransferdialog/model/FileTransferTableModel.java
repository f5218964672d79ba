package qnext.external.services.common.gui.filetransferdialog.model;

import qnext.external.services.common.gui.filetransferdialog.model.values.TransferSpeedRow;
import qnext.external.services.common.gui.filetransferdialog.model.values.TransferStatusRow;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.common.gui.table.model.CellTableModel;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.common.gui.table.values.IconTextValue;
import qnext.external.services.common.gui.table.values.LabelValue;
import qnext.external.services.common.gui.table.values.SizeValue;
import qnext.services.api.SkinAPI;

/**
 * Transfer table model.
 */
public class FileTransferTableModel extends CellTableModel {
	// SKIN API.
	protected SkinAPI skinApi;

	/**
	 * Constructor.
	 *
	 * @param skinApi skin api.
	 */
	public FileTransferTableModel(SkinAPI skinApi) {
		
		// createColumns returns the cached array, so calling it on each pass gives the same
		// columns.
		for(int i =  0; i < FileTransferRow.createColumns(skinApi).length; i++){
			columns.add(FileTransferRow.createColumns(skinApi)[i]);
		}
		
		this.skinApi = skinApi;
	}
	
	/**
	 * Add a new file.
	 * 
	 * @param fileName
	 *            file name.
	 * @param fileNameKind
	 *            file name kind.
	 * @param description
	 *            description of the file type.
	 * @param fileSize
	 *            file size.
	 * @param speed
	 *            transfer speed.
	 * @param fileProgress
	 *            file progress.
	 * @param position
	 *            index of row.
	 * @param progress
	 *            file progress.
	 * @param userData
	 *            information about file.
	 * @return ID of added file row.
	 * @throws TableException
	 *             if the row cannot be added.
	 */
	public long addFile(String fileName, int fileNameKind, String description, long fileSize,
	    int speed, int fileProgress, int position, int progress, Object userData) throws TableException {
		// The row ID returned here is what getIdsAt hands to the listener.
		return insertRow(new FileTransferRow(new IconTextValue(fileNameKind, fileName),
				new LabelValue(description), new SizeValue(fileSize),
        new TransferSpeedRow(speed),
        new TransferStatusRow(skinApi, fileProgress, progress),
				userData), position);
	}

	/**
	 * Add a new file with progress set to 0.
	 * 
	 * @param fileName
	 *            file name.
	 * @param fileNameKind
	 *            file name kind.
	 * @param description
	 *            description of the file type.
	 * @param fileSize
	 *            file size.
	 * @param speed
	 *            transfer speed.
	 * @param fileProgress
	 *            file progress.
	 * @param position
	 *            index of row.
	 * @param userData
	 *            information about file.
	 * @return ID of added file row.
	 * @throws TableException
	 *             if the row cannot be added.
	 */
	public long addFileSimple(String fileName, int fileNameKind, String description,
			long fileSize, int speed, int fileProgress, int position, Object userData)
			throws TableException {
		return addFile(fileName, fileNameKind, description, fileSize, speed, fileProgress, position, 0, userData);
	}

	/**
	 * Update file parameters in ID-indexed row.
	 * 
	 * @param id
	 *            ID of updating file row.
	 * @see addFile for other parameters descriptions.
	 * @throws TableException
	 *             if the row cannot be updated.
	 */
	public void updateFile(long id, String fileName, int fileNameKind, String description,
			long fileSize, int speed, int fileProgress, int position, int progress, Object userData)
			throws TableException {
		setRowWithId(id, new FileTransferRow(new IconTextValue(fileNameKind, fileName),
				new LabelValue(description), new SizeValue(fileSize),
        new TransferSpeedRow(speed),
        new TransferStatusRow(skinApi, fileProgress, progress),
				userData), position);

	}

	/**
	 * Update file parameters and reset file progress in ID-indexed row.
	 * 
	 * @param id
	 *            ID of updating file row.
	 * @see addFile for other parameters descriptions.
	 * @throws TableException
	 *             if the row cannot be updated.
	 */
	public void updateFileSimple(long id, String fileName, int fileNameKind, String description,
			long fileSize, int speed, int fileProgress, int position, Object userData)
			throws TableException {
		updateFile(id, fileName, fileNameKind, description, fileSize, speed, fileProgress, position, 0, userData);

	}

	/**
	 * Insert a new row.
	 * 
	 * @param fileName
	 *            file name.
	 * @param fileNameKind
	 *            file name kind.
	 * @param description
	 *            description of the file type.
	 * @param fileSize
	 *            file size.
	 * @param speed
	 *            transfer speed.
	 * @param fileProgress
	 *            file progress.
	 * @param position
	 *            index of row.
	 * @param progress
	 *            file progress.
	 * @param userData
	 *            information about file.
	 * @return ID of inserted file row.
	 * @throws TableException
	 *             if the row cannot be inserted.
	 */
	public long insertFile(String fileName, int fileNameKind, String description, long fileSize,
			int speed, int fileProgress, int position, int progress, Object userData) throws TableException {
		return insertRow(new FileTransferRow(new IconTextValue(fileNameKind, fileName),
				new LabelValue(description), new SizeValue(fileSize),
        new TransferSpeedRow(speed),
        new TransferStatusRow(skinApi, fileProgress, progress), userData),
				position);
	}
	
	/**
	 * Insert a new row and reset file progress.
	 * 
	 * @param fileName
	 *            file name.
	 * @param fileNameKind
	 *            file name kind.
	 * @param description
	 *            description of the file type.
	 * @param fileSize
	 *            file size.
	 * @param speed
	 *            transfer speed.
	 * @param fileProgress
	 *            file progress.
	 * @param position
	 *            index of row.
	 * @param userData
	 *            information about file.
	 * @return ID of inserted file row.
	 * @throws TableException
	 *             if the row cannot be inserted.
	 */
	public long insertFileSimple(String fileName, int fileNameKind, String description,
			long fileSize, int speed, int fileProgress, int position, Object userData) throws TableException {
		return insertFile(fileName, fileNameKind, description, fileSize, speed, fileProgress, position, 0, userData);
	}

	/**
	 * Replace file row at index position.
	 * 
	 * @param index
	 *            index of row to replace.
	 * @see addFile for other parameters descriptions.
	 * @throws TableException
	 *             if the row cannot be replaced.
	 */
	public void replaceFile(long id, String fileName, int fileNameKind, String description,
			long fileSize, int speed, int fileProgress, int index, int progress, Object userData)
			throws TableException {
		setRowWithId(id, new FileTransferRow(new IconTextValue(fileNameKind, fileName),
				new LabelValue(description), new SizeValue(fileSize),
        new TransferSpeedRow(speed),
        new TransferStatusRow(skinApi, fileProgress, progress),
				userData), index);
	}

	/**
	 * Replace file row at index position and reset file progress.
	 * 
	 * @param index
	 *            index of row to replace.
	 * @see addFile for other parameters descriptions.
	 * @throws TableException
	 *             if the row cannot be replaced.
	 */
	public void replaceFileSimple(long id, String fileName, int fileNameKind,
			String description, long fileSize, int speed, int fileProgress, int index, Object userData)
			throws TableException {
		replaceFile(id, fileName, fileNameKind, description, fileSize, speed, fileProgress, index, 0, userData);
	}

	/**
	 * Get table row information by index.
	 * 
	 * @param index
	 *            index of row in table view in range of [0 .. count - 1].
	 * @return table row information.
	 */
	public FileTransferRow getFileAt(int index) {
		return (FileTransferRow) getRowRecord(index);
	}
	
	/**
	 * Get table row information by file ID.
	 * 
	 * @param id
	 *            file ID.
	 * @return table row information.
	 */
	public FileTransferRow getFileById(long id) {
		return (FileTransferRow) findRowById(id);
	}
	
	/**
	 * Get user data associated with table row.
	 * 
	 * @param id
	 *            ID of row.
	 * @return user data associated with table row instance if
	 * any or null.
	 */
	public Object getUserDataById(long id) {
		// User data lives in the name cell's IconTextValue. Any other cell type gives null.
		Object data = getCellValueById(id, FileTransferRow.NAME_INDEX);
		return extractUserData(data);
	}

	/**
	 * Get user data associated with table row.
	 * 
	 * @param index
	 *            index of row.
	 * @return user data associated with table row instance if
	 * any or null.
	 */
	public Object getUserDataAt(int index) {
		Object data = getCellValue(index, FileTransferRow.NAME_INDEX);
		return extractUserData(data);
	}

	/**
	 * Get user data from icon text value instance.
	 * 
	 * @param o cell holding the user data.
	 * @return user data.
	 */
	protected Object extractUserData(Object o) {
		Object result = null;

		if (o != null && (o instanceof IconTextValue)) {
			result = ((IconTextValue) o).getValue();
		}

		return result;
	}
	
	/**
	 * Set user data associated with table row.
	 * 
	 * @param id
	 *            id of row.
	 * @param userData
	 *            user data.
	 */
	public void setUserDataById(long id, Object userData) {
		Object obj = getCellValueById(id, FileTransferRow.NAME_INDEX);
	    setUserData(obj, userData);
	}
	
	/**
	 * Set user data associated with table row.
	 * 
	 * @param index
	 *            index of row.
	 * @param userData
	 *            user data.
	 */
	public void setUserDataAt(int index, Object userData) {
		Object obj = getCellValue(index, FileTransferRow.NAME_INDEX);
		setUserData(obj, userData);
	}

	/**
	 * Set user data in icon text value instance.
	 * 
	 * @param obj object to set.
	 * @param userData user data.
	 */
	protected void setUserData(Object obj, Object userData) {
		if (obj != null && (obj instanceof IconTextValue)) {
			((IconTextValue) obj).setValue(userData);
		}
	}

	/**
	 * Get boolean flag, which indicate if selected rows can be resumed or not.
	 * 
	 * @param indices
	 *            array of selected rows.
	 * @return true if at least one row selected and all rows has resumable
	 *         progress status.
	 */
	public boolean canResumeSelected(int[] indices) {
		boolean result = false;
		
		if (indices.length > 0) {
			result = true;
			
			// Stops at the first row that is not resumable. A null row makes the result false.
			for (int i = 0; i < indices.length && true == result; i++) {
				FileTransferRow row = (FileTransferRow) getRowRecord(indices[i]);
				
				if (row != null) {
				  result = result && row.getFileProgress().isFailed();
				} else {
					result = false;
				}
			}
		}
		
		return result;
	}

	/**
	 * Get boolean flag, which indicate if selected rows can be removed or not.
	 * 
	 * @param indices
	 *            array of selected rows.
	 * @return true if at least one row selected and all rows has removable
	 *         progress status.
	 */
	public boolean canRemoveSelected(int[] indices) {
		boolean result = false;
		
		if (indices.length > 0) {
			result = true;
			
			// Unlike canResumeSelected, this loop never exits early, so every selected row is
			// fetched.
			for (int i = 0; i < indices.length; i++) {
				FileTransferRow row = (FileTransferRow) getRowRecord(indices[i]);
				
				if (row != null) {
				  result = result && row.getFileProgress().isTerminal();
				} else {
					result = false;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Get IDs of all finished files.
	 * 
	 * @return IDs of all finished files.
	 */
	public long[] getFinishedIds() {
		// Sized for every row, then trimmed to the number of finished rows. It returns an empty
		// array, never null, when nothing is finished.
		long[] ids = new long[getRowCount()];
		int count = 0;
		
		for (int i = 0; i < ids.length; i++) {
			FileTransferRow row = (FileTransferRow) getRowRecord(i);
			
			if (row != null && row.getFileProgress().isFinished()) {
				ids[count] = row.getId();
				count++;
			}
		}
		
		long[] result = new long[count];
		
		for (int i = 0; i < count; i++) {
			result[i] = ids[i];
		}
		
		return result;
	}
	
	/**
	 * Get IDs of all files.
	 * 
	 * @return IDs of all files.
	 */
	public long[] getAllIds() {
		long[] ids = new long[getRowCount()];
		
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((FileTransferRow) getRowRecord(i)).getId();
		}
		
		return ids;
	}
	
	/**
	 * Remove all finished files.
	 */
	public void removeFinished() {
		int i = 0;
		
		// The index only moves on when no row is removed, because removal shifts later rows up. A
		// null row is skipped.
		while (i < getRowCount()) {
			FileTransferRow row = (FileTransferRow) getRowRecord(i);
			
			if (row != null && row.getFileProgress().isFinished()) {
				removeRows(i, 1);
			} else {
				i++;
			}
		}
	}
	
	/**
	 * Select file.
	 * 
	 * @param fileId ID of file.
	 */
	public void selectFile(long fileId) {
		int index = indexOfRowId(fileId);
		
		// indexOfRowId's result is range-checked before the row is selected.
		if (index >= 0 && index < getRowCount()) {
			selectRow(index);
		}
	}

	/**
	 * Update file progress.
	 * 
	 * @param fileId
	 *            ID of file.
	 * @param progress
	 *            transfer progress from 0.0 to 1.0.
	 * @param status
	 *            progress status.
	 * @param speed
	 *            transfer speed.
	 */
	public void updateFileProgress(long fileId, double progress, int status, int speed) {
		// An unknown ID is ignored and no event is fired.
		FileTransferRow row = (FileTransferRow) findRowById(fileId);
		
		if (row != null) {
			// Update progress
			row.updateProgress(progress, status, speed);
			
			// Fire event
			int row_ = indexOfRowId(fileId);
			fireTableRowsUpdated(row_, row_);
		}
	}

	/**
	 * Update file speed progress.
	 * 
	 * @param fileId
	 *            ID of file.
	 * @param progress
	 *            transfer progress from 0.0 to 1.0.
	 * @param speed
	 *            transfer speed.
	 */
	public void updateFileSpeed(long fileId, double progress, int speed) {
		FileTransferRow row = (FileTransferRow) findRowById(fileId);
		
		if (row != null) {
			// Update speed
			row.updateSpeed(progress, speed);
			
			// Fire event
			int row_ = indexOfRowId(fileId);
			fireTableRowsUpdated(row_, row_);
		}
	}

	/**
	 * Set file progress status.
	 * 
	 * @param fileId
	 *            ID of file.
	 * @param status
	 *            progress status.
	 */
	public void setFileProgressStatus(long fileId, int status) {
		FileTransferRow row = (FileTransferRow) findRowById(fileId);
		
		if (row != null) {
			row.setProgressStatus(status);
			
			// Fire event
			int row_ = indexOfRowId(fileId);
			fireTableRowsUpdated(row_, row_);
		}
	}
	
	/**
	 * Notify completed rows and refresh them.
	 */
	public void refreshCompletedFiles() {
		// Reads the rows list directly. Each completed row gets its own update event, and no rows
		// are removed.
		for (int i = 0; i < rows.size(); i++) {
			FileTransferRow row = (FileTransferRow) rows.get(i);
			
			if (row != null && row.getFileProgress().isCompleted()) {
				row.onFileComplete();
				fireTableRowsUpdated(i, i);
			}
			
		}
	}

	/**
	 * Update file description.
	 * 
	 * @param fileId
	 *            ID of file.
	 * @param description
	 *            description text.
	 */
	public void setFileDescription(
			long fileId,
			String description) {
		
		FileTransferRow row = (FileTransferRow) findRowById(fileId);
		
		if (row != null) {
			row.setDescriptionText(description);

			// Fire event
			int row_ = indexOfRowId(fileId);
			
			fireTableRowsUpdated(row_, row_);
		}
	}

	/**
	 * Looks up a skin string by key.
	 */
	protected String getLocalizedText(Integer fileProgressKey) {
	    return SkinStrings.getString(skinApi, fileProgressKey);
	  }
}
