/*
 * One transfer row: six cell values held by the TableRow base in a fixed column order, with typed
 * getters and setters indexed by the COL_ constants. updateRate recomputes the remaining-time and
 * speed cells in place from a progress fraction and a byte rate. updateProgress also pushes a
 * whole percent into the progress cell. The column definitions shared by every model are built
 * once from skin strings.
 */
package qnext.external.services.common.gui.filetransferdialog.model;

import qnext.external.services.common.gui.filetransferdialog.item.TransferSpeed;
import qnext.external.services.common.gui.filetransferdialog.item.TransferState;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.common.gui.table.model.ColumnDefinition;
import qnext.external.services.common.gui.table.model.TableRow;
import qnext.external.services.common.gui.table.values.ByteSizeValue;
import qnext.external.services.common.gui.table.values.IconTextValue;
import qnext.external.services.common.gui.table.values.StringValue;
import qnext.external.services.common.gui.table.values.TimeValue;
import qnext.services.api.SkinAPI;

public class FileTransferEntry extends TableRow {

    /**
     * Column positions. They must match the order of the addValue calls in the constructor, since
     * every getter and setter reads by these indices.
     */
    public static final int COL_NAME = 0;
    public static final int COL_MESSAGE = COL_NAME + 1;
    public static final int COL_SIZE = COL_MESSAGE + 1;
    public static final int COL_ETA = COL_SIZE + 1;
    public static final int COL_PARALLELISM = COL_ETA + 1;
    public static final int COL_PROGRESS = COL_PARALLELISM + 1;

    /**
     * Built lazily by createColumns and then shared; the skin API passed on the first call fixes
     * the column titles for all later callers.
     */
    private static ColumnDefinition[] COLUMNS;

    /**
     * Cell classes for each column, taken from sample instances.
     */
    private static final Class NAME_CLASS = new IconTextValue().getClass();
    private static final Class MESSAGE_CLASS = new StringValue(null).getClass();
    private static final Class SIZE_CLASS = new ByteSizeValue(0L).getClass();
    private static final Class ETA_CLASS = new TimeValue(0L, 0).getClass();
    private static final Class PARALLELISM_CLASS = new TransferSpeed(0).getClass();
    private static final Class PROGRESS_CLASS = new TransferState(null, 0).getClass();

    /**
     * Progress fraction from the previous updateRate call. It starts at 0, so the first estimate
     * counts the whole file as remaining.
     */
    private double lastProgress = 0;

    public static ColumnDefinition[] createColumns(SkinAPI skinApi) {
        if (COLUMNS == null) {
            COLUMNS = new ColumnDefinition[]{
                new ColumnDefinition(
                    SkinStrings.getString(skinApi, SkinStrings.COLUMN_NAME),
                    NAME_CLASS),
                new ColumnDefinition(
                    SkinStrings.getString(skinApi, SkinStrings.COLUMN_DESCRIPTION),
                    MESSAGE_CLASS),
                new ColumnDefinition(
                    SkinStrings.getString(skinApi, SkinStrings.COLUMN_SIZE),
                    SIZE_CLASS),
                new ColumnDefinition(SkinStrings.getString(skinApi, SkinStrings.COLUMN_REMAINING_TIME),
                    ETA_CLASS),
                new ColumnDefinition(SkinStrings.getString(skinApi, SkinStrings.COLUMN_SPEED),
                    PARALLELISM_CLASS),
                new ColumnDefinition(SkinStrings.getString(skinApi, SkinStrings.COLUMN_PROGRESS),
                    PROGRESS_CLASS)
            };
        }
        return COLUMNS;
    }

    public FileTransferEntry(
        IconTextValue name,
        StringValue message,
        ByteSizeValue size,
        TransferSpeed parallelism,
        TransferState progress,
        Object userData) {
        super(userData);
        // The eta cell starts from the current clock time; updateRate later overwrites its millis
        // and type.
        TimeValue eta = new TimeValue(System.currentTimeMillis(),0);
        // This order defines the columns: name, message, size, eta, speed, progress.
        addValue(name);
        addValue(message);
        addValue(size);
        addValue(eta);
        addValue(parallelism);
        addValue(progress);
    }

