package qnext.external.services.common.gui.filetransferdialog.model;

import qnext.external.services.common.gui.filetransferdialog.model.values.TransferSpeedRow;
import qnext.external.services.common.gui.filetransferdialog.model.values.TransferStatusRow;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.common.gui.table.model.ColumnDefinition;
import qnext.external.services.common.gui.table.model.TableRow;
import qnext.external.services.common.gui.table.values.DateValue;
import qnext.external.services.common.gui.table.values.IconTextValue;
import qnext.external.services.common.gui.table.values.LabelValue;
import qnext.external.services.common.gui.table.values.SizeValue;
import qnext.services.api.SkinAPI;

/**
 * Transfer table row definition.
 */
public class FileTransferRow extends TableRow {
	// File name index.
	public static final int NAME_INDEX = 0;
	// File description index.
	public static final int DESCRIPTION_INDEX = 1;
	// File size index.
	public static final int SIZE_INDEX = 2;
	// File remaining time index.
	public static final int REMAINING_TIME_INDEX = 3;
	// Transmission speed index.
	public static final int SPEED_INDEX = 4;
	// File progress index.
	public static final int PROGRESS_INDEX = 5;
	// Table columns for this row.
	private static ColumnDefinition[] columns;
	// Column name types.
	private static final Class NAME_TYPE = new IconTextValue().getClass();
	/**
	 * Type markers for the columns, taken from throwaway instances.
	 */
	private static final Class DESCRIPTION_TYPE = new LabelValue(null).getClass();
	private static final Class SIZE_TYPE = new SizeValue(0L).getClass();
	private static final Class REMAINING_TIME_TYPE = new DateValue(0L, DateValue.KIND_NONE).getClass();
	private static final Class SPEED_TYPE = new TransferSpeedRow(0).getClass();
	private static final Class PROGRESS_TYPE = new TransferStatusRow(null, 0).getClass();
	/**
	 * The last progress.
	 */
	private double lastProgress = 0.0;

