package qnext.external.services.common.gui.filetransferdialog.filetablemodel;

import qnext.external.services.common.gui.filetransferdialog.filetablemodel.customtype.FileProgressType;
import qnext.external.services.common.gui.filetransferdialog.item.TransferSpeed;
import qnext.external.services.common.gui.skin.SkinResources;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.common.gui.table.model.MultiTypeTableModel;
import qnext.external.services.common.gui.table.values.StringValue;
import qnext.external.services.common.gui.table.values.IconTextValue;
import qnext.external.services.common.gui.table.values.ByteSizeValue;
import qnext.services.api.SkinAPI;

/**
 * This class extends the MultiTypeTableModel to enable a better management
 * of the file objects.
 */
public class FileTableModel extends MultiTypeTableModel {

    /**
     * The skin api.
     */
    protected SkinAPI skinApi;

    /**
     * @param skinApi the SkinAPI API instance.
     */
    public FileTableModel(SkinAPI skinApi) {
        // add the column definitions to the superclass of this
        for (int i = 0; i < FileRow.getColumnDefinitions(skinApi).length; i++) {
            // The static definitions are shared with FileRow, and the same objects are added, not
            // copies. They are built with the skinApi of the first caller ever, not necessarily
            // this one.
            columns.add(FileRow.getColumnDefinitions(skinApi)[i]);
        } // end for

        // Assigned after the loop; the loop uses the parameter, not this field.
        this.skinApi = skinApi;
    } //end constructor


    /**
     * Will add a new FileRow instance containing the specified information
     * to this model.
     *
     * @param fileName   the file name.
     * @param iconId     the id of the icon associated with this row.
     * @param actionName the action name.
     * @param fileSize   the size of the file.
     * @param kbPerSec   an <code>int</code> which represents the transfer speed.
     * @param progress   an <code>int</code> which represents the progress of this file transfer.
     * @param flags      the flags passed to the model.
     * @param sequences  the number of sequences of the progress type.
     * @param outerData  any external data associated with this row.
     * @return an unique id for the newly added row in the underlying model
     * @throws TableException
     */
    public long addFile(String fileName, int iconId, String actionName,
                        long fileSize, int kbPerSec, int progress, int flags, int sequences, Object outerData)
            throws TableException {
        // add the new row
        return insertRow(new FileRow(new IconTextValue(iconId, fileName), new StringValue(actionName),
                new ByteSizeValue(fileSize), new TransferSpeed(kbPerSec),
                new FileProgressType(skinApi, progress, sequences), outerData), flags);
    } //end addFile

    /**
     * Same as {@link #addFile} with 0 sequences.
     */
    public long addFileWithoutFlag(String fileName, int iconId, String actionName,
                                   long fileSize, int kbPerSec, int progress, int flags, Object outerData)
            throws TableException {
        // forward the call
        return addFile(fileName, iconId, actionName, fileSize, kbPerSec, progress, flags, 0, outerData);
    } //end addFileWithoutFlag

    /**
     * Will replace the existing row that has the specified ID.
     *
     * @see #replaceFileWithoutFlag
     */
    public void replaceFile(long id, String fileName, int iconId, String actionName,
                            long fileSize, int kbPerSec, int progress, int flags, int sequences, Object outerData)
            throws TableException {
        // replace the row
        insertRowWithId(id, new FileRow(new IconTextValue(iconId, fileName), new StringValue(actionName),
                new ByteSizeValue(fileSize), new TransferSpeed(kbPerSec),
                new FileProgressType(skinApi, progress, sequences), outerData), flags);
    } //end replaceFile

    /**
     * Will replace the existing row that has the specified ID using the specified
     * data, with 0 sequences.
     *
     * @param id        the id of the row to be replaced
     * @param fileName  the new file name.
     * @param iconId    the id of the icon associated with this row.
     * @param actionId  the action to be set.
     * @param fileSize  the new file size.
     * @param kbPerSec  the transfer speed.
     * @param progress  the progress.
     * @param flags     the flags passed to the model.
     * @param outerData object storage for any external data associated with this row.
     * @throws TableException
     */
    public void replaceFileWithoutFlag(long id, String fileName, int iconId, String actionId,
                                       long fileSize, int kbPerSec, int progress, int flags, Object outerData)
            throws TableException {
        // forward this call
        replaceFile(id, fileName, iconId, actionId, fileSize, kbPerSec, progress, flags,
                0, outerData);
    } //end replaceFileWithoutFlag


