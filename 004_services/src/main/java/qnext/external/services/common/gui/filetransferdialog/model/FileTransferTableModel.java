/*
 * Table model for the transfer dialog that holds FileTransferEntry rows under the shared column
 * definitions and exposes them by row index or by row id. Callers store whole new rows through the
 * add, update, insert and replace families, which differ only in the base method that stores the
 * entry. The progress, speed, state and message updaters change one entry in place and fire a
 * row-updated event so the table repaints it. Selection queries read each row's progress cell and
 * drive the dialog's buttons and its cleanup on close.
 */
package qnext.external.services.common.gui.filetransferdialog.model;

import qnext.external.services.common.gui.filetransferdialog.item.TransferSpeed;
import qnext.external.services.common.gui.filetransferdialog.item.TransferState;
import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.common.gui.table.model.MultiTypeTableModel;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.common.gui.table.values.ByteSizeValue;
import qnext.external.services.common.gui.table.values.IconTextValue;
import qnext.external.services.common.gui.table.values.StringValue;
import qnext.services.api.SkinAPI;

public class FileTransferTableModel extends MultiTypeTableModel {

    /**
     * Passed to each new TransferState and used for status text lookup.
     */
    protected SkinAPI skinApi;

    public FileTransferTableModel(SkinAPI skinApiParam) {
        // After its first call, createColumns returns the same cached array, so this loop copies
        // those definitions into this model's column list in order.
        for (int q = 0; q < FileTransferEntry.createColumns(skinApiParam).length; q++) {
            columns.add(FileTransferEntry.createColumns(skinApiParam)[q]);
        }
        this.skinApi = skinApiParam;
    }

    /**
     * Builds a fresh entry from the raw fields, stores it through insertRow with stateParam, and
     * returns the id the base gives back.
     */
    public long addTransfer(
        String placeParam, int imageIdxParam, String messageParam, long sizeParam,
        int parallelismParam, int progressParam, int stateParam, int statusCodeParam,
        Object userDataParam) throws TableException {
        return insertRow(new FileTransferEntry(
            new IconTextValue(imageIdxParam, placeParam),
            new StringValue(messageParam),
            new ByteSizeValue(sizeParam),
            new TransferSpeed(parallelismParam),
            new TransferState(skinApi,progressParam, statusCodeParam),
            userDataParam), stateParam);
    }

    /**
     * Same as addTransfer with status code 0; each Default variant below does the same for its
     * counterpart.
     */
    public long addTransferDefault(
         String placeParam, int imageIdxParam, String messageParam, long sizeParam,
        int parallelismParam, int progressParam, int stateParam,
        Object userDataParam) throws TableException {
        return addTransfer(
            placeParam, imageIdxParam, messageParam, sizeParam, parallelismParam,
            progressParam, stateParam, 0, userDataParam );
    }

    public void updateTransfer(long idParam,
                             String placeParam, int imageIdxParam, String messageParam,
                             long sizeParam,
                             int parallelismParam, int progressParam, int stateParam, int statusCodeParam,
                             Object userDataParam) throws TableException {
        // Stores a newly built entry under an existing id. Because the entry is new, its
        // remembered progress restarts at 0, and the next eta counts the whole file.
        insertRowWithId(idParam, new FileTransferEntry(
            new IconTextValue(imageIdxParam, placeParam),
            new StringValue(messageParam),
            new ByteSizeValue(sizeParam),
            new TransferSpeed(parallelismParam),
            new TransferState(skinApi,progressParam, statusCodeParam),
            userDataParam), stateParam);
    }

    public void updateTransferDefault(long idParam,
                                      String placeParam, int imageIdxParam, String messageParam,
                                      long sizeParam,
                                      int parallelismParam, int progressParam, int stateParam,
                                      Object userDataParam) throws TableException {
        updateTransfer(
            idParam, placeParam, imageIdxParam, messageParam, sizeParam, parallelismParam,
            progressParam, stateParam, 0, userDataParam);
    }

