package qnext.external.services.common.gui.filetransferdialog.filetablemodel;

import qnext.external.services.common.gui.filetransferdialog.filetablemodel.customtype.FileProgressType;
import qnext.external.services.common.gui.filetransferdialog.item.TransferSpeed;
import qnext.external.services.common.gui.skin.SkinResources;
import qnext.external.services.common.gui.table.model.ColumnDefinition;
import qnext.external.services.common.gui.table.model.TableRow;
import qnext.external.services.common.gui.table.values.StringValue;
import qnext.external.services.common.gui.table.values.TimeValue;
import qnext.external.services.common.gui.table.values.IconTextValue;
import qnext.external.services.common.gui.table.values.ByteSizeValue;
import qnext.services.api.SkinAPI;

/**
 * This is a class that extends the {@link TableRow} and supplies some specific functions
 * required to use that class for this implementation.
 */
public class FileRow extends TableRow {

    //these are positions of the columns on which lies the data
    public static final int NAME_COLUMN = 0;
    /**
     * These indexes must match both the order of addValue calls in the constructor and the order
     * of getColumnDefinitions; changing one requires changing all three.
     */
    public static final int ACTION_COLUMN = 1;
    public static final int SIZE_COLUMN = 2;
    public static final int DATE_COLUMN = 3;
    public static final int SPEED_COLUMN = 4;
    public static final int PROGRESS_COLUMN = 5;

    /**
     * Each column's class is taken from a throwaway instance; the constructor arguments exist only
     * so getClass() can be called.
     */
    private static final Class NAME_TYPE_CLASS = new IconTextValue().getClass();
    private static final Class ACTION_TYPE_CLASS = new StringValue(null).getClass();
    private static final Class SIZE_TYPE_CLASS = new ByteSizeValue(0L).getClass();
    private static final Class DATE_TYPE_CLASS = new TimeValue(0L, 0).getClass();
    private static final Class SPEED_TYPE_CLASS = new TransferSpeed(0).getClass();
    private static final Class PROGRESS_TYPE_CLASS = new FileProgressType(null, 0).getClass();


    /**
     * Holds the column definitions; will be lazily initialized.
     * Will be filled-in automatically with the first invocation of {@link #getColumnDefinitions(qnext.services.api.SkinAPI)}.
     */
    private static ColumnDefinition[] columnDefinitions;

    /**
     * Lazily gets the column definitions.
     *
     * @param skinApi a SkinAPI.
     * @return ColumnDefinition[]
     */
    public static ColumnDefinition[] getColumnDefinitions(SkinAPI skinApi) {
        // Built once and shared by all rows, so the titles come from the SkinAPI passed first;
        // later calls with another skin get the same strings. The check is not synchronized.
        if (columnDefinitions == null) {
            columnDefinitions = new ColumnDefinition[]{
                    new ColumnDefinition(SkinResources.getString(skinApi, SkinResources.NAME_KEY),
                            NAME_TYPE_CLASS),
                    new ColumnDefinition(SkinResources.getString(skinApi, SkinResources.ACTION_KEY),
                            ACTION_TYPE_CLASS),
                    new ColumnDefinition(SkinResources.getString(skinApi, SkinResources.SIZE_KEY),
                            SIZE_TYPE_CLASS),
                    new ColumnDefinition(SkinResources.getString(skinApi, SkinResources.DATE_KEY),
                            DATE_TYPE_CLASS),
                    new ColumnDefinition(SkinResources.getString(skinApi, SkinResources.SPEED_KEY),
                            SPEED_TYPE_CLASS),
                    new ColumnDefinition(SkinResources.getString(skinApi, SkinResources.PROGRESS_KEY),
                            PROGRESS_TYPE_CLASS)};
        }
        return columnDefinitions;
    } //end getColumnDefinitions


    /**
     * Holds the progress given on the previous updateEstimate call, starting at 0.
     */
    private double lastProgress = 0;

    /**
     * @param fileName an IconTextValue
     * @param size     a ByteSizeValue
     * @param speed    a TransferSpeed
     * @param progress the FileProgressType
     */
    public FileRow(IconTextValue fileName, StringValue action, ByteSizeValue size,
                   TransferSpeed speed, FileProgressType progress, Object externalData) {
        super(externalData);

        // The date column starts as the time of creation; updateEstimate later overwrites it with
        // a remaining-time value under flag 3.
        TimeValue dateTime = new TimeValue(System.currentTimeMillis(), 0);
        // add the columns
        addValue(fileName);
        addValue(action);
        addValue(size);
        addValue(dateTime);
        addValue(speed);
        addValue(progress);
    } // end constructor