    /**
     * Similar to {@link #addFile} but the row is appended to the model.
     */
    public long appendFile(String fileName, int iconId, String actionName,
                           long fileSize, int kbPerSec, int progress, int flags, int sequences, Object outerData)
            throws TableException {
        // append the new row
        return addRow(new FileRow(new IconTextValue(iconId, fileName), new StringValue(actionName),
                new ByteSizeValue(fileSize), new TransferSpeed(kbPerSec),
                new FileProgressType(skinApi, progress, sequences), outerData));
    } //end appendFile


    /**
     * Same as {@link #appendFile} with 0 sequences.
     */
    public long appendFileWithoutFlag(String fileName, int iconId, String actionName,
                                      long fileSize, int kbPerSec, int progress, int flags, Object outerData)
            throws TableException {
        // The sequences count is always 0 here, even though the name says "WithoutFlag"; flags is
        // still passed through.
        return appendFile(fileName, iconId, actionName, fileSize, kbPerSec, progress, flags,
                0, outerData);
    } //end appendFileWithoutFlag


    /**
     * Will overwrite the row that has the specified ID with a new row built from the specified data.
     *
     * @param id        the id of the row.
     * @param fileName  the file name for the row.
     * @param iconId    the id of the icon associated with this row.
     * @param actionId  the action associated with this row.
     * @param fileSize  the size of the file.
     * @param kbPerSec  the transfer speed.
     * @param progress  the progress.
     * @param flags     the flags passed to the model.
     * @param sequences the number of sequences of the progress type.
     * @param outerData object storage for any external data associated with this row.
     * @throws TableException
     */
    public void overwriteFile(long id, String fileName, int iconId, String actionId,
                              long fileSize, int kbPerSec, int progress, int flags,
                              int sequences, Object outerData) throws TableException {
        // forward this call
        setRowWithId(id, new FileRow(new IconTextValue(iconId, fileName), new StringValue(actionId),
                new ByteSizeValue(fileSize), new TransferSpeed(kbPerSec),
                new FileProgressType(skinApi, progress, sequences), outerData), flags);
    } //end overwriteFile

    /**
     * Same as {@link #overwriteFile} with 0 sequences.
     */
    public void overwriteFileWithoutFlag(long id, String fileName, int iconId, String actionId,
                                         long fileSize, int kbPerSec, int progress, int flags, Object outerData)
            throws TableException {
        // forward this call
        overwriteFile(id, fileName, iconId, actionId, fileSize, kbPerSec, progress, flags, 0,
                outerData);
    } //end overwriteFileWithoutFlag


    /**
     * Returns the file row at the specified index in this model.
     *
     * @param index the <code>int</code> index of the file to be returned.
     * @return an instance of FileRow
     */
    public FileRow getFileRow(int index) {
        // Throws ClassCastException if a row that is not a FileRow was added through the
        // superclass.
        return (FileRow) getRowRecord(index);
    } //end getFileRow


    /**
     * Will return the row identified by the given ID.
     *
     * @param id the unique ID to search after.
     * @return the matching row
     */
    public FileRow getFileRowById(long id) {
        return (FileRow) getRowById(id);
    } //end getFileRowById

    /**
     * Will return the external data associated with the row
     * that has the given ID, taken from its name column.
     *
     * @param id the unique ID of the row for which the data must be extracted.
     * @return the object that was associated with the row identified by ID,
     * null if the name column holds no such data.
     */
    public Object getExternalDataById(long id) {
        // The external data read here is the one held by the name cell's IconTextValue, not the
        // externalData given to the FileRow constructor.
        return extractExternalData(getCellValueById(id, FileRow.NAME_COLUMN));
    } //end getExternalDataById

    /**
     * Will return the external data held by the name column of the specified row.
     *
     * @param rowIndex the index of the row
     * @return Object
     */
    public Object getExternalData(int rowIndex) {
        return extractExternalData(getCellValue(rowIndex, FileRow.NAME_COLUMN));
    } //end getExternalData

    /**
     * This is a small help function for extracting the external data from the name column ( first column).
     *
     * @param type the type on the first column.
     * @return null if the name column wasn't set
     */
    protected Object extractExternalData(Object type) {
        Object externalData = null;

        // Returns null both when the cell is empty and when it is not an IconTextValue, so null
        // does not tell the two apart.
        if (type != null && type instanceof IconTextValue) {
            externalData = ((IconTextValue) type).getExternalData();
        } // end if

        return externalData;
    } //end extractExternalData

    /**
     * Will set the object that is to be associated with the row
     * which has the unique ID given by the first arg. This object may be null.
     *
     * @param id           the row id for which the object must be set.
     * @param outerData    the object to associate with this row, may be null.
     */
    public void setExternalDataById(long id, Object outerData) {
        applyExternalData(getCellValueById(id, FileRow.NAME_COLUMN), outerData);
    } //end setExternalDataById

