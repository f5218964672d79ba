/*
 * Carries a list of song rows through Swing drag and drop under the custom songFlavor, which
 * PlaylistTransferHandler accepts on import. SongTransferHandler builds it from the table's
 * selected row nodes.
 */
package qnext.external.services.jukebox.client.gui.dnd;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

public class SongListTransferable implements Transferable, ClipboardOwner
{	
	public static final DataFlavor songFlavor =
		new DataFlavor("application/x-java-list-song;class=java.util.List", null);
	/**
	 * The array is static and shared by every instance, which is why getTransferDataFlavors
	 * returns a clone rather than the array itself.
	 */
	private static final DataFlavor[] flavors =
		{SongListTransferable.songFlavor};
	private List songs = null;
	
	public SongListTransferable(List songList)
	{
		songs = songList;
	}
	
	public DataFlavor[] getTransferDataFlavors()
	{				
		return flavors.clone();
	}
	
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		for (int i = 0; i < flavors.length; i++)
		{
			if (flavor.equals(flavors[i]))
			{
				return true;
			}
		}
		return false;
	}
	
	public Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException, IOException
	{				
		if (flavor.equals(songFlavor))
		{						
			return songs;
		}
		throw new UnsupportedFlavorException(flavor);		
	}
	
	/**
	 * Nothing is held that needs releasing when the clipboard is taken over.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{		
	}

	public List getSongs()
	{
		return songs;
	}

}
