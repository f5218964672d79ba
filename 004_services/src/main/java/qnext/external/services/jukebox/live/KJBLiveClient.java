/*
 * Client side of the live jukebox. init builds a TreeController graph over a shared cache,
 * registers the API, the component, the plugin and the server configuration as services, then
 * builds and launches the graph. Messages for the client reach ClientCallbackHolder, which
 * forwards them to the downstream callback. The consumer the graph gives back is stored as
 * callback and handed to KJBLiveServer. destroy tears the graph down once, moving the work onto
 * the Swing event thread when needed.
 */
package qnext.external.services.jukebox.live;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.common.cache.CacheFactory;
import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.cache.CompositeCache;
import qnext.external.services.common.data.error.DataException;
import qnext.external.services.common.data.dispatch.NodeCache;
import qnext.external.services.common.data.interf.Consumer;
import qnext.external.services.common.data.interf.ConsumerHolder;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.KJBLive;
import qnext.external.services.jukebox.client.control.NodesManager;
import qnext.external.services.jukebox.client.control.TreeController;
import qnext.external.services.jukebox.common.nodecache.NodeSetCache;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.common.library.NodeRegistry;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.ServiceRegistry;
import qnext.services.api.LiveExtensionAPI;

public class KJBLiveClient implements Destroyable
{
	private KJBLive live;
	private NodeCache cacheFactory;
	private Consumer callback;
	private ClientCallbackHolder callbackHolder = new ClientCallbackHolder();
	private Cache cache;
	private TreeController client;
	private LiveExtensionAPI api;
	private JComponent parentComponent;
	/**
	 * 0 until destroy first runs, then 1; it guards against a second teardown.
	 */
	private int destroyState = 0;
	/**
	 * True while a teardown queued on the event thread has not yet run.
	 */
	private boolean destroyPending;
	private Consumer downstreamCallback;

	public KJBLiveClient( KJBLive plugin)
	{
		live = plugin;
	}
	
	/**
	 * Returns true only when the graph reaches READY on build and RUNNING on launch.
	 */
	public boolean init( LiveExtensionAPI clientAPI, JComponent component)
	{
		api = clientAPI;
		parentComponent = component;

		boolean status = buildClientGraph();
		if ( false == status)
		{
			Debug.log( "Could not build client graph "+getClass().getName());
			return false;
		}
		
		return status;
	}
	
