package qnext.external.services.jukebox.common.nodecache;

import java.util.HashMap;

import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.common.cache.CachedNode;
import qnext.external.services.common.cache.CompositeCache;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.MediaLibraryConfig;
import qnext.external.services.jukebox.common.library.CategoryNode;
import qnext.external.services.jukebox.common.library.ChunkContainerNode;
import qnext.external.services.jukebox.common.library.ChunkNode;
import qnext.external.services.jukebox.common.library.MediaNode;


/**
 * Cache factory for one node set: it names the media-info and category-info caches, gives each
 * node type a cost and keeps a static map from node sets to their factories.
 */
public class NodeSetCache extends CompositeCache.Factory
{

    private String prefix;

    // media info cache
    private static final String mediaInfoSuffix = "MediaInfo";
    private String mediaInfoName = mediaInfoSuffix;
    /**
     * The key compares by name only, so setBaseName changes which cache it points at without
     * replacing the key object.
     */
    public final CacheKey mediaInfoKey = new CacheKey()
    {
        public String getName()
        {
            return mediaInfoName;
        }

        // obj must be a String; any other type throws ClassCastException.
        public int compareTo(Object obj)
        {
            return (mediaInfoName.compareTo((String)obj));
        }
    };

    // category info cache
    private static final String categoryInfoSuffix = "CategoryInfo";
    private String categoryInfoName = categoryInfoSuffix;
    public final CacheKey categoryInfoKey = new CacheKey()
    {
        public String getName()
        {
            return categoryInfoName;
        }

        public int compareTo(Object obj)
        {
            return (categoryInfoName.compareTo((String)obj));
        }
    };


    private CompositeCache host;



    /**
     * Attach factory to the NodeSet
     */
    public void attachTo(CompositeCache host)
    {
        this.host = host;
        // The prefix comes from the host's configurator, so attaching also replaces any prefix set
        // earlier through setPrefix.
        prefix = host.getConfigurator().getPrefix();
        host.setFactory(this); // register this factory with the host

        // refresh runs last, because it needs both host and prefix to be set before it can size
        // the media-info cache.
        refresh();
    }


    /**
     * Both cache names become the base followed by the fixed suffix, for example "Lib" gives
     * "LibMediaInfo" and "LibCategoryInfo".
     */
    public void setBaseName(String cacheNameBase)
    {
    	this.categoryInfoName = cacheNameBase + categoryInfoSuffix;
    	this.mediaInfoName = cacheNameBase + mediaInfoSuffix;
    	refresh();
    }

    /**
     * Gets unique prefix name for the key set
     *
     * @return the unique prefix name for the key set
     */
    @Override
    public String getPrefix()
    {
        return prefix;
    }

    /**
     * Get key object that provides access to media info cache
     *
     * @return the key object
     */
    public CacheKey getMediaInfoKey()
    {
        return mediaInfoKey;
    }

    /**
     * Get key object that provides access to categories info cache
     *
     * @return the key object
     */
    public CacheKey getCategoryInfoKey()
    {
        return categoryInfoKey;
    }

    /**
     * Gets media info key
     */
    @Override
    public CacheKey getMediaInfoKeyObject()
    {
        return getMediaInfoKey();
    }

    /**
     * Set unique prefix name for the key set
     */
    @Override
    public void setPrefix(String prfx)
    {
        this.prefix = prfx;
        refresh();
    }

    /**
     * Only the media-info cache gets a capacity here, under the name prefix plus media-info name.
     * The method returns early while prefix is still null, and host must be set once prefix is
     * set.
     */
    private void refresh()
    {
        if (null == prefix || null == mediaInfoName)
        {
            return;
        }

        host.setCacheCapacity(prefix + mediaInfoName, MediaLibraryConfig.MAX_MEDIA_CACHE_ENTRIES);
    }

    /**
     * Determines the cost for keeping the node object in cache
     *
     * @return cost of the node object
     */
    @Override
    public long getNodeCost(CachedNode n)
    {
        // Every node, MediaNode included, returns the chunk expiration value, because the media
        // cost computed in the branch is never returned.
        if (n instanceof MediaNode)
        {
            long mediaCost = MediaLibraryConfig.TIME_MEDIA_CACHE_EXPIRATION;
        }
        return MediaLibraryConfig.TIME_CHUNK_CACHE_EXPIRATION;
    }


    private String name;
    /**
     * Set external node set name
     */
    @Override
    public void setName(String name)
    {
    	this.name = name;
    }

    /**
     * Get external node set name
     */
    @Override
    public String getName()
    {
    	return this.name;
    }

    /**
     * Use shared name for all categories
     */
    @Override
    public String getNameFor(CacheKey key)
    {
    	// Only a key whose name is exactly the bare suffix gets a null local name. After
    	// setBaseName adds a base, no key matches and every key gets the shared name.
    	if(key.getName().equals(mediaInfoSuffix))
    	{
    		return null; // use local name
    	}

    	return this.name;
    }



    /**
     * Determines the cost for keeping the node object in composite cache
     *
     * @return size of the node object
     */
    @Override
    public int getCacheCost(CachedNode n)
    {
        // Costs by type: a MediaNode costs the initial media entry count, a chunk container costs
        // its chunk count plus one (so an empty list still costs 1), a ChunkNode costs 1000 and a
        // CategoryNode costs 5000.
        if (n instanceof MediaNode)
        {
            return MediaLibraryConfig.INITIAL_MEDIA_CACHE_ENTRIES;
        }
        else if (n instanceof ChunkContainerNode)
        {
            // ChunkContainerNode is tested before ChunkNode, so the order of these branches
            // matters if one type extends the other.
            return ((ChunkContainerNode) n).getChildList().getCount() + 1;
        }
        else if (n instanceof ChunkNode)
        {
            return 1000;
        }
        else if (n instanceof CategoryNode)
        {
            return 5000;
        }
        else
        {
            // Unknown node types are logged and cost 0 instead of throwing.
            Debug.printMessage("Try to put in composite cache an unsuported node: " + n,
                               Debug.ErrorLevel.INFO, true);
            return 0;
        }
    }


	/**
	 * Raw static map from NodeSet to factory, created on the first put. All access goes through
	 * the synchronized static methods.
	 */
	static private HashMap factories;

	static public synchronized void putNodeSetCacheFactory(NodeSet ns, Object factory)
	{
		if (null==factories)
			factories = new HashMap();

		factories.put(ns, factory);

	}

	static public synchronized void removeNodeSetCacheFactory(NodeSet ns)
	{
		if (null==factories)
			return;

		factories.remove(ns);
	}


	/**
	 * Returns null if nothing has been registered yet or ns has no entry. A stored factory that is
	 * not a NodeSetCache throws ClassCastException.
	 */
	static public synchronized NodeSetCache findNodeSetCache(NodeSet ns)
	{
		if (null==factories)
			return null;

		return (NodeSetCache)factories.get(ns);
	}

}
