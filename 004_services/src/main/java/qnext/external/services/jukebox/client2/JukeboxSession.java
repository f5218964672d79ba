/*
 * Owns one jukebox data tree for a zone: a SendNodeSet over a shared cache, the
 * JukeboxCommandDispatcher that serves it, and an optional background TreeNodeLoader. initialize
 * must run first, because it creates the cache, the NodeSetCache and the resolver that initNodeSet
 * later attaches. initNodeSet then creates the node set once, and freeResources drops it so that a
 * later initNodeSet builds a fresh one. Creation, teardown and root lookup hold one lock.
 * refreshTree and RefreshCallback re-fetch the top two levels of the tree and bump its version.
 */
package qnext.external.services.jukebox.client2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.cache.CacheFactory;
import qnext.external.services.common.cache.CompositeCache;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.Version;
import qnext.external.services.common.data.exception.NodeSetException;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.common.data.test.hooks.ServiceHooks;
import qnext.external.services.common.data.tree.DuidTypeResolver;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.Root;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.browse.JukeboxCommandDispatcher;
import qnext.external.services.jukebox.common.JukeboxModule;
import qnext.external.services.jukebox.common.nodecache.NodeSetCache;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.common.debug.MediaLibrary2;
import qnext.external.services.jukebox.common.debug.UidFactory;
import qnext.external.services.jukebox.common.media.QualityLevel;
import qnext.external.services.jukebox.common.library.CategoryNode;
import qnext.external.services.jukebox.common.library.MediaNode;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.lib.core.PairConsumer;
import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.services.api.BaseAPI;
import qnext.services.api.LiveExtensionAPI;

public class JukeboxSession {
    /**
     * Guards creation and teardown of nodeSet and cacheStore, and getLock shares it with callers.
     */
    private final Object lock = new Object();
    private JukeboxCommandDispatcher cacheStore;
    private SendNodeSet nodeSet;
    /**
     * The current background loader; stopSync stops it but keeps the reference.
     */
    private TreeNodeLoader zoneSync;
    private Cache dataCache;
    private NodeSetCache cacheFactory;

    private MediaLibrary2 dataSource;

    private BaseAPI api;
    private RefreshCallback callbackRunner;
    private NodeLocator nodeListener;
    private KJBZoneConfiguration zoneConfig;
    private ResourceGate resourceGate;

    public void initialize(BaseAPI api, KJBZoneConfiguration zoneConfig, ResourceGate resourceGate) {
        this.zoneConfig = zoneConfig;
        this.api = api;
        this.resourceGate = resourceGate;

        dataCache = CacheFactory.create(api, JukeboxModule.getInstance().getCacheId());
        // A missing cache is only logged, and initialization goes on with a null cache.
        if(dataCache == null) {
            String className = getClass().getName();
            Debug.log("Without cache in " + className);
        }
        cacheFactory = new NodeSetCache();
        Object cacheKey;

        // Live extension APIs share one cache name; others use the zone's playlist id and leave
        // the name unset when that id is null or the zone has no saved configuration yet.
        if(api instanceof LiveExtensionAPI)
            cacheKey = "GlobalJB";
        else
            cacheKey = (null == zoneConfig) ? null : zoneConfig.getPlaylistId();

        if(null != cacheKey)
            cacheFactory.setBaseName(String.valueOf(cacheKey));
        cacheFactory.setCache((CompositeCache) dataCache);


        // Runs before callbackRunner and nodeListener exist; startSync uses neither.
        startSync();

        callbackRunner = new RefreshCallback();
        nodeListener = new NodeLocator();
    }

    public RefreshCallback getCallbackRunner() {
        return callbackRunner;
    }

    public JukeboxCommandDispatcher getCommandDispatcher() {
        return cacheStore;
    }

    public void setDataSource(MediaLibrary2 dataSource) {
        this.dataSource = dataSource;
        // The dispatcher exists only after initNodeSet, which also applies the stored source, so
        // this setter works before or after it.
        if (null != cacheStore) {
            cacheStore.setDataSource(dataSource);
        }
    }

    public SendNodeSet getNodeSet() {
        return nodeSet;
    }

    public Object getLock() {
        return lock;
    }

    public TreeNodeLoader getZoneSync() {
        return zoneSync;
    }

    public ResourceGate getResourceGate() {
        return resourceGate;
    }

    public void startSync() {
        // Background loading runs only with a zone configuration whose client-server settings
        // allow LOW quality and turn background processing on. Otherwise any running loader is
        // left as it is.
        if (null == zoneConfig)
            return;
        KJBClientServerZoneConfiguration clientConfig = zoneConfig.getClientServerConfig();
        if (false == clientConfig.getAllowedQualities().contains(QualityLevel.LOW))
            return;
        if (false == clientConfig.isBackgroundProcessingAttr())
            return;

        // Stops and unregisters any previous loader before a new one is made.
        stopSync();

        Collection ids = null;
        // Without a data source the loader gets an empty id list.
        if (null != dataSource)
            ids = dataSource.listEntries((Uid) null);
        else
            ids = new ArrayList(0);
        zoneSync = new TreeNodeLoader(this);
        zoneSync.setIds(ids);
        zoneSync.start();
        // The API and the registration are class-level calls on TreeNodeLoader, made after the
        // loader has started.
        TreeNodeLoader.setApi(api);
        TreeNodeLoader.register(zoneSync);
    }