    /**
     * Will set the extra object of the specified object ( of the name column)
     *
     * @param rowIndex  the index of the row
     * @param outerData the object to be set
     */
    public void setExternalData(int rowIndex, Object outerData) {
        applyExternalData(getCellValue(rowIndex, FileRow.NAME_COLUMN), outerData);
    } //end setExternalData

    /**
     * @param type the IconTextValue instance which holds the external data.
     * @param data the data to be applied to the type.
     */
    protected void applyExternalData(Object type, Object data) {
        // Silently does nothing if the name cell is missing or of another type.
        if (type != null && type instanceof IconTextValue) {
            ((IconTextValue) type).setExternalData(data);
        } // end if
    } //end applyExternalData


    /**
     * Will check if all rows from a set of file rows can be viewed.
     *
     * @param rowIndexes a holding rowIndexes of rows which must be tested.
     * @return true if they can, false otherwise
     */
    public boolean isAllViewable(int[] rowIndexes) {
        // An empty array gives false, not true. A null array throws NullPointerException.
        boolean isAllViewable = false;
        if (rowIndexes.length > 0) {

            isAllViewable = true;
            // loop through each row until one is not viewable
            for (int i = 0; i < rowIndexes.length && isAllViewable; i++) {
                // A missing row makes the result false. The loop stops early at the first row that
                // is not viewable.
                FileRow row = (FileRow) getRowRecord(rowIndexes[i]);
                if (row != null) {
                    // Throws NullPointerException if a row has no progress type.
                    isAllViewable = isAllViewable && row.getProgress().isViewable();
                } // end if
                else {
                    isAllViewable = false;
                } // end else
            } // end for
        } // end if

        return isAllViewable;
    } //end isAllViewable


    /**
     * Will check if all rows from a set of file rows can be paused.
     *
     * @param rowIndexes a holding rowIndexes of rows which must be tested.
     * @return true if they can, false otherwise
     */
    public boolean isAllPausable(int[] rowIndexes) {
        // Unlike isAllViewable, this loop does not stop early; it keeps calling getRowRecord for every
        // index after the result is already false.
        boolean isAllPausable = false;
        if (rowIndexes.length > 0) {

            isAllPausable = true;
            // loop through each row and test pause
            for (int i = 0; i < rowIndexes.length; i++) {
                FileRow row = (FileRow) getRowRecord(rowIndexes[i]);
                if (row != null) {
                    isAllPausable = isAllPausable && row.getProgress().isPausable();
                } // end if
                else {
                    isAllPausable = false;
                } // end else
            } // end for
        } // end if

        return isAllPausable;
    } //end isAllPausable


    /**
     * Will return an array with the IDs for rows which are marked as finished.
     * The rows will be returned in the order of their occurrence in the
     * row buffer of this model.
     *
     * @return a long[] with the IDs of the finished rows,
     * empty if no rows are finished.
     */
    public long[] getFinishedIds() {
        // Sized for the worst case where every row is finished; only the first count slots are
        // used.
        long[] finishedIds = new long[getRowCount()];
        int count = 0;
        // loop through all rows and pick the finished ones
        for (int i = 0; i < finishedIds.length; i++) {
            // get the row
            FileRow row = (FileRow) getRowRecord(i);
            // add this finished id
            if (row != null && row.getProgress().isFinished()) {
                finishedIds[count] = row.getId();
                ++count;
            } // end if
        } // end for

        // copy the result
        long[] result = new long[count];
        // Trims the array to the filled part and keeps row order.
        for (int i = 0; i < result.length; i++) {
            result[i] = finishedIds[i];
        } // end for

        return result;
    } //end getFinishedIds


    /**
     * Will return all the ids for all the rows of this model.
     *
     * @return all the ids
     */
    public long[] getAllIds() {
        long[] allIds = new long[getRowCount()];
        for (int i = 0; i < allIds.length; i++) {
            // Assumes no row is null; a null row throws NullPointerException here, while the
            // methods above skip such rows.
            allIds[i] = ((FileRow) getRowRecord(i)).getId();
        } // end for

        return allIds;
    } //end getAllIds


    /**
     * Will remove all the rows from this model that are marked as finished.
     */
    public void removeFinished() {
        // loop through all rows
        int i = 0;
        // The index moves forward only when nothing is removed, because removal shifts the next
        // row into slot i.
        while (i < getRowCount()) {
            FileRow row = (FileRow) getRowRecord(i);
            // A null row never advances i, so this loop would never end if a null row were
            // present.
            if (row != null) {
                // is this row marked as finished?
                if (row.getProgress().isFinished()) {
                    removeRows(i, 1);
                } // end if
                else {
                    ++i;
                } // end else
            } // end if
        } // end while
    } //end removeFinished


