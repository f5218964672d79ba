/*
 * Holds a transfer rate in bytes per second on top of the byte-size value, and shows it as B/s,
 * KB/s or MB/s text, or as an empty string when the rate is zero or negative.
 */
package qnext.external.services.common.gui.filetransferdialog.item;

import com.qnext.utility.Toolbox;

import qnext.external.services.common.gui.table.values.ByteSizeValue;

/**
 * File transfer speed value class
 */
public class TransferSpeed extends ByteSizeValue
{	
	/**
	 * Constructor
	 * @param rate
	 */
	public TransferSpeed(int rate)
	{
		super(rate);
	}
	
	public int getRate()
	{
		return (int)getBytes();
	}
	
	public void setRate(int rate)
	{
		setBytes(rate);
	}
	
	@Override
	public String toString()
	{
		return (0 >= getBytes()) ? "" : Toolbox.bytesToDisplay(getBytes(), " B/s", " KB/s", " MB/s");
	}
}
