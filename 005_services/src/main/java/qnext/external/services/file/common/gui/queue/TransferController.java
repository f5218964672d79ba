package qnext.external.services.file.common.gui.queue;

import javax.swing.TransferHandler;

import qnext.external.services.file.common.gui.browse.Explorer;

/**
 * Drag and drop of an explorer's table: installs the explorer's transfer support on it.
 */
public final class TransferController
{
	public TransferController(TransferHandler transferSupport_, Explorer explorer_)
	{
		// Without transfer support the table keeps its handler and its drag setting.
		if (null != transferSupport_)
		{
			explorer_.getTable().setTransferHandler(transferSupport_);
			explorer_.getTable().setDragEnabled(true);
		}
	}
}
