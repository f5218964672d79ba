package qnext.external.services.jukebox.browse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.ChildrenResult;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Version;
import qnext.external.services.common.data.dispatch.DispatchNode;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.Root;
import qnext.external.services.common.data.send.SendBase;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.client.data.Playlist;
import qnext.external.services.jukebox.client.data.PlaylistCollection;
import qnext.external.services.jukebox.common.library.CategoryNode;
import qnext.external.services.jukebox.common.library.MediaNode;
import qnext.external.services.jukebox.common.debug.MediaLibraryStorage;
import qnext.external.services.jukebox.common.debug.UidFactory;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.lib.audio.tags.TagKeys;
import qnext.external.services.lib.data.resource2.Entity;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.data.resource2.UidKey;
import qnext.external.services.lib.holder.ValueHolder;
import qnext.external.services.lib.core.Uid;

/**
 * Browses the jukebox library as a tree: the root lists the library's category keys plus a
 * playlist directory, category nodes list sub-categories and media entries, and the playlist
 * directory lists the shared playlists and their tracks.
 */
public class CategoryBrowser extends SendBase
{
	private static final boolean DEBUG_LOG = true;
	private static String logTag = null;

	private Map categoryMap;
	private final MediaLibraryStorage queryService;

	private KJBZoneConfiguration zoneConfiguration;

	private static final TagKeys keyNames = TagKeys.getInstance();

	static
	{
		// open the query log when the JBQueriesML setting is present
		try
		{
			String logTarget = Debug.readProperty("JBQueriesML", null);
			if (null != logTarget)
			{
				logTag = "JBQ";
				Debug.addFileStream(logTag, logTarget, 0);
				Debug.printLine(logTag, "============ " + new Date() + "===========");
			} // if
		} // try
		catch (Throwable e)
		{
			Debug.logException(e, Debug.ErrorLevel.SEVERE);
		} // catch
	}

	private String rootPath;

	private String itemName;
	private String categoryType;
	private Object[] cache;

	/**
	 * Creates a new category browser.
	 *
	 * @param categoryMap The category map
	 * @param queryService The service layer to use for querying category data
	 * @param zoneConfiguration The zone configuration
	 * @param rootPath the base path of the jukebox playlist files
	 * @param cache holder for the loaded playlist collection
	 * @param selection holder for the duid and version of the playlist directory
	 */
	public CategoryBrowser(
			Map categoryMap,
			MediaLibraryStorage queryService,
			KJBZoneConfiguration zoneConfiguration,
			String rootPath,
			Object[] cache,
			Object[] selection)
	{
		this.categoryMap = categoryMap;
		this.queryService = queryService;
		this.zoneConfiguration = zoneConfiguration;
		this.rootPath = rootPath;
		this.cache = cache;
		this.selection = selection;
	}

	/**
	 * Fills categoryType and itemName once per browser; a non-null itemName marks it as done, so a
	 * category whose item name stays null is looked up again on each call.
	 */
	protected void resolveCategory()
	{
		// already resolved
		if (null != itemName)
		{
			return;
		} // if

		// skip resolving of root directory
		if (Root.ROOT_DUID.equals(currentDuid()))
		{
		 	return;
		} // if

		// use current Duid as the UidFactory.Uid object
		Duid duid = currentDuid();
		UidFactory.Uid verifyUid = new UidFactory.Uid(duid.longValue());
		// The map is keyed by the Uid wrapper built from the duid's long value, while the build
		// methods store entries under the Duid itself, so a hit depends on how the two keys
		// compare for equality.
		PropertyBag attributes = (PropertyBag)categoryMap.get(verifyUid);

		if (null == attributes)
		{
			List results = new LinkedList();
			Entity item = queryService.loadData(verifyUid, results);
			// loadData is expected to put the category key name first in results; an empty list
			// throws here, and an unrecognised name leaves categoryType unchanged.
			String categoryName = (String)results.get(0);
			if(keyNames.albumKey.equals(categoryName))
			{
				categoryType = "Album";
			} // if
			else if(keyNames.authorKey.equals(categoryName))
			{
				categoryType = "Artist";
			} // else if
			else if(keyNames.genreKey.equals(categoryName))
			{
				categoryType = "Genre";
			} // else if

			itemName = item.getName();
		} // if
		else
		{
			categoryType = attributes.getString("CategoryName");
			itemName = attributes.getString("Name");
		} // else
	} // resolveCategory

	/**
	 * Resolves the current category and sends its category name and item name on the property channel.
	 *
	 *  @param value The value passed with the request.
	 */
	@Override
	protected void selectProperty(ValueHolder value)
	{
		resolveCategory();
		PropertyBag attributes = new PropertyBag();
		attributes.setString("CategoryName", categoryType);
		if (null != itemName)
		{
			attributes.setString("Name", itemName);
		} // if

		// categoryType may still be null here, for the root or an unrecognised category, and is
		// sent as it is.
		propertyChannel().send(new ValueHolder(attributes));
		if (true == categorySelected)
		{
			Debug.log("Select property called more than once: " + this);
		}
		// Both selectProperty and selectList set a flag and call checkSelections, so the pair can
		// be detected whichever arrives second.
		categorySelected = true;
		checkSelections();
	} // selectProperty

