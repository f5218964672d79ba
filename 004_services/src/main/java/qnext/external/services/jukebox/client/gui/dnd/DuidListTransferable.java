/*
 * Wraps a list of Duid values so Swing drag and drop can carry it under one custom flavor,
 * duidFlavor. PlaylistTransferHandler both builds it from a tree selection and checks for that
 * flavor on import. The list is stored as given and handed back unchanged.
 */
package qnext.external.services.jukebox.client.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

public class DuidListTransferable implements Transferable
{
	public static final DataFlavor duidFlavor =
		new DataFlavor("application/x-java-list-duid;class=java.util.List", null);
	private final DataFlavor[] flavors =
	{
		DuidListTransferable.duidFlavor
	};
	private List duids = null;

	public DuidListTransferable(List idList)
	{
		duids = idList;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		// Returns a copy so callers cannot change which flavors this instance reports.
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
		if (flavor.equals(duidFlavor))
		{
			return duids;
		}
		throw new UnsupportedFlavorException(flavor);
	}

}
