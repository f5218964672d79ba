/*
 * Runs the photo sharing server service: it supplies default configurations, a cache and a
 * background preprocessor at start, and builds the objects that serve shared photos only when they
 * are first needed. initializeService creates the cache, the node-set cache and the node-type
 * lookup, then starts a Preprocessor over the albums under the configured root node. initNodeSet,
 * reached through getSendNodeSet, builds the image loader thread, the StaticConnection and the
 * SendNodeSet together under one lock. When a client thread goes away, freeResources releases that
 * group again, but only if the service is idle, and closeService stops everything.
 */
package qnext.external.services.sphoto;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.ServiceConstant;
import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.cache.CacheFactory;
import qnext.external.services.common.config.ServiceConfigParams;
import qnext.external.services.common.config.ServiceExtension;
import qnext.external.services.common.base.AbstractServerService;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.base.ServiceApi;
import qnext.external.services.common.sync.SynchronizableManager;
import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.NodeType;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.common.data.test.hooks.ServiceHooks;
import qnext.external.services.common.data.treenode.TreeNodeConstants;
import qnext.external.services.common.data.treenode.TreeNodeLookup;
import qnext.external.services.common.http.ServiceHttpServer;
import qnext.external.services.lib.util.core.resource.NativeLoader;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.sphoto.core.PhotoClient;
import qnext.external.services.sphoto.core.sharing.ContentSearch;
import qnext.external.services.sphoto.core.sharing.ContentSource;
import qnext.external.services.sphoto.core.sharing.Preprocessor;
import qnext.external.services.sphoto.core.sharing.SharerConfiguration;
import qnext.external.services.sphoto.core.sharing.StaticConnection;
import qnext.external.services.sphoto.ui.loader.image.ImageLoaderThread;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.core.sharing.model.SharerNode;
import qnext.external.services.sphoto.core.PhotoConstants;
import qnext.external.services.sphoto.support.PhotoSetup;
import qnext.external.services.sphoto.support.cache.NodeSetCache;
import qnext.external.services.sphoto.core.results.photo.PhotoInfo;
import qnext.external.services.sphoto.support.nodes.types.PhotoInfoRegistry;
import qnext.external.services.sphoto.support.nodes.types.PhotoNodeTypes;
import qnext.external.services.sphoto.support.nodes.items.ImageInfo;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.handler.PhotoHandler;
import qnext.external.services.sphoto.watermark.ConfigDataClass;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * Photo sharing server service.
 */