	private boolean buildClientGraph()
	{
        NodeRegistry nodeRegistry = new NodeRegistry();
        // A null cache is logged, and the steps below still run with it.
        cache = CacheFactory.getCache( api, "GJB");
        if ( null == cache)
        {
        	Debug.log( "Without cache in "+getClass().getName());
        }
        NodeSetCache nodeCache = new NodeSetCache();
        // The cache must be a CompositeCache for this cast to succeed.
        nodeCache.attachTo( (CompositeCache) cache);
        cacheFactory = new NodeCache( cache);
        cacheFactory.init();
        
        try
		{
        	// The graph is created from the holder's class; a failure here makes init return
        	// false.
        	client = new TreeController( callbackHolder.getClass());
		}
		catch ( Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
        ServiceRegistry serviceRegistry = client.getRegistry();

        // Everything registered here is available to the graph's components before build runs.
        serviceRegistry.register( parentComponent);
		serviceRegistry.register( callbackHolder);
		serviceRegistry.register( cacheFactory);
		serviceRegistry.register( api.resource);
		serviceRegistry.register( api.skin);
		serviceRegistry.register( api);
		serviceRegistry.register( live);
		KJBZoneConfiguration config = live.getZoneConfiguration();
		if ( null != config)
		{
			KJBClientServerZoneConfiguration serverConfig = config.getClientServerConfig();
			if ( null != serverConfig)
			{
				serviceRegistry.register( serverConfig);
				if ( null != nodeCache)
				{
					// The node cache is named from the decoded key only when both the zone
					// configuration and its server configuration exist.
					nodeCache.setName( serverConfig.getDecodedKey());
				}
			}
		}
		
		// This pairing is undone in destroy when a cache was obtained.
		NodeSetCache.putNodeSetCacheFactory( cacheFactory, nodeCache);

		boolean status;
		try
		{
			// Launch runs only after build reports READY, and any exception from either step
			// yields false.
			State connectStatus = client.build();
			status = ( State.READY == connectStatus);
			if ( true == status)
			{
				State activateStatus = client.launch();
				status = ( State.RUNNING == activateStatus);
			}
		}
		catch (Exception ex)
		{
			Debug.logException( ex);
			status = false;
		}
       
		return status;
	}

	/**
	 * Hands the name to the loader's search. This needs a successful init, and a DataException is
	 * only printed.
	 */
	public void sendCommand( String name)
	{
		NodesManager loader = client.getLoader();
		try
		{
			loader.search( name);
		}
		catch (DataException e)
		{
			e.printStackTrace();
		}
	}
	
    /* (non-Javadoc)
	 * @see qnext.external.services.lib.external.util.dispose.Destroyable#destroy()
	 */
	public void destroy()
	{
		// Second pass on the event thread: it clears the pending flag and falls through to the
		// disposal below.
		if (	( true == SwingUtilities.isEventDispatchThread())
			&&	( true == destroyPending)
		   )
		{
			destroyPending = false;
		}
		else if ( 0 == destroyState)
		{
			synchronized (this)
			{
				if ( 0 == destroyState)
				{
					destroyState = 1;
					if ( false == SwingUtilities.isEventDispatchThread())
					{
						destroyPending = true;
						SwingUtilities.invokeLater
							(
								new Runnable()
								{
									public void run()
									{
										destroy();
									}
								}
							);
						return;
					}
				}
			}

		}
		else if ( 1 == destroyState)
		{
			return;
		}
		// Example: destroy called from a worker thread sets the state to 1 and the pending flag,
		// then returns. The queued run sees the pending flag on the event thread, clears it and
		// reaches this line exactly once.
		Disposer.dispose( new Object [] { client, cacheFactory, callbackHolder});
		// The cache is released and the node cache pairing removed only when a cache was obtained.
		if ( null != cache)
		{
			CacheFactory.release( cache);
			NodeSetCache.removeNodeSetCacheFactory( cacheFactory);
		}
        
		client = null;
		callbackHolder = null;
		callback = null;
	}
	
	public void setDownstreamCallback( Consumer listener)
	{
		downstreamCallback = listener;
	}
	
	public Consumer getCallback()
	{
		return callback;
	}

	/**
	 * Holder registered with the graph. It exposes listener as its consumer and receives the
	 * graph's consumer through setConsumer.
	 */
	public class ClientCallbackHolder implements ConsumerHolder, Destroyable
	{
		private Consumer listener = new Consumer()
		{
			public void accept(Object msg)
			{
				// Messages are dropped while no downstream callback has been set.
				if ( null != downstreamCallback)
				{
					downstreamCallback.accept( msg);
				}
			}
		};

		/* (non-Javadoc)
		 * @see qnext.external.services.common.data.interf.ConsumerHolder#getConsumer()
		 */
		public Consumer getConsumer()
		{
			return listener;
		}

		/* (non-Javadoc)
		 * @see qnext.external.services.common.data.interf.ConsumerHolder#setConsumer(qnext.external.services.common.data.interf.Consumer)
		 */
		public void setConsumer( Consumer consumer)
		{
			callback = consumer;
			// The same consumer is given to the server singleton, whose CallbackHolder forwards
			// server messages to it.
			KJBLiveServer.getInstance().setClientListener( callback);
		}

		/* (non-Javadoc)
		 * @see qnext.external.services.lib.external.util.dispose.Destroyable#destroy()
		 */
		public void destroy()
		{
			Disposer.dispose( listener);
			listener = null;
		}
	}
}
