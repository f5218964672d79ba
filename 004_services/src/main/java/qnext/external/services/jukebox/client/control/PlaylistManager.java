package qnext.external.services.jukebox.client.control;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeContainer.ChildList;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.NodeSide;
import qnext.external.services.common.data.node.Root;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.ItemKey;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.Version;
import qnext.external.services.common.data.dispatch.DispatchNode;
import qnext.external.services.common.data.dispatch.NodeCache;
import qnext.external.services.common.data.error.DataException;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.interf.ResultListener;
import qnext.external.services.common.data.DuidGenerator;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.client.data.KJBClientCookie;
import qnext.external.services.jukebox.client.data.Playlist;
import qnext.external.services.jukebox.client.data.PlaylistCollection;
import qnext.external.services.jukebox.common.library.CategoryNode;
import qnext.external.services.jukebox.common.library.MediaNode;
import qnext.external.services.jukebox.live.KJBLiveZoneConfiguration;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Internal/external state management for playlists. 
 * This handles the playlist data & node tree updates.
 */
public class PlaylistManager
{
    /**
     * Kept as the data-side mirror of the node tree. Later loads and configuration saves hand this
     * same instance out, so it is never replaced, only mutated.
     */
    private PlaylistCollection playlistData = new PlaylistCollection();
    private NodeCache nodeTree;
    private CategoryNode rootNode;
    private NodesManager playlistHelper;
    private String nameTemplate;

    public PlaylistManager(NodesManager helper, NodeCache nodeTreeIn)
    {
        this.nodeTree = nodeTreeIn;
        this.playlistHelper = helper;
    }

    /**
     * Gets the node with the playlists as children.
     * @return the root node containing all playlists.
     */
    public CategoryNode getRootNode()
    {
        return rootNode;
    }
    
    public PlaylistCollection getPlaylistData()
    {
        return playlistData;
    }

    public void createPlaylist(String name, String defaultPlaylistName)
    {
        // The template is stored here because generateUniqueName reads it later. Call this before
        // any playlist node is created, or that method dereferences a null template.
        nameTemplate = defaultPlaylistName;
        try
        {
            // create the playlist tree root node
            Duid rootDuid = DuidGenerator.next( (byte) -52 );
            // internal node handle
            ItemKey rootItemKey = new ItemKey(rootDuid, Version.getZero());
            NodeId rootNodeId = new NodeId(CategoryNode.tuid, rootItemKey.getDuid(),
                    rootItemKey.getVersion());

            // create a category node
            rootNode = (CategoryNode) nodeTree.createNodeAs( rootNodeId, Root.ROOT_DUID, NodeSide.RECEIVER_ONLY);
            // The root must be in the tree before its properties are set, so that every later
            // duidToNode lookup and inform(rootNode) can find it.
            nodeTree.addNode(rootNode);
            rootNode.getProperty().setString("Name", name);
            rootNode.getProperty().setString("CategoryName", "ListPlaylist");
            rootNode.setInitialized(true);
        }
        catch (Exception e)
        {
            // On failure rootNode stays null, and every other method that walks rootNode's child
            // list would then throw.
            Debug.logException(e);
        }
    }
    
    /**
     * Loads the given playlists into the node tree.
     * @param remote - the playlists to load
     */
    public void loadPlaylists(PlaylistCollection remote)
    {
        try
        {
            List playlists = remote.getPlaylists();
            for (int i = 0; i < playlists.size(); i++)
            {
                Playlist pl = (Playlist) playlists.get(i);
                String name = pl.getName();
                // A fresh node gets a generated name first. The stored name is applied just below
                // without a uniqueness check, so the data entry created under the generated name
                // is renamed to it.
                Duid newDuid = createPlaylistNode();
                
                // Passing false keeps a loaded name as stored, even if it duplicates another
                // playlist, so saved data round-trips unchanged.
                resolveUniqueName(newDuid, name, false);
                List duids = pl.getSongs();
                if (null != duids)
                {
                    List node_ids = new LinkedList();
                    for (int j = 0; j < duids.size(); j++)
                    {
                        Duid d = (Duid) duids.get(j);
                        // Only the Duid is persisted, so each track gets a new version here rather
                        // than the one it was saved with.
                        node_ids.add(new NodeId(MediaNode.tuid, d, Version.getZero() ) );
                    }
                    playlistHelper.addTracksTo( node_ids, newDuid );
                }
            }
        }
        catch (Exception e)
        {
            // One bad playlist aborts the rest of the loop. Playlists that were already created
            // stay in the tree and in the data.
            Debug.logException(e, "Exception during playlist loading from cookie ", Debug.ErrorLevel.WARNING );
        }

    }