    public void updateRate(double progressParam, int rateParam) {

        // The estimate uses the previous call's progress, except when this call's value rounds to
        // 100 percent; then the current value is used. For example, 0.996 gives round(99.6) = 100
        // and is used directly.
        double rateProgress =
            ((int) Math.round(progressParam * 100)) == 100 ? progressParam : lastProgress;
        lastProgress = progressParam;

        // remaining time in milliseconds, estimated from the remaining bytes and the rate
        long eta = 0;
        // Remaining bytes divided by bytes per second, rounded up to whole seconds, then converted
        // to milliseconds. For example, size 1,000,000 at progress 0.5 and rate 100,000 gives
        // ceil(5.0) × 1000 = 5000. At progress 0.996 it gives ceil(0.04) = 1, so 1000. A rate of 0
        // or less leaves eta at 0.
        if (rateParam > 0 ) {
            eta = Math.round(
                Math.ceil((double) getSize().getBytes()*(1-rateProgress)/ (double) rateParam)*1000);
        }

        // Existing cells are changed in place; a missing cell is created and set.
        TimeValue etaObj = getEta();
        if (etaObj == null) {
            setEta(new TimeValue(eta, 3));
        } else {
            etaObj.setMillis(eta);
            etaObj.setType(3);
        }

        TransferSpeed speed = getParallelism();
        if (speed == null) {
            setParallelism(new TransferSpeed(rateParam));
        } else {
            speed.setRate(rateParam);
        }

    }

    /**
     * The parallelism argument is the rate used for eta and speed. The percent is truncated, so
     * 0.999 becomes 99. A missing progress cell throws NullPointerException after the rate cells
     * have already changed.
     */
    public void updateProgress(double progressParam, int stateParam, int parallelismParam) {
        updateRate(progressParam, parallelismParam);
        TransferState fileProgress = getProgress();
        if (fileProgress != null) {
            fileProgress.updateState((int) (progressParam * 100), stateParam);
        } else {
            throw new NullPointerException("fileProgress is null");
        }
    }

    /**
     * Changes only the state of the progress cell, and throws NullPointerException when that cell
     * is missing.
     */
    public void setState(int stateParam) {
        TransferState fileProgress = getProgress();
        if (fileProgress != null) {
            fileProgress.setState(stateParam);
        } else {
            throw new NullPointerException("fileProgress is null");
        }
    }

    public void start() {
    }

    /**
     * Updates the message text in place, or creates the cell if it is absent.
     */
    public void setMessage(String message) {
        StringValue messageInfo = getMessageInfo();
        if (messageInfo == null) {
            setMessageInfo(new StringValue(message));
        } else {
            messageInfo.setText(message);
        }
    }

    public IconTextValue getName() {
        return (IconTextValue) getValue(COL_NAME);
    }

    public void setName(IconTextValue nameParam) {
        setValue(COL_NAME, nameParam);
    }

    public ByteSizeValue getSize() {
        return (ByteSizeValue) getValue(COL_SIZE);
    }

    public void setSize(ByteSizeValue sizeParam) {
        setValue(COL_SIZE, sizeParam);
    }

    public TimeValue getEta() {
        return (TimeValue) getValue(COL_ETA);
    }

    public void setEta(TimeValue etaParam) {
        setValue(COL_ETA, etaParam);
    }

    public TransferSpeed getParallelism() {
        return (TransferSpeed) getValue(COL_PARALLELISM);
    }

    public void setParallelism(TransferSpeed parallelismParam) {
        setValue(COL_PARALLELISM, parallelismParam);
    }

    public TransferState getProgress() {
        return (TransferState) getValue(COL_PROGRESS);
    }

    public void setProgress(TransferState progressParam) {
        setValue(COL_PROGRESS, progressParam);
    }

    public StringValue getMessageInfo() {
        return (StringValue) getValue(COL_MESSAGE);
    }

    public void setMessageInfo(StringValue messageParam) {
        setValue(COL_MESSAGE, messageParam );
    }

    @Override
    public String toString() {
        return "File '" + getName() + "' size=" + getSize() + " progress=" + getProgress()
            + " ID=" +  getId();
    }

}
