package qnext.external.services.jukebox.client.gui.songtable;

import java.util.Iterator;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.gui.table.model.MultiTypeTableModel;
import qnext.external.services.common.gui.table.model.ColumnDefinition;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.jukebox.client.gui.items.BooleanItem;
import qnext.external.services.jukebox.live.KJBLiveServer;
import qnext.external.services.jukebox.live.songlist.SongUpdater;
import qnext.services.api.SkinAPI;

/**
 * Model holding the song rows shown in the client table.
 */
public class SongTableModel extends MultiTypeTableModel
{
	private SkinAPI skin;
	private boolean liveMode;
	private SongUpdater liveQueue;
	
	/**
	 * Constructor used to define sortable columns.
	 */
	public SongTableModel(SkinAPI api, boolean onWeb)
	{						
		// initialize
		skin = api;
		liveMode = onWeb;
		
		// add columns
		ColumnDefinition[] preColumns = SongRow.createColumns(skin, onWeb);
		for (int i = 0; i < preColumns.length; i++)
		{
			// Column order here sets the indexes used by the comparator and by SongRow getters: 0
			// title through 4 duration, 5 live status.
			super.columns.add(preColumns[i]);
		}
		
		// set up default sort comparator
		comparator = new SongComparator();
		// Default sort is by title, ascending.
		comparator.setSortColumn(0);
		comparator.setAscending(true);

		// set up live data
		if (onWeb)
		{
			KJBLiveServer liveManager = KJBLiveServer.getInstance();
			liveQueue = liveManager.getClientInterface();			
		}
	}	

	/**
	 * Add the data to the table
	 */
	public void insertSong(String title, int location,
		String artists, String album, String genre,
		String duration, boolean visibility, NodeId userData, int row)
	throws TableException
	{						
		SongRow newRow = SongRow.createRow(title, location, artists, album, genre, duration, visibility, userData, skin);
		// In live mode the sixth column shows whether the live queue already holds this song.
		if (liveMode)
		{
			newRow.setLiveStatusValue
			(new BooleanItem(liveQueue.containsSong(userData.getDuid())));
		}
		insertRow(newRow, row);
	}

	/**
	 * Add the data to the table
	 */
	public void appendSong(String title, int location,
		String artists, String album, String genre,
		String duration, boolean visibility, NodeId userData, int row)
	throws TableException
	{		
		SongRow newRow = SongRow.createRow(title, location, artists, album, genre, duration, visibility, userData, skin);
		if (liveMode)
		{
			newRow.setLiveStatusValue
			(new BooleanItem(liveQueue.containsSong(userData.getDuid())));
		}		
		// Unlike insertSong, this replaces the row at the given index rather than shifting rows
		// down.
		replaceRow(newRow, row);
	}
	
	/**
	 * Returns the index of an item found in the list
	 */
	public int indexOfDuid(boolean sort, Duid userData)
	{
		int row = 0;
		Iterator indexer;
		if (true == sort)
		{
			indexer = rows.iterator();
		}
		else
		{
			indexer = originalRows.iterator();
		}
		while (indexer.hasNext())
		{
			SongRow record = (SongRow)indexer.next();
			if (true == ((NodeId)record.getUserData()).getDuid().equals(userData))
			{
				return row;
			}
			row++;
		}
		return -1; // not found		
	}
	
	/**
	 * Returns the column used to sort this table.
	 */
	public int getSortColumn()
	{
		return comparator.getSortColumn();
	}
	
	/**
	 * True for an ascending sort, false for descending.
	 */
	public boolean isSortAscending()
	{
		return comparator.isAscending();
	}

	/**
	 * Only the live status column is editable, and only in live mode.
	 */
	public boolean isCellEditable(int row, int col)
	{
		// Column 5 only exists in live mode, hence the nested condition.
		if (liveMode)
		if (5 == col)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the live status of the given row.
	 */
	public void setValueAt(Object value, int row, int col)
	{
		SongRow record = (SongRow)getRowRecord(row);
					
		// Assumes the value is a BooleanItem and the column is 5; only that cell is editable.
		record.setLiveStatus((BooleanItem)value);		
	}
}
