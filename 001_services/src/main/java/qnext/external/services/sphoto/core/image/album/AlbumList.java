package qnext.external.services.sphoto.core.image.album;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import qnext.external.services.sphoto.base.data.change.AlbumEntry;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;

/**
 * The albums being edited, and the albums as they were before the edits, to tell which album
 * entries were removed and which are new.
 */
public class AlbumList
{
	private final List albums = new ArrayList();
	private List original = new ArrayList();

	public void addAlbum(AlbumItem album)
	{
		albums.add(album);
	}

	/**
	 * The live list of albums (AlbumItem).
	 */
	public List getAlbumList()
	{
		return albums;
	}

	/**
	 * Keeps a copy of the albums as the state before the edits.
	 */
	public void setOriginal(AlbumList list)
	{
		// The copy is taken before it is assigned, so setOriginal(this) works. Later edits to the
		// live albums leave the original alone.
		original = list.copy().albums;
	}

	AlbumList copy()
	{
		AlbumList copy = new AlbumList();
		for(Iterator it = albums.iterator(); it.hasNext();)
		{
			copy.albums.add(((AlbumItem)it.next()).copy());
		}
		return copy;
	}

	static Set entries(List albums)
	{
		// The set keeps album and photo order and drops equal entries, such as the same photo
		// listed twice in one album.
		Set result = new LinkedHashSet();
		for(Iterator a = albums.iterator(); a.hasNext();)
		{
			AlbumItem album = (AlbumItem)a.next();
			for(Iterator p = album.getPhotos().iterator(); p.hasNext();)
			{
				result.add(new AlbumEntry(album.getName(), (PhotoItem)p.next()));
			}
		}
		return result;
	}

	/**
	 * All entries (AlbumEntry) of the albums.
	 */
	public List getEntries()
	{
		// This is a new list, so callers may change it; compare removes the new entries from it.
		return new ArrayList(entries(albums));
	}

	/**
	 * The entries (AlbumEntry) that were in the albums before the edits and are not now.
	 */
	public List getRemovedEntries()
	{
		// Example: before A:p1 and A:p2, now A:p2, gives removed A:p1. With no edits both lists
		// are empty.
		Set removed = entries(original);
		removed.removeAll(entries(albums));
		return new ArrayList(removed);
	}

	/**
	 * The entries (AlbumEntry) that are in the albums now and were not before the edits.
	 */
	public List getNewEntries()
	{
		Set added = entries(albums);
		added.removeAll(entries(original));
		return new ArrayList(added);
	}
}