    public void stopSync() {
        if (null == zoneSync)
            return;
        zoneSync.stop();
        TreeNodeLoader.unregister(zoneSync);
    }

    public void initNodeSet() {
        synchronized (lock) {
            // Returns at once when a node set already exists, so repeated calls keep the first
            // one.
            if (null != nodeSet)
                return;

            cacheStore = new JukeboxCommandDispatcher(zoneConfig, api.getAccountPath());
            cacheStore.setDataSource(dataSource);

            nodeSet = new SendNodeSet(dataCache);
            nodeSet.init();
            nodeSet.setDispatcher(cacheStore);

            // The parent relation resolves paths and types through NodeLocator, which is backed by
            // the data source.
            nodeSet.getDuidParentNodeRelation().setResolver(nodeListener);

            // Links this session's NodeSetCache to the node set; the free thread later removes the
            // link.
            NodeSetCache.putNodeSetCacheFactory(nodeSet, cacheFactory);

            // Tracking is optional: the hooks instance may be null, and then nothing is
            // registered.
            ServiceHooks tracker = ServiceHooks.getInstance(1);
            if (null != tracker) {
                tracker.register(this.nodeSet, this);
            }
        }
    }

    public void freeResources() {
        synchronized (lock) {
            ServiceHooks tracker = ServiceHooks.getInstance(1);
            if (null != tracker) {
                tracker.unregister(nodeSet);
            }

            // Destruction runs in a separate thread.
            final Object finalDestructs[] = {cacheStore, nodeSet};
            final SendNodeSet threadManager = nodeSet;
            cacheStore = null;
            nodeSet = null;
            final Thread t = new Thread("JB: Free resources thread") {
                @Override
                public void run() {
                    for (int i = 0; i < finalDestructs.length; i++) {
                        if (null != finalDestructs[i])
                            ((Destroyable) finalDestructs[i]).destroy();
                    }
                    if (null != threadManager) {
                        NodeSetCache.removeNodeSetCacheFactory(threadManager);
                    }
                }
            };
            t.start();
        }
    }

    public void release() {
        stopSync();
        freeResources();
        // The cache is released only when the session has a zone configuration.
        if (null != zoneConfig)
            CacheFactory.release(dataCache);
    }

    protected void syncVersion(Root root) {
        // The node set takes the root's version plus one; a NodeSetException is only printed.
        Version newversion = root.getVersion().plus(1);
        try {
            nodeSet.setVersion(newversion);
        } catch (NodeSetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before initNodeSet and after freeResources; both refresh paths stop on that.
     */
    protected Root getRoot() {
        Root rootnode = null;
        synchronized (lock) {
            if (null != nodeSet) {
                rootnode = (Root) nodeSet.getRoot();
            }
        }
        return rootnode;
    }

    /**
     * Depth-first and depth-limited, with each child container walked before its own fetch. With
     * depth 2 from the root, each grandchild is fetched before its parent, and containers three
     * levels down are not visited because their call gets depth 0.
     */
    protected void walkChildren(NodeContainer parent, int depth) {
        if (0 == depth)
            return;

        NodeContainer.ChildList children = parent.getChildList();
        int count = children.getCount();
        for (int i = 0; i < count; i++) {
            Duid duid = children.getDuid(i);

            DataTreeNode node = nodeSet.duidToNode(duid);

            if (node instanceof NodeContainer) {
                walkChildren((NodeContainer) node, depth - 1);
            }
            nodeSet.fetch(duid, false);
        }
    }

    public void refreshTree() {
        Root root = getRoot();
        if (null == root)
            return;
        // The dispatcher's pending file is reset before the walk here, and after it in
        // RefreshCallback.
        cacheStore.resetPendingFile();

        walkChildren(root, 2);

        // The root is fetched last, after both levels below it, and only then does the version
        // move on.
        nodeSet.fetch(Root.ROOT_DUID, false);
        syncVersion(root);
    }

    /**
     * Restarts background loading before refreshing the tree; both arguments are ignored.
     */
    public class RefreshCallback implements PairConsumer {
        public void accept(Object obj1, Object obj2) {
            startSync();

            Root root = getRoot();
            if (null == root)
                return;

            walkChildren(root, 2);
            cacheStore.resetPendingFile();

            nodeSet.fetch(Root.ROOT_DUID, false);

            syncVersion(root);
        }
    }

    /**
     * Resolves duids against the data source by their long value; each answer is null without a
     * data source.
     */
    public class NodeLocator implements DuidTypeResolver {

        public String resolvePath(Duid duid) {
            if (null != dataSource) {
                UidFactory.Uid uid = new UidFactory.Uid(duid.longValue());
                File pathFile = dataSource.getFile(uid);
                if (null != pathFile) {
                    return pathFile.getPath();
                }
            }
            return null;
        }

        public Tuid resolveType(Duid duid) {
            if (null != dataSource) {
                UidFactory.Uid uid = new UidFactory.Uid(duid.longValue());
                if (true == dataSource.exists(uid)) {
                    return MediaNode.tuid;
                } else if (null != dataSource.loadData((Uid) uid, (List) null)) {
                    return CategoryNode.tuid;
                }
            }

            return null;
        }
    }
}
