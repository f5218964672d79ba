package qnext.external.services.jukebox.client.gui.songtable;

import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.gui.table.model.ColumnDefinition;
import qnext.external.services.common.gui.table.model.TableRow;
import qnext.external.services.common.gui.table.values.IconTextValue;
import qnext.external.services.jukebox.client.control.PlaybackCodes;
import qnext.external.services.jukebox.client.gui.items.BooleanItem;
import qnext.external.services.jukebox.client.gui.items.NameItem;
import qnext.external.services.jukebox.client.gui.items.PathItem;
import qnext.external.services.jukebox.client.gui.items.SingleTextItem;
import qnext.external.services.jukebox.client.gui.items.TableItem;
import qnext.external.services.jukebox.client.gui.items.TextItem;
import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.services.api.SkinAPI;

/**
 * Used to store table row information.  This class is instantiated by the SongTableModel.
 */
public class SongRow extends TableRow implements PlaybackCodes
{
	// live mode information
	private boolean live;
	
	/**
	 * Initializes the columns of the table
	 */
	public static ColumnDefinition[] createColumns(SkinAPI skin, boolean liveMode)
	{
		// get the preliminary data
		Class titleRef = (new TableItem()).getClass();
		Class artistRef = (new TextItem(null, false)).getClass();
		Class albumRef = (new PathItem(null, false)).getClass();
		Class genreRef = (new NameItem(null, false)).getClass();
		Class timeRef = (new SingleTextItem(null)).getClass();
		// get the names		
		String songColumn = SkinLocale.getString(skin, SkinLocale.columnTitleId);
		String artistColumn = SkinLocale.getString(skin, SkinLocale.columnArtistId);
		String albumColumn = SkinLocale.getString(skin, SkinLocale.columnAlbumId);
		String genreColumn = SkinLocale.getString
			(skin, SkinLocale.columnGenreId);
		String lengthColumn = SkinLocale.getString
			(skin, SkinLocale.columnLengthId);
		String liveColumn = SkinLocale.getString
			(skin, SkinLocale.columnShareId);
		// build the columns
		List temp = new LinkedList();
		temp.add(new ColumnDefinition(songColumn, titleRef));
		temp.add(new ColumnDefinition(artistColumn, artistRef));
		temp.add(new ColumnDefinition(albumColumn, albumRef));
		temp.add(new ColumnDefinition(genreColumn, genreRef));
		temp.add(new ColumnDefinition(lengthColumn, timeRef));
		// The live column is added last, making it index 5 to match setLiveStatus and
		// isCellEditable.
		if (liveMode)
		{
			// Skin is set on BooleanItem before any instance is made.
			BooleanItem.setSkin(skin);
			Class liveRef = (new BooleanItem(false)).getClass();
			temp.add(new ColumnDefinition(liveColumn, liveRef));
		}
		ColumnDefinition[] retVal = new ColumnDefinition[temp.size()];
		for (int i = 0; i < temp.size(); i++)
		{
			retVal[i] = (ColumnDefinition)temp.get(i);
		}
		return retVal;
	}
	
	/**
	 * Creates an instance of a song row according to the data that is passed in.
	 */
	public SongRow(IconTextValue titleRef, TextItem artistRef, PathItem albumRef, NameItem genreRef, SingleTextItem timeRef, boolean visibility, NodeId userData)
	{		
		// Values must be added in column order, since getters read fixed indexes 0 to 4.
		super(userData); 							
		addValue(titleRef);
		addValue(artistRef);
		addValue(albumRef);
		addValue(genreRef);
		addValue(timeRef);
		live = visibility;
	}
	
	/**
	 * Creates an instance of a song row according to the data that is passed in.
	 */
	public static SongRow createRow(String title, int location,
		String artists, String album, String genre,
		String duration, boolean visibility, NodeId userData, SkinAPI api)
	{				
		return new SongRow(new TableItem(location, title), TextItem.create(artists, api),
			PathItem.create(album, api), NameItem.create(genre, api), new SingleTextItem(duration),
			visibility, new NodeId(userData));
	}

	/**
	 * Adds the live status value to this row
	 */
	public void setLiveStatusValue(BooleanItem status)
	{									
		// Must be called once, right after construction, so the status lands at index 5.
		addValue(status);
	}	
	
	/**
	 * Replaces the live status value of this row
	 */
	public void setLiveStatus(BooleanItem status)
	{						
		// Replaces index 5; the row needs a status already added by setLiveStatusValue.
		setValue(5, status);
	}
	
	
	/**
	 * Returns the visibility flag this row was created with.
	 */
	public boolean isLive()
	{
		return live;
	}
	
	/**
	 * Returns the artist text.
	 */
	public String getArtist()
	{
		TextItem name = (TextItem)getValue(1);
		if (null == name)
		{
			return null;
		}
		return name.getText();
	}
	
	/**
	 * Returns the artist text, or an empty string if it is the default value.
	 */
	public String getKnownArtist()
	{
		TextItem name = (TextItem)getValue(1);
		if (null == name)
		{
			return null;
		}
		if (name.isDefaulted())
		{
			return "";
		}		
		
		return name.getText();
	}
	
	/**
	 * Returns the album text.
	 */
	public String getAlbum()
	{
		PathItem name = (PathItem)getValue(2);
		if (null == name)
		{
			return null;
		}
		return name.getText();
	}
	
	/**
	 * Returns the album text, or an empty string if it is the default value.
	 */
	public String getKnownAlbum()
	{
		PathItem name = (PathItem)getValue(2);
		if (null == name)
		{
			return null;
		}
		if (name.isDefaulted())
		{
			return "";
		}		
		
		return name.getText();
	}
	
	/**
	 * Returns the genre text.
	 */
	public String getGenre()
	{
		NameItem name = (NameItem)getValue(3);
		if (null == name)
		{
			return null;
		}		
		return name.getText();
	}
	
	/**
	 * Returns the genre text, or an empty string if it is the default value.
	 */
	public String getKnownGenre()
	{
		NameItem name = (NameItem)getValue(3);
		if (null == name)
		{
			return null;
		}
		if (name.isDefaulted())
		{
			return "";
		}		
		
		return name.getText();
	}
	
	/**
	 * Returns the title text.
	 */
	public String getTitle()
	{
		TableItem name = (TableItem)getValue(0);
		if (null == name)
		{
			return null;
		}
		return name.getText();
	}
	
	/**
	 * Returns the duration text.
	 */
	public String getDuration()
	{
		SingleTextItem name = (SingleTextItem)getValue(4);
		if (null == name)
		{
			return null;
		}
		return name.getText();
	}		
	
	/**
	 * Returns the duid of the song in this row.
	 */
	public Duid getDuid()
	{
		return ((NodeId) getUserData()).getDuid();
	}
	
	/**
	 * Returns the song entry represented by this object
	 * @return the song entry represented by this object
	 */
	public NodeId getSong()
	{
		return (NodeId)getUserData();
	}
}
