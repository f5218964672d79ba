package qnext.external.services.sphoto.library.tree.nodes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;

/**
 * A named album: its photos and its sub-albums.
 */
public class Album
{
	private String name;
	private final List photos = new ArrayList();
	private final List albums = new ArrayList();

	public Album(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * The key of the album, derived from its name.
	 */
	public NodeKey getDuid()
	{
		// Two albums with the same name get the same key, and renaming changes the key; the
		// "album:" prefix keeps it apart from the key of a file path equal to the bare name.
		return PhotoItem.keyForPath("album:" + name);
	}

	/**
	 * The live list of photos (PhotoItem).
	 */
	public List getPhotos()
	{
		return photos;
	}

	/**
	 * The live list of sub-albums (Album).
	 */
	public List getAlbums()
	{
		return albums;
	}

	/**
	 * The photo of the key in this album or its sub-albums, or null.
	 */
	public PhotoItem findNode(NodeKey key)
	{
		for(Iterator it = photos.iterator(); it.hasNext();)
		{
			PhotoItem photo = (PhotoItem)it.next();
			// Depth first: the album's own photos are searched before its sub-albums, and earlier
			// sub-albums before later ones.
			if(photo.getKey().equals(key))
			{
				return photo;
			}
		}
		for(Iterator it = albums.iterator(); it.hasNext();)
		{
			PhotoItem photo = ((Album)it.next()).findNode(key);
			if(null != photo)
			{
				return photo;
			}
		}
		return null;
	}
}
