/*
 * MediaCategory gives a fixed set of node kinds as singleton constants, compared by reference. A
 * node's "CategoryName" property string is looked up in one of two tables: one gives the node's
 * own kind, the other gives the kind of its child list. The search results node is recognized by
 * its tuid, not by that property. getIcon uses the own-kind lookup to pick one of the browser
 * panel's icons.
 */
package qnext.external.services.jukebox.common.media;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.dispatch.DispatchNode;
import qnext.external.services.common.data.node.SearchResultsNode;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;

/**
 * KJBMediaCategory represents type of nodes
 *
 */
public class MediaCategory
{

    /**
     * The constants hold no name or value, so only their identity tells them apart.
     */
    public static final MediaCategory playlist = new MediaCategory();
    public static final MediaCategory listPlaylist = new MediaCategory();
    public static final MediaCategory playlistItem = new MediaCategory();
    public static final MediaCategory splaylist = new MediaCategory();
    public static final MediaCategory nowPlaying = new MediaCategory();
    public static final MediaCategory searchResults = new MediaCategory();
    public static final MediaCategory listGenre = new MediaCategory();
    public static final MediaCategory genre = new MediaCategory();
    public static final MediaCategory listArtist = new MediaCategory();
    public static final MediaCategory artist = new MediaCategory();
    public static final MediaCategory listAlbum = new MediaCategory();
    public static final MediaCategory album = new MediaCategory();
    public static final MediaCategory myLibrary = new MediaCategory();
    public static final MediaCategory myRadio = new MediaCategory();
    public static final MediaCategory findMusic = new MediaCategory();

    // category names mapped to the categories of their child lists
    private static final Map nameToCategory = new HashMap();
    /**
     * Each key maps to the kind of that node's children. For example, "Genre" maps to listArtist
     * and "Artist" maps to listAlbum. "Playlist", "NowPlaying", "SearchResults" and "Album" all
     * map to playlist. Names with no key here, such as "MyLibrary" or "SPlaylist", give null.
     */
    static
    {
        nameToCategory.put("ListPlaylist", listPlaylist);
        nameToCategory.put("Playlist", playlist);
        nameToCategory.put("NowPlaying", playlist);
        nameToCategory.put("SearchResults", playlist);
        nameToCategory.put("ListGenre", listGenre);
        nameToCategory.put("Genre", listArtist);
        nameToCategory.put("ListArtist", listArtist);
        nameToCategory.put("Artist", listAlbum);
        nameToCategory.put("ListAlbum", listAlbum);
        nameToCategory.put("Album", playlist);
    }

    // category names mapped to their own categories
    private static final Map idToCategory = new HashMap();
    /**
     * "Playlist" maps to playlistItem, and the playlist constant appears nowhere in this table, so
     * playlist can only come from getCategoryByName.
     */
    static
    {
        idToCategory.put("ListPlaylist", listPlaylist);
        idToCategory.put("Playlist", playlistItem);
        idToCategory.put("SPlaylist", splaylist);
        idToCategory.put("NowPlaying", nowPlaying);
        idToCategory.put("SearchResults", searchResults);
        idToCategory.put("ListGenre", listGenre);
        idToCategory.put("Genre", genre);
        idToCategory.put("ListArtist", listArtist);
        idToCategory.put("Artist", artist);
        idToCategory.put("ListAlbum", listAlbum);
        idToCategory.put("Album", album);
        idToCategory.put("MyLibrary", myLibrary);
        idToCategory.put("MyRadio", myRadio);
        idToCategory.put("FindMusic", findMusic);
    }

    /**
     * With the constructor private, the fifteen constants above are the only instances, which is
     * what makes identity comparison sufficient.
     */
    private MediaCategory()
    {
    }

    /**
     * Shared lookup for both public getters, with the table passed in by the caller.
     * md.getNodeId() is dereferenced without a check, so a non-null node must carry a node id.
     */
    private static MediaCategory findCategory(DispatchNode md, Map map)
    {
        if (null == md)
        {
            return null;
        }

        MediaCategory result = null;
        Tuid nodeTuid = md.getNodeId().getTuid();
        String categoryName = null;

        // A node whose tuid equals the search tuid is named "SearchResults" no matter what its
        // CategoryName property holds.
        if (null != nodeTuid && true == SearchResultsNode.searchTuid.equals(nodeTuid))
        {
            categoryName = "SearchResults";
        }
        else
        {
            categoryName = md.getProperties().getString("CategoryName");
        }

        if (null != categoryName)
        {
            // For example, CategoryName "Artist" gives artist from idToCategory and listAlbum from
            // nameToCategory. A missing or unknown name leaves the result null.
            result = (MediaCategory) map.get(categoryName);
        }

        return result;
    }


    /**
     * Gets category based on the type of media node
     *
     * @param md Object to find a category for
     * @return KJBMediaCategory object that the provided object belongs to. Null if can not be found
     */
    public static MediaCategory getCategory(DispatchNode md)
    {
        if (null == md)
        {
            return null;
        }

        MediaCategory result = null;

        Tuid nodeTuid = md.getNodeId().getTuid();

        if (true == SearchResultsNode.searchTuid.equals(nodeTuid))
        {
            result = searchResults;
        }
        else
        {
            result = findCategory(md, idToCategory);
        }
        return result;
    }

    /**
     * Same as getCategory but maps the CategoryName tag to the category of the child list
     *
     * @see #getCategory
     */
    public static MediaCategory getCategoryByName(DispatchNode md)
    {
        return findCategory(md, nameToCategory);
    }

    /**
     * Gets icon which corresponds to the given node
     *
     * @param nodeData Data object to get the icon from.
     * @param widget Browser panel object that contains the icons.
     * @return The icon corresponding to the provided node.
     */
    public static ImageIcon getIcon(DispatchNode nodeData, JukeboxBrowserPanel widget)
    {
        // A null node returns null before widget is used, so widget may then be null. For a
        // non-null node, widget is dereferenced only if the category matches a branch below.
        if (null == nodeData)
        {
            return null;
        }

        ImageIcon result = null;

        // For example, "MyRadio" resolves to myRadio and gets the playing-now icon, the same as
        // nowPlaying. searchResults and findMusic share the open-folder icon. A null category, or
        // playlist, matches no branch and returns null.
        MediaCategory c = getCategory(nodeData);
        if (playlistItem == c || listPlaylist == c)
        {
            result = widget.getPlaylistsIcon();
        }
        else if (splaylist == c)
        {
            result = widget.getSharePlaylistIcon();
        }
        else if (nowPlaying == c)
        {
            result = widget.getPlayingNowIcon();
        }
        else if (searchResults == c)
        {
            result = widget.getFolderOpenIcon();
        }
        else if (genre == c || listGenre == c)
        {
            result = widget.getGenreIcon();
        }
        else if (artist == c || listArtist == c)
        {
            result = widget.getArtistIcon();
        }
        else if (album == c || listAlbum == c)
        {
            result = widget.getAlbumIcon();
        }
        else if (findMusic == c)
        {
            result = widget.getFolderOpenIcon();
        }
        else if (myLibrary == c)
        {
            result = widget.getSongIcon();
        }
        else if (myRadio == c)
        {
            result = widget.getPlayingNowIcon();
        }

        return result;
    }

    /**
     * Equality is reference identity. This matches Object's default hashCode, which is left in
     * place.
     */
    public boolean equals(Object obj)
    {
        return this == obj;
    }
}