	/**
	 * Builds the child items of the current directory and sends them on the list channel.
	 *
	 * @param response The value passed with the request.
	 */
	@Override
	protected void selectList(ValueHolder response)
	{
		resolveCategory();
		// Single-element array used as an out parameter: buildChildren reports whether completion
		// is signalled immediately.
		boolean[] signalParent = new boolean[1];
		DispatchNode[] nodes = buildChildren(signalParent);
		ChildrenResult list = new ChildrenResult(currentDuid(), nodes);
		listChannel().send(new ValueHolder(list));
		if (true == listSelected)
		{
			Debug.log("Select list called more than once: " + this);
		}
		listSelected = true;
		checkSelections();
	} // selectList

	boolean categorySelected;
	boolean listSelected;
	private final Object[] selection;

	private void checkSelections()
	{
		if (true == categorySelected && true == listSelected)
		{
		} // if
	} // checkSelections

	private DispatchNode[] buildPlaylistNodes(boolean[] completeNotified)
	{
		PlaylistCollection root = getPlaylistRoot();
		if (null == root)
		{
			completeNotified[0] = true;
			return (new DispatchNode[0]);
		} // if

		completeNotified[0] = true;
		List list = root.getPlaylists();
		int size = list.size();
		int index = 0;
		DispatchNode[] items = new DispatchNode[size];
		for (Iterator i = list.iterator(); i.hasNext();)
		{
			Playlist playlist = (Playlist) i.next();
			PropertyBag attributes = new PropertyBag();
			attributes.setString("Name", playlist.getName());
			attributes.setString("CategoryName", "SPlaylist");
			Duid duid = playlist.getDuid();
			NodeId node = new NodeId(CategoryNode.tuid, duid, Version.getZero());
			// index has already been incremented when the position argument is evaluated, so
			// index-1 is this item's zero-based position; with 3 playlists the items carry
			// positions 0, 1, 2, each with total 3.
			items[index++] = new DispatchNode(attributes, node, index-1, size);
			// Registers the playlist so that resolveCategory later finds it as an "SPlaylist" node
			// without querying the library.
			categoryMap.put(duid, attributes);
		} // for i
		return items;
	} // buildPlaylistNodes

	private DispatchNode[] buildPlaylistTracks()
	{
		PlaylistCollection root = getPlaylistRoot();
		if (null == root)
		{
			// Callers receive null rather than an empty array when no playlists can be loaded.
			return null;
		}

		List list = root.getPlaylists();

		Playlist playlist = null;
		Duid duidList = currentDuid();
		for (Iterator it = list.iterator(); it.hasNext();)
		{
			playlist =  (Playlist)it.next();
			if (playlist.getDuid().equals(duidList))
			{
				break;
			}
		} // for it

		// If no duid matches, playlist is the last one iterated, or null when the collection is
		// empty, which throws here.
		List tracks = playlist.getSongs();
		List messages = new ArrayList();

		// keep only the tracks that the library still knows
		for (Iterator j = tracks.iterator(); j.hasNext();)
		{
			Duid songDuid = (Duid) j.next();
			// Songs that the library no longer returns info for are dropped, so the total count
			// reflects only the tracks that can still be resolved.
			UidFactory.Uid verifyUid = new UidFactory.Uid(songDuid.longValue());
			Resource item = queryService.getInfo(verifyUid);
			if (null != item)
			{
				messages.add(songDuid);
			} // if
		} // for j

		int size = messages.size();
		DispatchNode[] items = new DispatchNode[size];

		int index = 0;
		for (Iterator j = messages.iterator(); j.hasNext();)
		{
			Duid song = (Duid) j.next();
			NodeId node = new NodeId(MediaNode.tuid, song, Version.getZero());
			items[index++] = new DispatchNode(null, node, index-1, size);
		} // for j

		return items;
	} // buildPlaylistTracks

	private PlaylistCollection getPlaylistRoot()
	{
		// cache[0] holds the playlist collection once loaded
		if (null == cache[0])
		{
			if (null == zoneConfiguration)
			{
				return null;
			}

			PlaylistCollection result = PlaylistStore.loadPlaylists(rootPath, zoneConfiguration);
			if (null == result)
			{
				return null;
			}

			// Only playlists marked as shared are cached and shown.
			PlaylistCollection playlists = result.filterByShared(true);
			cache[0] = playlists;
		} // if
		return (PlaylistCollection) cache[0];
	} // getPlaylistRoot