 public long insertTransfer(String placeParam, int imageIdxParam, String messageParam,
                               long sizeParam,
                               int parallelismParam, int progressParam, int stateParam, int statusCodeParam,
                               Object userDataParam) throws TableException {
        // Builds an entry as addTransfer does, but stores it through replaceRow and returns that
        // id.
        return  replaceRow(new FileTransferEntry(
            new IconTextValue(imageIdxParam, placeParam),
            new StringValue(messageParam),
            new ByteSizeValue(sizeParam),
            new TransferSpeed(parallelismParam),
            new TransferState(skinApi,progressParam, statusCodeParam),
            userDataParam), stateParam);
    }

    public long insertTransferDefault(String placeParam, int imageIdxParam, String messageParam,
                               long sizeParam,
                               int parallelismParam, int progressParam, int stateParam,
                               Object userDataParam) throws TableException {
        return insertTransfer(
            placeParam, imageIdxParam, messageParam, sizeParam, parallelismParam,
            progressParam, stateParam, 0, userDataParam);
    }

    public void replaceTransfer(long idParam,
                             String placeParam, int imageIdxParam, String messageParam,
                             long sizeParam,
                             int parallelismParam, int progressParam, int stateParam, int statusCodeParam,
                             Object userDataParam) throws TableException {
        // Like updateTransfer, but stores the entry through setRowWithId.
        setRowWithId(idParam, new FileTransferEntry(
            new IconTextValue(imageIdxParam, placeParam),
            new StringValue(messageParam),
            new ByteSizeValue(sizeParam),
            new TransferSpeed(parallelismParam),
            new TransferState(skinApi,progressParam, statusCodeParam),
            userDataParam), stateParam);
    }

    public void replaceTransferDefault(long idParam,
                             String placeParam, int imageIdxParam, String messageParam,
                             long sizeParam,
                             int parallelismParam, int progressParam, int stateParam,
                             Object userDataParam) throws TableException {
        replaceTransfer(
            idParam, placeParam, imageIdxParam, messageParam, sizeParam, parallelismParam,
            progressParam, stateParam, 0, userDataParam);
    }

    public FileTransferEntry getEntryAt(int rowIndex) {
        return (FileTransferEntry) getRowRecord(rowIndex);
    }

    public FileTransferEntry getEntryById(long idParam) {
        return (FileTransferEntry) findRowById(idParam);
    }

    /**
     * Column 0 is the name cell; only an IconTextValue there yields a value, and anything else
     * gives null.
     */
    public Object getValueById(long idParam) {
        return extractValue(getCellValueById(idParam, 0));
    }

    public Object getValueForRow(int rowParam) {
        return extractValue(getCellValue(rowParam, 0));
    }

    protected Object extractValue(Object cellValue) {
        Object value = null;
        if (cellValue != null) {
            if (cellValue instanceof IconTextValue) {
                value = ((IconTextValue) cellValue).getValue();
            }
        }
        return value;
    }

    /**
     * Writes into the name cell only when it is an IconTextValue; otherwise the call has no
     * effect.
     */
    public void setValueById(long idParam, Object valueParam) {
        assignValue(getCellValueById(idParam, 0), valueParam);
    }

    public void setValueForRow(int rowParam, Object valueParam) {
        assignValue(getCellValue(rowParam, 0), valueParam);
    }

    protected void assignValue(Object cellValue, Object valueParam) {
        if (cellValue != null) {
            if (cellValue instanceof IconTextValue) {
                ((IconTextValue) cellValue).setValue(valueParam);
            }
        }
    }