    public boolean hasNode( Duid duid )
    {
        // find returns -1 when the duid is not a direct child of the root, meaning it is not a
        // playlist.
        return -1 != rootNode.getChildList().find( duid );
    }

    public void addNodeData(Duid duid, String newName)
    {
        playlistData.addSongTo(duid, newName);
    }

    public void removeNodeData(Duid duid, String newName)
    {
        playlistData.removeSongFrom(duid, newName);
    }
    
    /**
     * Replaces one music node duid in all playlists.
     * @param oldSong
     * @param song
     */
    public boolean replaceNodeReference(Duid oldSong, Duid song)
    {
        boolean ret = false;
        ChildList children = rootNode.getChildList();
        int size = children.getCount();
        for (int i = 0; i < size; i++)
        {
            Duid duid = children.getDuid(i);
            CategoryNode playlistNode = (CategoryNode) nodeTree.duidToNode(duid);
            // A playlist not loaded in the tree has only its data, which is replaced below.
            if (null == playlistNode)
                continue;
            boolean replaced = playlistHelper.replaceChild( playlistNode, oldSong, song );
            // The result counts only playlists that both contained the song and report themselves
            // updated. Data replacement below runs either way.
            if (replaced && playlistNode.isInitialized())
                ret = true;
        }
        // The collection is updated even when no node changed, so data and tree agree on the new
        // song duid.
        playlistData.replaceSong(oldSong, song);
        return ret;
    }

    /**
     * Gets the handles for the playlists
     * @param shared - If shared is true, return only the shared, if shared is false, return only the non-shared.
     * @return the playlist handles
     */
    public DispatchNode[] getPlaylistNodes(Boolean shared)
    {
        ChildList children = rootNode.getChildList();
        int size = children.getCount();
        // With a null filter, every child is counted up front. A child missing from the tree then
        // leaves a trailing null slot, which callers such as generateUniqueName skip.
        int totalCount = size;
        // filter the shared playlists?
        if (null != shared)
        {
            // we have to walk all the nodes, to remember which are shared
            totalCount = 0;
            // count all the children of the node
            for (int i = 0; i < size; i++)
            {
                Duid duid = children.getDuid(i);
                DataTreeNode node = nodeTree.duidToNode(duid);
                if (null != node)
                {
                    PropertyBag nodehandle = ((PropertyHolder) node).getProperty();
                    // Shared means the value is exactly "SPlaylist"; anything else, an absent
                    // "CategoryName" too, counts as not shared.
                    if ("SPlaylist".equals(nodehandle.getString("CategoryName")) == shared
                            .booleanValue())
                    {
                        totalCount++;
                    }
                }
            }
        }
        // fill the handles array with the children, remember the count of the list
        int handleIndex = 0;
        // Sized by the first pass so the second pass fills it exactly. Both passes must apply the
        // same filter, or the index overruns or leaves gaps.
        DispatchNode[] handles = new DispatchNode[totalCount];

        for (int i = 0; i < size; i++)
        {
            Duid duid = children.getDuid(i);
            DataTreeNode node = nodeTree.duidToNode(duid);
            if (null != node)
            {
                PropertyBag props = ((PropertyHolder) node).getProperty();
                boolean addToList = true;
                if (null != shared)
                {
                    addToList = "SPlaylist".equals(props.getString("CategoryName")) == shared.booleanValue();
                }
                if (addToList)
                {
                    // Each entry records its position and the total, for example index 0 of 3, so
                    // receivers know the list length.
                    handles[handleIndex] = new DispatchNode( props, node, handleIndex, totalCount );
                    handleIndex++;
                }
            }
        }

        return handles;
    }

