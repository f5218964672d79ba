/*
 * Connects a jukebox client session to a graph of components. On the first activity check it
 * prepares a node cache, an optional local cache and a TreeController, registers the shared
 * objects in the controller's registry, then builds and launches the controller. Byte-array
 * messages from the server go to the consumer that the graph installs through
 * ListenerHolder.setConsumer. The graph sends outward through ListenerHolder's own consumer, which
 * writes to channel 0 of the inherited data sink. Teardown runs once, on the Swing event dispatch
 * thread, and releases what buildGraph set up.
 */
package qnext.external.services.jukebox.client;

import javax.swing.SwingUtilities;

import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.base.ServiceDataSource;
import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.cache.CacheFactory;
import qnext.external.services.common.cache.CompositeCache;
import qnext.external.services.common.data.dispatch.NodeCache;
import qnext.external.services.common.data.interf.Consumer;
import qnext.external.services.common.data.interf.ConsumerHolder;
import qnext.external.services.common.data.error.DataException;
import qnext.external.services.common.data.test.connector.UpdateConnector;
import qnext.external.services.common.network.MessageHandler;
import qnext.external.services.common.network.Connection;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.KJBClient;
import qnext.external.services.jukebox.client.control.NodesManager;
import qnext.external.services.jukebox.client.control.TreeController;
import qnext.external.services.jukebox.client.data.KJBClientCookie;
import qnext.external.services.jukebox.common.nodecache.NodeSetCache;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.framework.component.ServiceRegistry;
import qnext.external.services.lib.framework.component.State;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.LiveExtensionAPI;

