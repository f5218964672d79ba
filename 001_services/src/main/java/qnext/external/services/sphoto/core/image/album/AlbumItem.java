package qnext.external.services.sphoto.core.image.album;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.sphoto.photo.model.item.PhotoItem;

/**
 * One album of the shared albums being edited: its name, its photos and whether it is the default
 * album made for a new zone.
 */
public class AlbumItem
{
	private String name;
	private boolean defaultAlbum;
	private String coverPhoto;
	/**
	 * getPhotos returns this list itself, so changes to it go straight into the album.
	 */
	private final List photos = new ArrayList();

	public AlbumItem(String name)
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

	public boolean isDefault()
	{
		return defaultAlbum;
	}

	public void setDefault(boolean defaultAlbum)
	{
		this.defaultAlbum = defaultAlbum;
	}

	/**
	 * The id of the photo shown as the album's cover, or null for none chosen.
	 */
	public String getCoverPhoto()
	{
		return coverPhoto;
	}

	/**
	 * The id is not checked against the album's photos.
	 */
	public void setCoverPhoto(String photoId)
	{
		this.coverPhoto = photoId;
	}

	/**
	 * The live list of photos (PhotoItem).
	 */
	public List getPhotos()
	{
		return photos;
	}

	/**
	 * The copy gets new PhotoItems holding only the name, path and rotation. Changing the copy
	 * leaves this album untouched.
	 */
	AlbumItem copy()
	{
		AlbumItem copy = new AlbumItem(name);
		copy.defaultAlbum = defaultAlbum;
		copy.coverPhoto = coverPhoto;
		for(int i = 0; i < photos.size(); i++)
		{
			PhotoItem photo = (PhotoItem)photos.get(i);
			PhotoItem photoCopy = new PhotoItem(photo.getName(), photo.getPath());
			photoCopy.rotate(photo.getInt(PhotoItem.ROTATION, 0));
			copy.photos.add(photoCopy);
		}
		return copy;
	}
}
