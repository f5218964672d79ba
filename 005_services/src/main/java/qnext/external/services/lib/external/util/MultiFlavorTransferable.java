package qnext.external.services.lib.external.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * MultiFlavorTransferable implements the <tt>java.awt.datatransfer.Transferable</tt> interface.
 * Allows dynamically add different entries to the object to be transfered,
 * each stored under its own data flavor.
 *
 */
public class MultiFlavorTransferable
		implements Transferable
{
	/**
	 * Entries keep insertion order, and duplicate flavors are allowed; lookups return the first
	 * entry that matches a flavor.
	 */
	protected LinkedList entries = new LinkedList();


	public MultiFlavorTransferable()
	{
	}

	public void addEntry(DataFlavor flavor, Object data)
	{
		this.entries.add(new Entry(flavor, data));
	}

	public void addFileList(Vector files)
	{
		this.addEntry(DataFlavor.javaFileListFlavor, files);
	}

	/**
	 * Returns an array of DataFlavor objects indicating the flavors the data
	 * can be provided in.
	 *
	 * @return an array of data flavors in which this data can be transferred
	 */
	public synchronized DataFlavor[] getTransferDataFlavors()
	{
		// Sized from the list, so a flavor added twice shows up twice in the result. An empty
		// transferable gives an empty array, not null.
		DataFlavor[] flavors = new DataFlavor[this.entries.size()];
		int i = 0;
		for (Iterator it = this.entries.iterator(); it.hasNext();)
			flavors[i++] = ((Entry)it.next()).flavor;
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// returns whether the requested flavor is supported by this object.
		for (Iterator it = this.entries.iterator(); it.hasNext();)
			if (flavor.equals(((Entry)it.next()).flavor))
				return true;
		return false;
	}

	/**
	 * Returns the data stored for the requested flavor.
	 *
	 * @param flavor the requested flavor for the data
	 * @return the data of the first entry with this flavor, or null if there is none
	 */
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException,
			IOException
	{
		// Unlike getTransferDataFlavors this walk is not synchronized, so an addEntry running at
		// the same time can break the iteration.
		for (Iterator it = this.entries.iterator(); it.hasNext();)
		{
			Entry e = (Entry)it.next();
			if (flavor.equals(e.flavor))
				return e.data;
		}
		// An unknown flavor gives null here instead of an UnsupportedFlavorException, so callers
		// must check the result for null.
		return null;
	}


	protected class Entry
	{
		public DataFlavor flavor;
		public Object data;

		public Entry(DataFlavor f, Object d)
		{
			this.flavor = f;
			this.data = d;
		}
	}
}