    public void removeById(long rowId) {
        // The range check also rejects unknown ids, for which indexOfRowId is expected to return a
        // negative value.
        int rowIndex = indexOfRowId(rowId);

        // is this a valid row?
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            // remove the row
            removeRow(rowIndex);
        } // end if
    } //end removeById

    /**
     * Will update the progress of the row which is identified
     * by the specified rowId.
     *
     * @param rowId          the id of the row for which the progress must be updated
     * @param progress    the progress indicator
     * @param maximum     the maximum number of sequences - indicator for the number of "parts" this whole progress type
     *                    is divided to be shown.
     * @param bytesPerSec the download speed.
     */
    public void updateProgressById(long rowId, double progress, int maximum,
                                   int bytesPerSec) {
        // get the row
        FileRow row = (FileRow) findRowById(rowId);
        // Unknown ids are ignored and no event is fired.
        if (row != null) {
            // The bytesPerSec argument is passed into a parameter that FileRow treats as kilobytes
            // per second.
            row.updateProgress(progress, maximum, bytesPerSec);
            // notify of the modification
            int rowIndex = indexOfRowId(rowId);
            // The index is looked up after the update, using the same id.
            fireTableRowsUpdated(rowIndex, rowIndex);
        } // end if
    } // end updateProgressById


    /**
     * Will update the estimate fields(time and speed) for the row that has the specified id.
     *
     * @param rowId           the id of the row.
     * @param currentProgress the progress
     * @param kbPerSecond     the new speed.
     */
    public void updateSpeedById(long rowId, double currentProgress, int kbPerSecond) {
        // Changes only the estimate and the speed; the progress column is left as it is.
        FileRow row = (FileRow) findRowById(rowId);
        if (row != null) {
            // update the progress
            row.updateEstimate(currentProgress, kbPerSecond);
            // notify this change
            int rowIndex = indexOfRowId(rowId);
            // Only the updated row is redrawn.
            fireTableRowsUpdated(rowIndex, rowIndex);
        } // end if
    } //end updateSpeedById

    /**
     * Will show the progress of the row which is identified
     * by the specified rowId as in progress state( not finished yet).
     *
     * @param rowId          the id of the row for which the progress must be updated
     * @param sequences   the maximum number of sequences - indicator for the number of "parts" this whole progress type
     *                    is divided to be shown.
     */
    public void setProgressStatusById(long rowId, int sequences) {
        // get the row
        FileRow row = (FileRow) findRowById(rowId);
        // Throws NullPointerException from FileRow if the row has no progress type.
        if (row != null) {
            // update the number of sequences
            row.setProgressStatus(sequences);
            // notify
            int rowIndex = indexOfRowId(rowId);
            fireTableRowsUpdated(rowIndex, rowIndex);
        } // end if
    } // end setProgressStatusById

    /**
     * Will call {@link FileRow#finishProcessing} on every row
     * that is currently processing.
     */
    public void finishProcessing() {
        // Reads the inherited rows list directly instead of going through getRowRecord.
        FileRow row;

        // loop through each row and mark it as finished processing
        for (int i = 0; i < rows.size(); i++) {
            // get the row
            row = (FileRow) rows.get(i);
            // An event is fired for each processing row, even though FileRow.finishProcessing
            // changes nothing.
            if (row != null && row.getProgress().isProcessing()) {
                // mark as process
                row.finishProcessing();
                // notify of this modification
                fireTableRowsUpdated(i, i);
            } // end if
        } // end for
    } //end finishProcessing


    /**
     * Will update the action name for the row identified by the given id(unique row id)
     *
     * @param rowId      the id of the row
     * @param actionName the new action name.
     */
    public void setActionById(long rowId, String actionName) {
        // The action is updated in place when an StringValue is already present.
        FileRow row = (FileRow) findRowById(rowId);
        if (row != null) {
            // update the action column name
            row.setAction(actionName);
            // notify of the modification
            int rowIndex = indexOfRowId(rowId);
            fireTableRowsUpdated(rowIndex, rowIndex);
        } // end if
    } //end setActionById

    /**
     * The Integer position is handed to SkinResources as a key, not used as a column index.
     */
    protected String getColumnTitle(Integer position) {
        return SkinResources.getString(skinApi, position);
    }

} //end class FileTableModel
