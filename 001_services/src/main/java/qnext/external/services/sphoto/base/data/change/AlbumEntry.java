package qnext.external.services.sphoto.base.data.change;

import qnext.external.services.sphoto.photo.model.item.PhotoItem;

/**
 * One photo of one album, as a change of the shared albums lists it.
 */
public class AlbumEntry
{
	private final String album;
	private final PhotoItem photo;
	/**
	 * True from creation; only reset changes it, and nothing sets it back.
	 */
	private boolean preprocessed = true;

	public AlbumEntry(String album, PhotoItem photo)
	{
		this.album = album;
		this.photo = photo;
	}

	public String getAlbum()
	{
		return album;
	}

	public PhotoItem getPhoto()
	{
		return photo;
	}

	/**
	 * False after reset: the photo's previews must be made again.
	 */
	public boolean isPreprocessed()
	{
		return preprocessed;
	}

	public void reset()
	{
		preprocessed = false;
	}

	@Override
	public boolean equals(Object o)
	{
		// Equal by album name and photo key, not by photo identity; album and photo must not be
		// null. hashCode uses the same two values.
		return (o instanceof AlbumEntry) && ((AlbumEntry)o).album.equals(album) && ((AlbumEntry)o).photo.getKey().equals(photo.getKey());
	}

	@Override
	public int hashCode()
	{
		return album.hashCode() ^ photo.getKey().hashCode();
	}

	@Override
	public String toString()
	{
		return album + "/" + photo.getName();
	}
}