public class JukeboxClient
extends KBaseClient
implements Destroyable, MessageHandler {

    /**
     * The client passed in as the constructor's data argument; it is returned as auxiliary data,
     * and buildGraph registers it together with its API, component and configuration state.
     */
    private KJBClient kjbClient;

    private NodeCache nodeSet;
    /**
     * Set by the graph through ListenerHolder.setConsumer; onMessage forwards incoming byte arrays
     * to it.
     */
    private Consumer dataListener;
    private ListenerHolder listenerHolder = new ListenerHolder();

    private Cache cache;
    private TreeController clientGraph;
    /**
     * Stays 0 until destroy first runs and then becomes 1; once it is 1, a later destroy call from
     * outside the deferred path returns at once.
     */
    private int destroyState = 0;
    /**
     * True while a destroy call queued on the event dispatch thread has not yet run; that queued
     * call sees the flag and goes straight to teardown.
     */
    private boolean destroyPending;

    public JukeboxClient(CommonAPI api, BroadcastNode broadcastNode, Object data) {
        super(api, broadcastNode);

        this.kjbClient = (KJBClient)data;
        // The client handles its own connection messages through onMessage.
        this.setHandler(this);
    }

    @Override
    protected boolean isActive() {
        // The graph is built on the first activity check; activation fails without calling super
        // when it cannot be built or started.
        if (null == clientGraph && false == buildGraph()) {
            Debug.log("Could not build client graph " + this.getClass().getName());
            return false;
        }

        // Once clientGraph is non-null, later checks skip buildGraph even if build or launch did
        // not succeed, and report super.isActive().
        return super.isActive();
    }

    @Override
    public Object getAuxData() {
        return this.kjbClient;
    }

    private boolean buildGraph() {
        new qnext.external.services.jukebox.common.library.NodeRegistry();

        int depth = kjbClient.getApi().getClientThreadID();
        // The prefix is followed by the client index and the client thread id as decimal text, so
        // index 3 with thread id 7 appends "37".
        String dcName = kjbClient.getConstant().getCachePrefix() + getIndex() + depth;
        // Under a LiveExtensionAPI neither a local cache nor a NodeSetCache is made, and the
        // NodeCache below is built with a null cache.
        boolean createLocalCache = false == (this.api instanceof LiveExtensionAPI);

        // <LocalCache >
        NodeSetCache nodeSetCache = null;
        if (createLocalCache) {
            this.cache = CacheFactory.create(api, dcName);

            if (null == this.cache) {
                String className = getClass().getName();
                Debug.log("Without cache in " + className);
            } else {
                // The server names a song's chunk containers anew on each start, so what an
                // earlier run kept points at ids no server answers.
                this.cache.clear();
            }

            // The NodeSetCache is tied to the composite cache here; it is named and mapped to this
            // node set later, and only when a client zone configuration exists.
            nodeSetCache = new NodeSetCache();
            nodeSetCache.attachTo((CompositeCache)cache);

        }
        this.nodeSet = new NodeCache(this.cache);
        // The node set is initialised before the update connector and the graph receive it.
        this.nodeSet.init();

        // <Attach update connectors />
        UpdateConnector testService = UpdateConnector.get(1);
        // The same connector, fetched with get(1), is detached from the node set in destroy.
        if (null != testService)
            testService.attach(this.nodeSet, this.kjbClient);

        // <Graph />
        try {
            this.clientGraph = new TreeController(this.listenerHolder.getClass());
        } catch (Exception exception) {
            exception.printStackTrace();
            // clientGraph stays null, so the next isActive call retries the whole build, creating
            // and clearing the cache again.
            return false;
        }

        ClientAPI clientAPI = this.kjbClient.getApi();
        // <Options>
        ServiceRegistry options = this.clientGraph.getRegistry();
        // Components in the graph find these objects through the registry by type, as
        // JukeboxListModel does with lookup.
        options.register(this.kjbClient);

        options.register(this.kjbClient.getComponent());
        options.register(this.listenerHolder);
        options.register(this.nodeSet);

        options.register(clientAPI.resource);
        options.register(clientAPI.skin);
        options.register(clientAPI);
        options.register(this);
        // The cookie state is cast to KJBClientCookie outside any try block, so a different type
        // throws ClassCastException out of buildGraph and isActive.
        options.register((KJBClientCookie)this.kjbClient.getConfiguration().getCookieState());

        KJBClientServerZoneConfiguration configuration =
            (KJBClientServerZoneConfiguration)this.kjbClient.getConfiguration().getClientState();
        if (null != configuration) {
            options.register(configuration);

            if (null != nodeSetCache) {
                // The decoded key names the cache, and the static factory maps this node set to it
                // until destroy removes the entry.
                nodeSetCache.setName(configuration.getDecodedKey());
                NodeSetCache.putNodeSetCacheFactory(this.nodeSet, nodeSetCache);
            }
        }

        boolean status;
        try {
            // Success needs build to reach READY and then launch to reach RUNNING; launch is not
            // tried after a failed build, and any exception counts as failure.
            State status2 = this.clientGraph.build();
            status = State.READY == status2;
            if (true == status) {
                status2 = this.clientGraph.launch();
                status = State.RUNNING == status2;
            }
        }
        catch (Exception excp)
        {
            Debug.logException(excp);
            status = false;
        }

        return status;
    }

    public boolean onMessage(Connection serverSession, ServiceDataSource dataSource, int streamIndex, Object message) {
        boolean status = false;

        // Only byte arrays count as handled; any other object is logged and false is returned.
        if (message instanceof byte[]) {
            dataListener.accept(message);
            return (status = true);
        } else {
            Debug.log("Object in the server");
        }

        return status;
    }

    protected void deliver(Object object) {
        // Outgoing data from the graph goes out on channel 0.
        dataSink.sendOnChannel(0, object);
    }

    public void applyFilter(String filter) {
        NodesManager loader = this.clientGraph.getLoader();
        try {
            // A failed search is printed and not passed back to the caller.
            loader.search(filter);
        } catch (DataException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // The call queued by invokeLater arrives here with destroyPending set, clears the flag and
        // continues to teardown.
        if ((true == SwingUtilities.isEventDispatchThread()) && (true == destroyPending)) {
            destroyPending = false;
        }
        else {
            // The check is repeated under the monitor so that only one caller moves destroyState
            // from 0 to 1. A caller already on the event dispatch thread then tears down directly.
            if (destroyState == 0) {
                synchronized(this) {
                    if (destroyState == 0) {
                        destroyState = 1;
                        // Teardown is carried out on the event dispatch thread
                        if (false == SwingUtilities.isEventDispatchThread()) {
                            destroyPending = true;
                            SwingUtilities.invokeLater(
                                new Runnable() {
                                    public void run() {
                                        destroy();
                                    }
                                }
                            );
                            return;
                        }
                    }
                }
            }
            else if (destroyState == 1) return;
        }

        UpdateConnector testService = UpdateConnector.get(1);
        if (null != testService) testService.detach(this.nodeSet);

        Disposer.disposeAll(new Object[] {
            clientGraph, nodeSet, listenerHolder
        });

        // The NodeSetCache entry is removed only when a local cache exists, which is the only case
        // in which buildGraph can have added it.
        if (null != cache) {
            CacheFactory.release(cache);
            NodeSetCache.removeNodeSetCacheFactory(this.nodeSet);
        }
        clientGraph      = null;
        listenerHolder   = null;
        dataListener     = null;
    }

    /**
     * Bridges the graph and the outer client in both directions. getConsumer gives the graph a
     * sink that calls deliver, while setConsumer stores the graph's consumer in the outer
     * dataListener rather than in this holder.
     */
    public class ListenerHolder implements ConsumerHolder, Destroyable {

        private Consumer listener = new Consumer() {
            public void accept(Object o) {
                deliver(o);
            }
        };

        public Consumer getConsumer() {
            return listener;
        }

        public void setConsumer(Consumer consumer) {
            dataListener = consumer;
        }

        public void destroy() {
            // After destroy, getConsumer returns null.
            Disposer.dispose(listener);
            listener = null;
        }
    }
}
