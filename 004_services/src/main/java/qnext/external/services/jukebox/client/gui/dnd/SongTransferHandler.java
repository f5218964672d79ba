/*
 * Lets the song table act as a drag source only. It wraps the GUI's selected row nodes in a
 * SongListTransferable for copy or move, and refuses every import, so drops onto a component using
 * it are rejected.
 */
package qnext.external.services.jukebox.client.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.jukebox.client.gui.KJBClientGui;

public class SongTransferHandler extends TransferHandler
{
	private KJBClientGui gui;

	public SongTransferHandler(KJBClientGui gui)
	{
		this.gui = gui;
	}

	protected Transferable createTransferable(JComponent c)
	{
		List songs = gui.getSelectedRowNodes();
		return new SongListTransferable(songs);
	}

	public boolean importData(JComponent c, Transferable t)
	{
		return false;
	}

	public boolean canImport(JComponent c, DataFlavor[] flavors)
	{
		return false;
	}

	public int getSourceActions(JComponent c)
	{
		return DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY;		
	}

}
