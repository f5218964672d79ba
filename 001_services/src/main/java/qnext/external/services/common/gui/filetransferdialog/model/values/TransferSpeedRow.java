package qnext.external.services.common.gui.filetransferdialog.model.values;

import com.qnext.utility.Toolbox;

import qnext.external.services.common.gui.table.values.SizeValue;

/**
 * Table row for byte over time data.
 */
public class TransferSpeedRow extends SizeValue {
	
	public TransferSpeedRow(int speed) {
		super(speed);
	}

	/**
	 * Number of bytes per second
	 * 
	 * @return The byte amount
	 */
	public int getSpeed() {
		// The stored byte count is narrowed to int, so values beyond the int range wrap.
		return (int) getBytes();
	}

	/**
	 * Sets the bytes with the given amount
	 * 
	 * @param newSpeed
	 *            Bytes per second
	 */
	public void setSpeed(int newSpeed) {
		setBytes(newSpeed);
	}

	/**
	 * The number of bytes as a readable display, or blank string if no bytes
	 * 
	 * @return the speed value as a readable display, or blank string if no bytes
	 */
	@Override
	public String toString() {
		// A speed of zero or less displays as an empty string, leaving the cell blank.
		return 0 < getBytes() ? Toolbox.bytesToDisplay(getBytes(), " B/s", " KB/s", " MB/s") : "";
	}
}
