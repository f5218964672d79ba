package qnext.external.services.sphoto.core.cache;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.sphoto.base.data.change.AlbumEntry;
import qnext.external.services.sphoto.base.data.change.ChangeSet;
import qnext.external.services.sphoto.core.results.photo.PhotoInfo;

/**
 * The cached previews of the shared photos: a photo taken out of every album loses its cached
 * entry.
 */
public class PreviewDataCache
{
	private final Cache cache;

	public PreviewDataCache(Cache cache)
	{
		this.cache = cache;
	}

	/**
	 * Drops the entries of the removed photos that are not kept in another album.
	 */
	public void apply(ChangeSet removed, ChangeSet kept)
	{
		// The kept keys are gathered first, so a photo removed from one album keeps its entry
		// while any album still holds it.
		Set keptKeys = new HashSet();
		for(Iterator it = kept.get(PhotoInfo.ALBUM_CATEGORY).iterator(); it.hasNext();)
		{
			keptKeys.add(((AlbumEntry)it.next()).getPhoto().getKey());
		}
		for(Iterator it = removed.get(PhotoInfo.ALBUM_CATEGORY).iterator(); it.hasNext();)
		{
			AlbumEntry entry = (AlbumEntry)it.next();
			// Example: a photo in albums A and B that is removed only from A is in both sets, so
			// its preview stays cached.
			if(false == keptKeys.contains(entry.getPhoto().getKey()))
			{
				cache.remove(entry.getPhoto().getKey());
			}
		}
	}
}