    /**
     * Gets the number of children for a playlist duid
     * @param duid
     * @return the child count, or -1 if the playlist was not found
     */
    public int getChildCount(Duid duid)
    {
        ChildList children = rootNode.getChildList();
        int count = children.getCount();
        for (int i = 0; i < count; i++)
        {
            Duid childDuid = children.getDuid(i);
            if (childDuid.equals( duid ) )
            {
                DataTreeNode node = nodeTree.duidToNode(childDuid);
                if (null != node)
                {
                    // The loop returns on the first matching child that resolves. A match whose
                    // node is gone falls through to -1.
                    return ((NodeContainer) node).getChildList().getCount();
                }
            }
        }
        return -1;
    }
    
    public int getPlaylistCount()
    {
        return rootNode.getChildList().getCount();
    }

    /**
     * Sets the category of a playlist node to shared or regular playlist.
     * @param duid - The Duid of the node to convert.
     * @param shared - whether the playlist is shared.
     */
    public void setPlaylistCategory(Duid duid, boolean shared)
    {
        // change the node propoerties
        CategoryNode node = (CategoryNode) nodeTree.duidToNode(duid);
        PropertyBag props = node.getProperty();
        String value = null;
        if (true == shared)
            value = "SPlaylist";
        else
            value = "Playlist";
        props.setString("CategoryName", value);
        // inform listeners of the root node
        nodeTree.inform(rootNode);

        // update the playlist data
        String playlistName = props.getString("Name");

        // The lookup is by the current "Name". If the data holds no playlist of that name, this
        // throws.
        playlistData.findPlaylist(playlistName).setShared(shared);
    }

    /**
     * Adds a node, adds a node to our playlist, updates data
     * 
     * @return the duid of the new node or null if failed
     */
    public Duid createPlaylistNode()
    {
        return addPlaylistNode(false, null);
    }
    