	/**
	 * Create columns for file transfer dialog.
	 * 
	 * @param skinApi
	 *            skin api.
	 * @return array of created columns.
	 */
	public static ColumnDefinition[] createColumns(SkinAPI skinApi) {
		// The columns are built once and cached in a static field. Later calls ignore skinApi and
		// return the same shared array.
		if (columns == null) {
			columns = new ColumnDefinition[] {
					new ColumnDefinition(SkinStrings.getString(skinApi, SkinStrings.COLUMN_NAME), NAME_TYPE),
					new ColumnDefinition(SkinStrings.getString(skinApi, SkinStrings.COLUMN_DESCRIPTION), DESCRIPTION_TYPE),
					new ColumnDefinition(SkinStrings.getString(skinApi, SkinStrings.COLUMN_SIZE), SIZE_TYPE),
					new ColumnDefinition(SkinStrings.getString(skinApi, SkinStrings.COLUMN_REMAINING_TIME), REMAINING_TIME_TYPE),
					new ColumnDefinition(SkinStrings.getString(skinApi, SkinStrings.COLUMN_SPEED), SPEED_TYPE),
					new ColumnDefinition(SkinStrings.getString(skinApi, SkinStrings.COLUMN_PROGRESS), PROGRESS_TYPE), };
		}
		return columns;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param fileName
	 *            file name.
	 * @param description
	 *            description of the file type.
	 * @param fileSize
	 *            file size.
	 * @param speed
	 *            transfer speed.
	 * @param fileProgress
	 *            file progress.
	 * @param userData
	 *            user data of the row.
	 */
	public FileTransferRow(IconTextValue fileName, LabelValue description, SizeValue fileSize,
			TransferSpeedRow speed, TransferStatusRow fileProgress, Object userData) {
		// Cells are added in index order, so their positions must match the *_INDEX constants.
		super(userData);
		// Remaining time starts with the current time.
		DateValue remainingTime = new DateValue(System.currentTimeMillis(), DateValue.KIND_NONE);
		
		addValue(fileName);
		addValue(description);
		addValue(fileSize);
		addValue(remainingTime);
		addValue(speed);
		addValue(fileProgress);
	}
	
	/**
	 * Update transfer speed and remaining info.
	 * 
	 * @param progress
	 *            transfer progress.
	 * @param speed
	 *            transfer speed.
	 */
	public void updateSpeed(double progress, int speed) {
		// Use the current progress once it reaches 100%, else the previous one.
		double lp = (int) Math.round(progress * 100) == 100 ? progress : lastProgress;
		lastProgress = progress;
		
		long remainingSeconds = 0;
		// A speed of zero or less would mean dividing by zero, so the remaining time stays 0.
		if (speed > 0) {
			remainingSeconds = Math.round(Math.ceil(getSize().getBytes() * (1 - lp) / speed) * 1000);
		}
		
		// Set speed and remaining time
        DateValue date = getRemainingTime();
        if (date == null) {
          setRemainingTime(new DateValue(
              remainingSeconds, 3));
        } else {
          date.setTime(remainingSeconds);
          // Kind 3 switches the cell from the construction-time kind 0 to this duration display.
          date.setKind(3);
        }
        TransferSpeedRow speedValue = getSpeed();
        if (speedValue == null) {
          setSpeed(new TransferSpeedRow(speed));
        } else {
          speedValue.setSpeed(speed);
        }
	}

	/**
	 * Update file progress.
	 * 
	 * @param progress
	 *            transfer progress from 0.0 to 1.0.
	 * @param status
	 *            progress status.
	 * @param speed
	 *            transfer speed.
	 */
	public void updateProgress(double progress, int status, int speed) {
		// Update extra columns.
		updateSpeed(progress, speed);
		
		// Set status image
		TransferStatusRow fp = getFileProgress();
		if (fp != null) {
			// Progress is cut down to a whole percentage; for example, 0.999 becomes 99.
			fp.update((int) (progress * 100), status);
		} else {
			// A missing progress cell is reported as an error rather than skipped.
			throw new NullPointerException("fileProgress is null");
		}
	}

	/**
	 * Set progress status.
	 * 
	 * @param status
	 *            progress status.
	 */
	public void setProgressStatus(int status) {
		// Set status image
		TransferStatusRow fp = getFileProgress();
		if (fp != null) {
			fp.setState(status);
		} else {
			throw new NullPointerException("fileProgress is null");
		}
	}

	/**
	 * Called when file has been downloaded completely.
	 */
	public void onFileComplete() {
	}

	/**
	 * Set description text.
	 * 
	 * @param description
	 *            description text.
	 */
	public void setDescriptionText(String description) {
		LabelValue d = getDescription();
		if (d == null) {
			setDescription(new LabelValue(description));
		} else {
			d.setLabel(description);
		}
	}

	/**
	 * Get icon and file name as a value.
	 * 
	 * @return icon and file name as a value.
	 */
	public IconTextValue getName() {
		return (IconTextValue) getValue(NAME_INDEX);
	}
	
	/**
	 * Set icon and file name as a value.
	 * 
	 * @param fileName
	 *            icon and file name as a value.
	 */
	public void setName(IconTextValue fileName) {
		setValue(NAME_INDEX, fileName);
	}
	
	/**
	 * Get file size.
	 * 
	 * @return file size.
	 */
	public SizeValue getSize() {
		return (SizeValue) getValue(SIZE_INDEX);
	}
	
	/**
	 * Set file size.
	 * 
	 * @param fileSize
	 *            file size.
	 */
	public void setSize(SizeValue fileSize) {
		setValue(SIZE_INDEX, fileSize);
	}
	
	/**
	 * Get remaining time.
	 * 
	 * @return remaining time.
	 */
	public DateValue getRemainingTime() {
		return (DateValue) getValue(REMAINING_TIME_INDEX);
	}
	
	/**
	 * Set remaining time.
	 * 
	 * @param remainingTime
	 *            remaining time.
	 */
	public void setRemainingTime(DateValue remainingTime) {
		setValue(REMAINING_TIME_INDEX, remainingTime);
	}
	
	/**
	 * Get speed.
	 * 
	 * @return speed.
	 */
	public TransferSpeedRow getSpeed() {
		return (TransferSpeedRow) getValue(SPEED_INDEX);
	}
	
	/**
	 * Set speed.
	 * 
	 * @param speed
	 *            speed.
	 */
	public void setSpeed(TransferSpeedRow speed) {
		setValue(SPEED_INDEX, speed);
	}
	
	/**
	 * Get table row of file progress.
	 * 
	 * @return table row of file progress.
	 */
	public TransferStatusRow getFileProgress() {
		return (TransferStatusRow) getValue(PROGRESS_INDEX);
	}

	/**
	 * Set file progress.
	 * 
	 * @param fileProgress
	 *            file progress.
	 */
	public void setFileProgress(TransferStatusRow fileProgress) {
		setValue(PROGRESS_INDEX, fileProgress);
	}
	
	/**
	 * Get file description.
	 * 
	 * @return file description.
	 */
	public LabelValue getDescription() {
		return (LabelValue) getValue(DESCRIPTION_INDEX);
	}

	/**
	 * Set file description.
	 * 
	 * @param description
	 *            file description.
	 */
	public void setDescription(LabelValue description) {
		setValue(DESCRIPTION_INDEX, description);
	}

	/**
	 * Returns string representation of the table row item.
	 * 
	 * @return string representation of the table row item.
	 */
	@Override
	public String toString() {
		// Used for logging and debugging only.
		return "File '" + getName() + "' size=" + getSize() + " "
				+ "progress=" + getFileProgress() + " "
				+ "ID=" + getId();
	}
}