    /**
     * Returns false for an empty selection or for any index with no record. Otherwise it returns
     * true only if every row's progress cell reports isCancelled, and the loop stops at the first
     * false.
     */
    public boolean allPausable(int[] rowIndices) {
        boolean result = false;
        if (rowIndices.length > 0) {
            result = true;
            for (int rowIndex = 0; rowIndex < rowIndices.length && true == result; rowIndex++) {
                FileTransferEntry rowRecord =
                    (FileTransferEntry) getRowRecord(rowIndices[rowIndex]);
                if (rowRecord != null) {
                    result = result && rowRecord.getProgress().isCancelled();
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Same rule using isInactive, but the loop visits every index even after the result turns
     * false. For example, inactive then active rows give true && true, then true && false = false.
     */
    public boolean allCancellable(int[] rowIndices) {
        boolean result = false;
        if (rowIndices.length > 0) {
            result = true;
            for (int rowIndex = 0; rowIndex < rowIndices.length; rowIndex++) {
                FileTransferEntry rowRecord =
                    (FileTransferEntry) getRowRecord(rowIndices[rowIndex]);
                if (rowRecord != null) {
                    result = result && rowRecord.getProgress().isInactive();
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Works in two passes. Done ids are packed into a buffer sized to the row count, then copied
     * into an array of exactly k. For example, four rows with rows 1 and 3 done give the buffer
     * [id1, id3, 0, 0] and the result [id1, id3]. When no row is done, the result is empty, not
     * null.
     */
    public long[] getDoneIds() {
        long[] ids = new long[getRowCount()];
        int k = 0;
        for (int p = 0; p < ids.length; p++) {
            FileTransferEntry rowRecord = (FileTransferEntry) getRowRecord(p);
            if (rowRecord != null) {
                if (rowRecord.getProgress().isDone()) {
                    ids[k] = rowRecord.getId();
                    k++;
                }
            }
        }
        long[] result = new long[k];
        for (int p = 0; p < k; p++) {
            result[p] = ids[p];
        }
        return result;
    }

    /**
     * Row ids in row order, one for each row.
     */
    public long[] getAllIds() {
        long[] ids = new long[getRowCount()];
        int k = 0;
        for (int p = 0; p < ids.length; p++) {
            FileTransferEntry rowRecord = (FileTransferEntry) getRowRecord(p);
            ids[p] = rowRecord.getId();
        }
        return ids;
    }

    public void removeDone() {
        // p advances only when the row stays, because removing row p shifts the next row into
        // position p. For example, with [done, done, active], p=0 removes, p=0 removes again, then
        // p=0 keeps the row and moves to 1, and the loop ends.
        for (int p = 0; p < getRowCount();) {
            FileTransferEntry rowRecord = (FileTransferEntry) getRowRecord(p);
            if (rowRecord != null) {
                if (rowRecord.getProgress().isDone()) {
                    removeRows(p, 1);
                } else {
                    p++;
                }
            } else {
                p++;
            }
        }
    }

    public void removeEntry(long idParam) {
        // An id whose index falls outside the row range is ignored.
        int row = indexOfRowId(idParam);
        if (row >= 0 && row < getRowCount()) {
            removeRow(row);
        }
    }

    /**
     * Updates the entry, then fires an update for its current index. An unknown id does nothing.
     */
    public void updateProgress(long idParam, double progressParam, int stateParam, int parallelismParam) {
        FileTransferEntry entry = (FileTransferEntry) getRowById(idParam);
        if (entry != null) {
            entry.updateProgress(progressParam, stateParam, parallelismParam);
            int index = indexOfRowId(idParam);
            fireTableRowsUpdated(index, index);
        }
    }

    /**
     * Refreshes only the eta and speed cells and leaves the progress cell unchanged.
     */
    public void updateSpeed(long idParam, double progressParam, int parallelismParam) {
        FileTransferEntry entry = (FileTransferEntry) getRowById(idParam);
        if (entry != null) {
            entry.updateRate(progressParam, parallelismParam);
            int index = indexOfRowId(idParam);
            fireTableRowsUpdated(index, index);
        }
    }

    /**
     * Changes only the state held in the progress cell.
     */
    public void updateState(long id, int stateParam) {
        FileTransferEntry entry = (FileTransferEntry) getRowById(id);
        if (entry != null) {
            entry.setState(stateParam);
            int index = indexOfRowId(id);
            fireTableRowsUpdated(index, index);
        }
    }

    /**
     * Walks the row list directly and, for each pending entry, calls start and fires a row update.
     */
    public void startPending() {
        for ( int i = 0;  i < rows.size(); i++ ) {
            FileTransferEntry entry = (FileTransferEntry) rows.get(i);
            if (entry != null && entry.getProgress().isPending()) {
                entry.start();
                fireTableRowsUpdated(i, i);
            }
        }
    }

    public void updateMessage(long idParam, String messageParam) {
        FileTransferEntry entry = (FileTransferEntry) getRowById(idParam);
        if (entry != null) {
            entry.setMessage(messageParam);
            int index = indexOfRowId(idParam);
            fireTableRowsUpdated(index, index);
        }
    }

    /**
     * Maps a status code to display text through the skin keys.
     */
    protected String formatStatus(Integer statusParam) {
        return SkinKeys.getString(skinApi,statusParam);
    }
}