    /**
     * Will update the estimated time based upon the
     * specified progress.
     * Basically this will calculate the time until the download is finished,
     * considering how much data has to go and with a given speed.
     *
     * @param currentProgress a double which represents the percentage of the file that has been processed.
     * @param kbPerSecond     the speed ( in kilobytes per second)
     */
    public void updateEstimate(double currentProgress, int kbPerSecond) {
        // Unless the new progress rounds to 100%, the estimate uses the previous call's progress,
        // so it trails the real progress by one update; at 100% the remaining time becomes 0.
        double progress;
        // is the new progress 100%?
        if ((int) Math.round(currentProgress * 100) == 100) {
            // For example, a value of 0.996 gives round(99.6) = 100 and takes this branch.
            progress = currentProgress;
        } // end if
        else {
            progress = lastProgress;
        } // end else

        // This is stored after the choice above so that the next call sees this value.
        lastProgress = currentProgress;

        // Without a positive speed the estimate stays 0, which avoids dividing by zero.
        long timestamp = 0;
        // do we have a speed?
        if (kbPerSecond > 0) {
            // convert the remaining seconds to milliseconds
            timestamp = Math.round(Math.ceil((getFileSize().getBytes() * (1.0 - progress)) / (kbPerSecond * 1024.0)) * 1000);
        } // end if

        // update the estimated time
        TimeValue dateType = getDateTime();
        // no date type yet?
        if (dateType == null) {
            // The timestamp is a duration in milliseconds, not a point in time; flag 3 marks it
            // that way for the date type.
            setDateTime(new TimeValue(timestamp, 3));
        } // end if
        else {
            dateType.setMillis(timestamp);
            dateType.setType(3);
        } // end else

        // update the traffic speed type as well
        TransferSpeed trafficSpeedType = getSpeed();
        // The speed is stored even when it is 0 or negative, although the estimate above ignores
        // such values.
        if (trafficSpeedType == null) {
            // add a new traffic speed type
            setSpeed(new TransferSpeed(kbPerSecond));
        } // end if
        else {
            trafficSpeedType.setRate(kbPerSecond);
        } // end else
    } // end updateEstimate


    /**
     * This performs an estimation of the end time, with the current speed
     * and it sets the new progress.
     *
     * @param progress a double that represents the progress.
     * @param maximum  the maximum number
     * @param kbPerSec the speed ( in kilobytes per second)
     * @throws NullPointerException if the progress type is null.
     * @see #updateEstimate
     * @see FileProgressType#setAll
     */
    public void updateProgress(double progress, int maximum, int kbPerSec) {
        // update the estimation time
        updateEstimate(progress, kbPerSec);

        // then set the progress
        FileProgressType fileProgress = getProgress();
        if (fileProgress == null)
            throw new NullPointerException("fileProgress is null");
        // progress is a fraction: 0.456 becomes 45 here, truncated, not rounded.
        fileProgress.setAll((int) (progress * 100), maximum);
    } // end updateProgress


    /**
     * Will put the progress type in a indeterminate state.
     * The progress won't be finished yet.
     *
     * @param maximum a <code>int</code> which represents the maximum number of sequences.
     * @throws NullPointerException if progress is null
     */
    public void setProgressStatus(int maximum) {
        // The row must already hold a progress type; unlike the date, speed and action columns,
        // none is created on demand.
        FileProgressType fileProgress = getProgress();
        //no progress type?
        if (fileProgress == null)
            throw new NullPointerException("fileProgress is null");
        fileProgress.setProgressStatus(maximum);
    } // end setProgressStatus

    /**
     * Currently does nothing.
     */
    public void finishProcessing() {
    } // end finishProcessing

    /**
     * Sets the action column.
     *
     * @param action a String
     */
    public void setAction(String action) {
        // Updates the existing StringValue in place so the cell keeps the same object; a new one is
        // created only when the column is empty.
        StringValue actionType = getAction();
        // do we have a valid reference?
        if (actionType == null) {
            // set the new one
            setActionType(new StringValue(action));
        } // end if
        else {
            // update the action
            actionType.setText(action);
        } // end else
    } //end setAction


    //>V<=getters and setters

    //<--------------------- name column ------------------------
    public IconTextValue getFileName() {
        // The cast relies on the column order set up in the constructor; a wrong type in this
        // column throws ClassCastException.
        return (IconTextValue) getValue(NAME_COLUMN);
    } //end getFileName

    public void setFileName(IconTextValue name) {
        setValue(NAME_COLUMN, name);
    } //end setFileName
    //!--------------------- name column ------------------------>


    //<---------- Size column ------------------------------------
    public ByteSizeValue getFileSize() {
        return (ByteSizeValue) getValue(SIZE_COLUMN);
    } //end getFileSize

    public void setFileSize(ByteSizeValue fileSize) {
        setValue(SIZE_COLUMN, fileSize);
    } //end setFileSize
    //!---------- Size column ------------------------------------>


    //<----------------- date column ----------------------------
    public TimeValue getDateTime() {
        return (TimeValue) getValue(DATE_COLUMN);
    } //end getDateTime

    public void setDateTime(TimeValue dateTime) {
        setValue(DATE_COLUMN, dateTime);
    } //end setDateTime
    //!----------------- date column ---------------------------->


    //<------------------- speed column -------------------------
    public TransferSpeed getSpeed() {
        return (TransferSpeed) getValue(SPEED_COLUMN);
    } //end getSpeed

    public void setSpeed(TransferSpeed speed) {
        setValue(SPEED_COLUMN, speed);
    } //end setSpeed
    //!------------------- speed column -------------------------->

    //<------------------- progress column ----------------------
    public FileProgressType getProgress() {
        return (FileProgressType) getValue(PROGRESS_COLUMN);
    } //end getProgress

    public void setProgress(FileProgressType progress) {
        setValue(PROGRESS_COLUMN, progress);
    } //end setProgress
    //!------------------ progress column ------------------------


    //<--------------------- action column ----------------------
    public StringValue getAction() {
        return (StringValue) getValue(ACTION_COLUMN);
    } //end getAction

    /**
     * Sets the action column type.
     *
     * @param action the StringValue instance.
     */
    public void setActionType(StringValue action) {
        setValue(ACTION_COLUMN, action);
    } //end setActionType
    //!--------------------- action column ----------------------
    //!V<=getters and setters


    @Override
    public String toString() {
        // getId comes from TableRow.
        return "File '" + getFileName() + "' size=" + getFileSize()
                + " progress=" + getProgress() + " ID=" + getId();
    }


} //end class FileRow