	private DispatchNode[] buildChildren(boolean[] completeNotified)
	{
		// selection[0] holds the duid of the playlist directory, set the first time the root is
		// built; it must be checked before the category logic because that node is not a library
		// category.
		if (null != selection[0] && currentDuid().equals(selection[0]))
		{
			return buildPlaylistNodes(completeNotified);
		} // if
		else if (null != selection[0] && null != categoryType && categoryType.equals("SPlaylist"))
		{
			// Tracks arrive later, so completion is left to whoever delivers them.
			completeNotified[0] = false; // complete is called when the tracks have arrived
			return buildPlaylistTracks();
		} // else if

		completeNotified[0] = true;
		Collection categories = null;
		Collection mediaNodes = null;
		DispatchNode[] items = null;
		if (true == Root.ROOT_DUID.equals(currentDuid()))
		{
			// populate root
			Object playlistCache = null;

			int size = 0;
			Enumeration e = queryService.keys();
			// First pass only counts the keys, because the array size must be known before the
			// items are built; the enumeration is then fetched a second time.
			for (; e.hasMoreElements(); e.nextElement(), ++size);
			// The extra slot is the last item; if the second enumeration returns a different
			// number of keys, the array no longer matches.
			++size; // add one for the playlist directory

			items = new DispatchNode[size];
			e = queryService.keys();
			int counter2 = 0;
			for (; e.hasMoreElements();)
			{
				UidKey k = (UidKey)e.nextElement();
				String catName = k.getName();
				Duid duid = (Duid)k.getUid();
				PropertyBag attributes = new PropertyBag();
				if(keyNames.authorKey.equals(catName))
				{
					attributes.setString("CategoryName", "ListArtist");
					attributes.setString("Name", "Artist");
				} // if
				else if(keyNames.albumKey.equals(catName))
				{
					attributes.setString("CategoryName", "ListAlbum");
					attributes.setString("Name", "Album");
				} // else if
				else if(keyNames.genreKey.equals(catName))
				{
					attributes.setString("CategoryName", "ListGenre");
					attributes.setString("Name", "Genre");
				} // else if
				categoryMap.put(duid, attributes);

				NodeId node = new NodeId(CategoryNode.tuid, duid, Version.getZero());
				items[counter2++] = new DispatchNode(null, node, counter2-1, size);
			}

			// playlist directory node
			PropertyBag attributes = new PropertyBag();
			attributes.setString("CategoryName", "SListPlaylist");

			Duid duid = null;
			Version version = null;
			// First build of the root creates a fresh duid for the playlist directory; later
			// builds keep that duid and increment its version, so clients see the directory as
			// changed.
			if (null == selection[0])
			{
				duid = UidFactory.next();
				version = Version.getZero();
				selection[0] = duid;
				selection[1] = version;
			} // if
			else
			{
				duid = (Duid)selection[0];
				version = ((Version)selection[1]).plus(1);
				selection[1] = version;
			} // else

			NodeId node = new NodeId(CategoryNode.tuid, duid, version);
			items[counter2++] = new DispatchNode(attributes, node, counter2-1, size);
			categoryMap.put(duid, attributes);
		} // if
		else
		{
			// add media entries for album, artist and genre categories
			boolean showEntry = "Album".equals(categoryType) || "Artist".equals(categoryType) || "Genre".equals(categoryType);

			// add submenu if its not an album
			boolean showSubmenu = true;
			if("Album".equals(categoryType))
			{
				showSubmenu = false;
			} // if

			// Album nodes list only their media entries and do not signal completion immediately.
			completeNotified[0] = showSubmenu;

			Object data = null;
			Duid duid= currentDuid();
			Uid uid = null;
			// A duid that is already a BaseUid is passed on unchanged; any other is rewrapped from
			// its long value.
			if (duid instanceof Uid)
			{
				uid = (Uid)duid;
			} // if
			else
			{
				uid = new UidFactory.Uid(duid.longValue());
			} // else

			if (showSubmenu)
			{
				categories = queryService.listChildren(uid);
				if (DEBUG_LOG && null != logTag)
				{
				} // if
			} // if

			if (showEntry)
			{
				mediaNodes = queryService.listEntries(uid);
				if (DEBUG_LOG && null != logTag)
				{
				} // if
			} // if

			int size = 0;
			if (null != mediaNodes)
			{
				size += mediaNodes.size();
			} // if
			if (null != categories)
			{
				size += categories.size();
			} // if

			// size counts only the collections that are non-null, so if listChildren or
			// listEntries returns null, the loops below throw.
			items = new DispatchNode[size];

			int count = 0;
			if (showSubmenu)
			{
				for (Iterator it = categories.iterator(); it.hasNext();)
				{
					UidKey k = (UidKey)it.next();
					Duid duid2 = (Duid)k.getUid();
					NodeId node = new NodeId(CategoryNode.tuid, duid2, Version.getZero());
					items[count++] = new DispatchNode(null, node, count-1, size);
				}
			} // if
			if (showEntry)
			{
				for (Iterator i = mediaNodes.iterator(); i.hasNext();)
				{
					duid = (Duid)i.next();
					NodeId node = new NodeId(MediaNode.tuid, duid, Version.getZero());
					items[count++] = new DispatchNode(null, node, count-1, size);
				}
			} // if
		}	// else
		return items;
	} // buildChildren
}