public class KPSService extends AbstractServerService
				implements ServiceApi, ServiceExtension
{
	/**
	 * Runs once when the class is first initialized, so the native code is loaded before any
	 * instance exists.
	 */
	static
	{
		NativeLoader.load();
	}

	/**
	 * Returns a new PhotoConstants on every call; initializeService reads the cache name from it.
	 */
	@Override
	public PhotoConstants getConstant()
	{
		return PhotoConstants.create();
	}

	/**
	 * The search is built outside the try, so only failures inside search() are printed and turned
	 * into a null result.
	 */
	@Override
	public String getContentSearchData()
	{
		SharerConfiguration config = this.getSharerConfiguration();
		ContentSource source = new ContentSource();
		ContentSearch search = new ContentSearch(config.getSharerNode(), source, config.getContentConfig(), this.api);
		String result = null;
		try
		{
			result = search.search();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		return result;
	}

	private static final boolean enabled = true;
	
	/**
	 * Class objects taken from throwaway instances; getServerConfigParams and
	 * getClientServerConfigParams pass them, each with a name, to the configuration store.
	 */
	private static Class drmConfigClass = new ConfigDataClass().getClass();
	private static Class configClass = new SharerConfiguration(null).getClass();

	/**
	 * Guarded by lock: null until initNodeSet runs, and set back to null by doFreeResources.
	 */
	private StaticConnection staticConnection;

	
	/**
	 * Guarded by lock; a non-null value means the node-set group is built, which makes initNodeSet
	 * return at once.
	 */
	private SendNodeSet sendNodeSet;
	/**
	 * Guards staticConnection, sendNodeSet and dataStore, which are created and released together.
	 */
	private Object lock = new Object();
	
	/**
	 * May stay null if the factory returns none; the service still starts and passes the null on
	 * to NodeSetCache and SendNodeSet.
	 */
	private Cache cache;
	private NodeSetCache nodeSetCache;
	private Preprocessor preprocessor;
	private NodeLookup parentRelationListener;
	
	/**
	 * One image loader thread per built node set; stopped by doFreeResources or closeService.
	 */
	private ImageLoaderThread dataStore;

	
	/**
	 * The base class is initialized first because the steps below read this.configurationStore and
	 * this.api. Any Throwable makes the method return false, and the fields after the failing step
	 * stay unset.
	 */
	@Override
	public boolean initializeService(String className, String connectionString)
	{
		super.initializeService(className, connectionString);
		
		boolean result = true;
		
		try
		{
			PhotoSetup.setup();
				
			// Ensure a DRM configuration is present.
			if(this.configurationStore.getClientServerConfig() == null)
			{
				this.configurationStore.setClientServerConfig(new ConfigDataClass());
			}
			// A zone not configured yet shares no albums.
			if(this.configurationStore.getServerConfig() == null)
			{
				this.configurationStore.setServerConfig(new SharerConfiguration(null));
			}
			// Instantiated for its side effects only.
			new PhotoInfoRegistry();
			this.cache = CacheFactory.create(this.api, this.getConstant().getCacheName());
			
			if(null == this.cache)
			{
				String name = this.getClass().getName();
				System.out.println("Without cache in " + name);
			}
			// The node-set cache id is the server thread id as text, for example 42 becomes "42".
			int threadId = this.api.getServerThreadID();
			this.nodeSetCache = new NodeSetCache();
			this.nodeSetCache.setId(String.valueOf(threadId));
			this.nodeSetCache.setCache(this.cache);
			this.parentRelationListener = new NodeLookup();

			// Runs last, after the defaults above, because it reads the sharer configuration.
			initPreprocess();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			result = false;
		}
			 
		return result;
	}

	/**
	 * Any running preprocessor is stopped first, so at most one is started and registered at a
	 * time. Only the direct children of the root node give photo DUIDs, so with no children the
	 * preprocessor gets an empty collection. With a null configuration the method returns after
	 * stopping, leaving no preprocessor.
	 */
	protected void initPreprocess()
	{
		this.stopPreprocess();
		SharerConfiguration config = this.getSharerConfiguration();
		if(null == config)
		{
			return;
		}
		SharerNode rootNode = config.getSharerNode();
		Collection photoDuids = new LinkedList();
		Collection children = rootNode.getChildren();
		for(Iterator iter = children.iterator(); iter.hasNext();)
		{
			SharerNode child = (SharerNode)iter.next();
			photoDuids.add(child.getInfo().getDuid());
		}
		// The static setup with the api runs before the instance is built, and the instance is
		// started before it is registered.
		Preprocessor.initialize(this.api);
		this.preprocessor = new Preprocessor(this);
		this.preprocessor.setConfig(config.getContentConfig());
		this.preprocessor.setPhotoDuids(photoDuids);
		this.preprocessor.start();
		Preprocessor.register(this.preprocessor);
	}

	/**
	 * Read without the lock; null before initNodeSet and after resources are freed.
	 */
	public StaticConnection getStaticConnection()
	{
		return staticConnection;
	}

	/**
	 * Clearing the field makes a second call a no-op.
	 */
	protected void stopPreprocess()
	{
		if(null == this.preprocessor)
		{
			return;
		}
		this.preprocessor.stop();
		Preprocessor.release(this.preprocessor);
		this.preprocessor = null;
	}

	/**
	 * The preprocessor is stopped first, then the connection is destroyed under the lock, then the
	 * thread handler, cache, preprocessor statics and loader thread are released. A failure at any
	 * step is printed and skips the steps after it, but super.closeService always runs from the
	 * finally block.
	 */
	@Override
	public void closeService()
	{
		try
		{
			this.stopPreprocess();
			synchronized(this.lock) {
				if(null != this.staticConnection) {
					this.staticConnection.destroy();
				}
			}
			threadHandler.destroy();
			CacheFactory.release(this.cache);
			Preprocessor.cleanup(this.api);
			if(null != this.dataStore) {
				this.dataStore.stop();
				this.dataStore = null;
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		finally
		{
			super.closeService();
		}
	}

	/**
	 * Failures while freeing are printed, not passed on, so the base class's removal handling has
	 * already finished.
	 */
	@Override
	public void threadRemoved(BroadcastNode tn, int threadID)
	{
		super.threadRemoved(tn, threadID);
		try
		{
			this.freeResources();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Building is idempotent: every caller takes the lock, and a caller that finds sendNodeSet
	 * already set returns, so waiting callers see the fully set-up objects. Without a
	 * configuration an empty node of type ROOT stands in as the library root.
	 */
	public void initNodeSet() {
		synchronized(this.lock) {
			if(null != this.sendNodeSet) {
				return;
			}
			this.dataStore = new ImageLoaderThread();
			SharerNode rootNode;
			SharerConfiguration config = this.getSharerConfiguration();
			if(null == config)
			{
				rootNode = new SharerNode();
				rootNode.setNodeType(TreeNodeConstants.ROOT);
			}
			else
			{
				rootNode = config.getSharerNode();
			}
			ConfigDataClass configData = this.getDRMConfiguration();
			this.staticConnection = new StaticConnection(this.dataStore, rootNode, configData, this.cache);
			SendNodeSet result = new SendNodeSet(this.cache);
			// Assigned before init() runs; other initNodeSet callers are held off by the lock
			// until all the setup below is done.
			this.sendNodeSet = result;
			result.init();
			result.setConnection(this.staticConnection);
			result.getDuidParentNodeRelation().setListener(this.parentRelationListener);
			NodeSetCache.putNodeSetCacheFactory(result, this.nodeSetCache);
			
			// Instance 1 is also the one doFreeResources unregisters from; a null instance skips
			// registration.
			ServiceHooks hooks = ServiceHooks.getInstance(1);
			if(null != hooks)
			{
				hooks.register(result, this);
			}
		}
	}

	/**
	 * Frees only when the group exists, no clients remain, the service has timed out and no
	 * preprocessor is active; for example, with one client still connected it returns and keeps
	 * everything.
	 */
	public void freeResources() {
		synchronized(this.lock) {
			if(null == this.sendNodeSet || null == this.staticConnection) {
				return;
			}
			if(0 != threadHandler.getClientCount()) {
				return;
			}
			if(false == this.isTimedOut()) {
				return;
			}
			if(null != this.preprocessor && true == this.preprocessor.isActive()) {
				return;
			}
			this.doFreeResources();
		}
	}

	/**
	 * Does no idleness checks of its own. The fields are nulled under the lock so a later
	 * initNodeSet builds a fresh group, while the destroy calls run on a new thread so the caller
	 * does not wait for them. Calling it from freeResources works because Java monitors are
	 * reentrant.
	 */
	public void doFreeResources()
	{
		synchronized(this.lock)
		{
			ServiceHooks hooks = ServiceHooks.getInstance(1);
			if(null != hooks)
			{
				hooks.unregister(this.sendNodeSet);
			}

			final StaticConnection connection = this.staticConnection;
			final SendNodeSet nodeSet = this.sendNodeSet;
			this.staticConnection = null;
			this.sendNodeSet = null;

			if(null != this.dataStore) {
				this.dataStore.stop();
				this.dataStore = null;
			}

			// Destroyed in this order, connection before node set; both are cast to Destroyable,
			// so each type must implement it.
			final Object[] resources = new Object[] { connection, nodeSet };

			Thread t = new Thread("PS: Free resources thread")
			{
				@Override
				public void run()
				{
					for(int i = 0; i < resources.length; i++)
					{
						if(null != resources[i])
						{
							((Destroyable)resources[i]).destroy();
						}
					}
					// The node set's cache factory entry is removed only after both objects are
					// destroyed.
					if(null != nodeSet)
					{
						NodeSetCache.removeNodeSetCacheFactory(nodeSet);
					}
				}
			};
			t.start();
		}
	}

	/**
	 * The cast holds because the client-server config type is registered through
	 * getClientServerConfigParams.
	 */
	public ConfigDataClass getDRMConfiguration() {
		return (ConfigDataClass) this.configurationStore.getClientServerConfig();
	}

	public SharerConfiguration getSharerConfiguration()
	{
		return (SharerConfiguration)this.configurationStore.getServerConfig();
	}

	/**
	 * Builds the node-set group on first use; later calls return the one already built.
	 */
	public SendNodeSet getSendNodeSet()
	{
		this.initNodeSet();
		return this.sendNodeSet;
	}		

	/**
	 * Returns null if creating the client fails; the failure is only printed.
	 */
	public KBaseClient newClientObject(CommonAPI commonAPI, BroadcastNode node, Object parent)
	{
		KBaseClient result = null;
		try
		{
			result = new PhotoClient(commonAPI, node, parent);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		return result;
	}

	@Override
	protected ServiceConfigParams getServerConfigParams()
	{
		return new ServiceConfigParams(configClass, "Configuration");
	}
	
	@Override
	protected ServiceConfigParams getClientServerConfigParams()
	{
		return new ServiceConfigParams(drmConfigClass, "DRMConfiguration");
	}

	private SynchronizableManager synchronizableManager;

	/**
	 * Created on first call with the client thread id; it uses the monitor of this object, not
	 * lock.
	 */
	public synchronized SynchronizableManager getSynchronizableManager()
	{
		if(null == this.synchronizableManager)
		{
			this.synchronizableManager = new SynchronizableManager(this.api.getClientThreadID());
		}
		return this.synchronizableManager;
	}

	/**
	 * Calls both configuration getters without a null check, relying on the defaults
	 * initializeService puts in place; download is forbidden whenever the DRM configuration is
	 * active.
	 */
	@Override
	protected ServiceHttpServer createHTTPServer() {
		PhotoHandler handler = new PhotoHandler(this, this.api);
		handler.setLibrary(this.getSharerConfiguration().getSharerNode());
		handler.setDownloadForbidden(this.getDRMConfiguration().isActive());
		handler.setUidDirectory(this.api.getAccountPath());
		return handler;
	}

	@Override
	public int doGetSupportLevel() {
		return 1;
	}

	/**
	 * Handle which node type a particular node key is.
	 */
	private class NodeLookup implements TreeNodeLookup
	{
		/**
		 * Image infos are searched before items and the first key match wins, giving IMAGE_TYPE or
		 * PHOTO_TYPE; null means no match.
		 */
		@Override
		public NodeType findNodeType(NodeKey nodeKey)
		{
			SharerNode rootNode = getSharerConfiguration().getSharerNode();
			Collection infos = rootNode.getImageInfos();
			for(Iterator iter = infos.iterator(); iter.hasNext();)
			{
				ImageInfo info = (ImageInfo)iter.next();
				if(true == info.getKey().equals(nodeKey))
				{
					return PhotoNodeTypes.IMAGE_TYPE;
				}
			}
			Collection photos = rootNode.getItems();
			for(Iterator iter = photos.iterator(); iter.hasNext();)
			{
				PhotoImage info = (PhotoImage)iter.next();
				if(true == info.getKey().equals(nodeKey))
				{
					return PhotoInfo.PHOTO_TYPE;
				}
			}
			return null;
		}

		/**
		 * Only items are searched, so a key that matches only an image info gives null.
		 */
		@Override
		public String findNodeName(NodeKey nodeKey)
		{
			Collection photos = getSharerConfiguration().getSharerNode().getItems();
			for(Iterator iter = photos.iterator(); iter.hasNext();)
			{
				PhotoItem photo = (PhotoItem)iter.next();
				if(true == photo.getKey().equals(nodeKey))
				{
					return photo.getNodeName();
				}
			}
			return null;
		}
	}
}