    /**
     * Adds a playlist node, adds a node to our main playlist, 
     *  adds a node to the playlist collection, 
     *  updates the collection data.
     * @param shared - whether the playlist is shared
     * @param dupe - the duid of the shared playlist if applicable
     * @return the duid of the new node or null if failed
     */
    public Duid addPlaylistNode( boolean shared, final Duid dupe )
    {
        try
        {
            Duid duid;
            if (null != dupe)
                duid = dupe;
            else
                duid = DuidGenerator.next( (byte) -52 );

            // internal node handle
            NodeId nodeId = new NodeId(CategoryNode.tuid, duid, Version.getZero());

            // create the category node
            String cat_name = null;
            if (true == shared) // is shared
            {
                cat_name = "SPlaylist";
                // A shared playlist is only linked as a child here, at index -1. Its node and data
                // entry arrive later, through the update listener below.
                rootNode.getChildList().addChild(nodeId, -1);
                ResultListener listener = new ResultListener()
                {

                    public void onResult(ValueHolder data)
                    {
                        CategoryNode node = (CategoryNode) data.getValue();
                        String name = node.getProperty().getString("Name");
                        ChildList shared_songs = node.getChildList();
                        List duids = new ArrayList();
                        int count = shared_songs.getCount();
                        for( int i = 0; i < count; i++ )
                        {
                            duids.add(shared_songs.getDuid(i));
                        }
                        // The data entry is added only once the remote node has arrived, so the
                        // collection lags the child list until then.
                        playlistData.addPlaylist(name, duids, dupe, shared);
                        // remove the listener from the update request
                        Subscription req = new Subscription(dupe, this, false);
                        nodeTree.updateSubscription(req);
                    }
                };
                // request a full update
                Subscription req = new Subscription(dupe, listener, true);
                nodeTree.updateSubscription(req);
            }
            else
            {
                cat_name = "Playlist";
                CategoryNode node = (CategoryNode) nodeTree.createNodeAs(nodeId, rootNode
                        .getDuid(), NodeSide.RECEIVER_ONLY);
                nodeTree.addNode(node);
                // The name must be computed before the node's own "Name" is set. Otherwise the new
                // node, already a child, would take part in its own collision check with a null
                // name.
                String name = generateUniqueName();
                node.getProperty().setString("Name", name);
                node.getProperty().setString("CategoryName", cat_name);
                node.setInitialized(true);

                // update playlist data
                playlistData.createPlaylist(name);
            }

            // update the root node, inform listeners
            nodeTree.inform(rootNode);

            return duid;
        }
        catch (DataException ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Removes a playlist node, removes a node from our playlist.
     * @param duid - the duid of the node to remove.
     */
    public void removePlaylistNode(Duid duid)
    {
        // Only direct children of the root are removed. Unknown duids return without touching the
        // data.
        int index = rootNode.getChildList().find(duid);
        // index of -1 means not found
        if (-1 == index)
            return;
        // remove the playlist entry
        rootNode.getChildList().removeChildAt(index);

        // remove the playlist data
        CategoryNode rmNode = (CategoryNode) nodeTree.duidToNode(duid);
        // The node is looked up after it has been unlinked. This relies on it still being in the
        // tree cache to read its name.
        PropertyBag props = rmNode.getProperty();
        playlistData.removePlaylist(props.getString("Name"));
        // update the rootNode
        nodeTree.inform(rootNode);
    }

    /**
     * Synchronizes the playlist data with the node data.
     */
    public void synchronizeWithData()
    {
        // treeNodes are playlists
        LinkedList remove_nodes = new LinkedList();
        // Nodes that resolve contribute names; dangling duids are unlinked afterwards. They are
        // collected first so the child list is not changed mid-loop.
        LinkedList playlist_nodes_names = new LinkedList();
        ChildList children = rootNode.getChildList();
        int size = children.getCount();
        for (int i = 0; i < size; i++)
        {
            Duid duid = children.getDuid(i);
            CategoryNode playlist_node = (CategoryNode) nodeTree.duidToNode(duid);
            if (null == playlist_node)
            {
                remove_nodes.add(duid);
            }
            else
            {
                playlist_nodes_names.add(playlist_node.getProperty().getString("Name"));
            }
        }
        Iterator toRemove = remove_nodes.iterator();
        while (toRemove.hasNext())
        {
            Duid duid = (Duid) toRemove.next();
            children.removeChild(duid);
        }
        LinkedList remove_data = new LinkedList();
        Iterator names = playlistData.getPlaylists().iterator();
        while (names.hasNext())
        {
            Playlist playlist = (Playlist) names.next();
            String name = playlist.getName();
            if (!playlist_nodes_names.contains(name))
                remove_data.add(name);
        }
        names = remove_data.iterator();
        while (names.hasNext())
        {
            String name = (String) names.next();
            boolean shared = playlistData.findPlaylist(name).isShared();
            // Data-only entries are dropped only when shared. Orphaned non-shared entries are
            // kept.
            if (shared)
                playlistData.removePlaylist(name);
        }
        // iterate over the remaining shared playlists
        Iterator shared_lists = playlistData.filterByShared(true).getPlaylists().iterator();
        while (shared_lists.hasNext())
        {
            Playlist list = (Playlist) shared_lists.next();
            removePlaylistByName(list.getName());
        }
        // inform the root node listeners of update
        nodeTree.inform(rootNode);
    }

    /**
     * Removes a playlist by name from the node tree and the playlist data.
     * @param name - the name of the playlist to remove.
     */
    public void removePlaylistByName(String name)
    {
        playlistData.removePlaylist(name);
        ChildList children = rootNode.getChildList();
        // The count is re-read on each pass, but the loop breaks right after a removal, so the
        // index is never used past a shift.
        for (int i = 0; i < children.getCount(); i++)
        {
            Duid duid = children.getDuid(i);
            CategoryNode node = (CategoryNode) nodeTree.duidToNode(duid);
            PropertyBag props = node.getProperty();
            if (props.getString("Name").equals(name))
            {
                children.removeChild(duid);
                break;
            }
        }
    }


    /**
     * Resolves a unique name for a node to rename.
     * @param duid - the Duid of the node being renamed.
     * @param newName - a proposed name
     * @param uniqueName - whether the name should be guaranteed to be unique or not
     * @return the new name
     */
    public String resolveUniqueName(Duid duid, String newName, boolean uniqueName)
    {
        CategoryNode playlistNode = (CategoryNode) nodeTree.duidToNode(duid);
        PropertyBag props = playlistNode.getProperty();
        
        String oldName = props.getString("Name" );
        
        String resultName = newName;
        boolean found = false;
        // Renaming to the same name, or with uniqueName false, skips the collision search
        // entirely.
        if ( uniqueName == true && false == oldName.equals(resultName) )
        {
            int counter = 1;
            do
            {
                found = playlistData.hasPlaylist(resultName);
                if (true == found)
                {
                    int len = resultName.length();
                    // Only a single-digit suffix such as "Mix(2)" is stripped, giving "Mix" and
                    // then "Mix(3)". "Mix(12)" would get a suffix appended instead, as in
                    // "Mix(12)(1)". A name shorter than 3 characters throws here.
                    if (resultName.charAt(len - 1) == ')' && resultName.charAt(len - 3) == '(')
                    {
                        resultName = resultName.substring(0, len - 3);
                    }
                    resultName = resultName + "(" + counter + ")";
                    counter++;
                }
            } while (found == true);
        }
       
        // The old name is the lookup key, so the data must be renamed before the node property
        // changes.
        playlistData.renamePlaylist(oldName, resultName);
        // perform rename from the parent node 
        playlistNode.getProperty().setString("Name", resultName);
        return resultName;
    }

    /**
     * Creates a name for a playlist that is unique for the local user.
     */
    private String generateUniqueName()
    {
        DispatchNode[] handles = getPlaylistNodes( (Boolean) null );
        Set takenNames = new HashSet();
        for (int i = 0; i < handles.length; i++)
        {
            DispatchNode handle = handles[i];
            if (null != handle)
            {
                PropertyBag prop = handles[i].getProperties();
                takenNames.add(prop.getString("Name"));
            }
        }

        int counter = 0;
        String result;
        do
        {
            counter++;
            // Only the first "%0%" is replaced, with 1, 2, ... For example, the template "List
            // %0%" yields "List 1", then "List 2" if "List 1" is taken. A template without the
            // marker never changes, so the loop only ends if that name is free.
            result = nameTemplate.replaceFirst("%0%", Integer.toString(counter));
        } while (true == takenNames.contains(result));

        return result;
    }

    public int loadFromCookie(KJBClientCookie cookie)
    {
        int ret = 0;
        PlaylistCollection playlistColl = cookie.getPlaylists();
        // Shared playlists are dropped before loading; they come back through remote updates
        // instead. The result is null-checked, but getPlaylists() before it is not.
        playlistColl = playlistColl.filterByShared(false);
        if (null != playlistColl)
        {
            loadPlaylists(playlistColl);
            ret = playlistColl.getPlaylistCount();
        }
        // The cookie is left holding the live collection, so later edits show up in it without
        // another save.
        cookie.setPlaylists(playlistData);
        return ret;
    }

    public int loadFromConfiguration(KJBLiveZoneConfiguration config)
    {
        int ret = 0;
        PlaylistCollection playlistColl = config.getPlaylistConfig();
        if (null != playlistColl)
        {
            loadPlaylists(playlistColl);
            ret = playlistColl.getPlaylistCount();
        }
        // As with the cookie, the configuration then shares the live collection.
        config.setPlaylistConfig(playlistData);
        return ret;
    }

    public void saveToConfiguration(KJBLiveZoneConfiguration config)
    {
        if (null != config)
        {
            config.setPlaylistConfig(playlistData);
        }
    }
}
