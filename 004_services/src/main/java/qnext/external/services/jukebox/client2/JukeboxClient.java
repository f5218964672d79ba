/*
 * Connects a jukebox service to the network as a client. On the first activity check it builds and
 * launches a ZoneSendFactory session, and that session's registry holds the callback holder, the
 * service's send node set and this client. Incoming byte arrays reach onMessage and go to the
 * consumer stored through CallbackHolder.setConsumer. Messages given to the holder's own consumer
 * go out through forwardToClient, on a channel picked from the peer count. destroy tears down the
 * session and the holder.
 */
package qnext.external.services.jukebox.client2;

import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.base.ServiceDataSource;
import qnext.external.services.common.data.interf.Consumer;
import qnext.external.services.common.data.interf.ConsumerHolder;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.common.network.MessageHandler;
import qnext.external.services.common.network.Connection;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.KJBService;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.framework.component.ClientSession;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.ServiceRegistry;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

public class JukeboxClient extends KBaseClient implements Destroyable, MessageHandler {

    /**
     * Hands out a consumer that sends to the network, and stores the consumer for incoming data in
     * the enclosing client's callback field rather than in itself.
     */
    public class CallbackHolder implements ConsumerHolder, Destroyable {

        private Consumer listener;

        public CallbackHolder() {
            listener = new Consumer() {
                public void accept(final Object message) {
                    forwardToClient(message);
                }
            };
        }

        public Consumer getConsumer() {
            return listener;
        }

        public void setConsumer(Consumer consumer) {
            // The consumer is kept on the client, so onMessage always uses the one set last, and
            // one must be set before byte data arrives.
            callback = consumer;
        }

        public void destroy() {
            Disposer.dispose(listener);
            listener = null;
        }
    }

    private KJBService service;
    private SendNodeSet sendNodes;
    private ClientSession graph;
    private Consumer callback;
    private CallbackHolder holder = new CallbackHolder();


    public JukeboxClient(CommonAPI commonAPI, BroadcastNode requestNode, Object auxData) {
        super(commonAPI, requestNode);

        // The auxiliary object must be a KJBService, and getAuxData returns that same object.
        service = (KJBService) auxData;

        // Registers this client as the handler whose onMessage receives incoming data.
        setHandler(this);
    }

    @Override
    protected boolean isActive() {
        // The network graph is built on the first activity check, before the base class is asked.
        if (null == graph && false == buildNetworkGraph()) {
            Debug.log("Could not build network graph in " + JukeboxClient.this.getClass().getName());
            Disposer.dispose(new Object[]{graph});
            // Clearing graph makes the next isActive call try the build again.
            graph = null;
            return false;
        }
        return super.isActive();
    }

    private boolean buildNetworkGraph() {

        sendNodes = this.service.getSendNodeSet();

        try {
            graph = new ZoneSendFactory(holder.getClass());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        graph.setNetwork(sendNodes);
        ServiceRegistry registry = graph.getRegistry();
        registry.register(this.holder);
        registry.register(this.sendNodes);
        registry.register(this);

        // The result is true only when build reports READY and launch then reports RUNNING; launch
        // is skipped when the build is not ready.
        State result = graph.build();
        boolean rtn = (State.READY == result);
        if (true == rtn) {
            result = graph.launch();
            rtn = (State.RUNNING == result);
        }
        return rtn;
    }

    /*
     * Forwards byte data to the registered callback.
     */
    public boolean onMessage(Connection origin, ServiceDataSource dataSink, int priority, Object data) {
        boolean success = false;

        // Anything other than a byte array is logged and reported as not handled.
        if ((data instanceof byte[])) {
            callback.accept(data);
            success = true;
        } else {
            Debug.log("Object in the server");
        }

        return success;
    }

    /**
     * Called from Callback Holder
     */
    protected void forwardToClient(final Object message) {
        int priority;
        priority = 1;
        // With one connection the message goes on channel 0; with more, on channel 1.
        if (1 == peers.size())
            priority = 0;
        dataSink.sendOnChannel(priority, message);
    }

    @Override
    public Object getAuxData() {
        return this.service;
    }

    @Override
    public void destroy() {
        // Shared playlists are reloaded only for a local client, and before the session is
        // disposed.
        if (true == isLocal())
            service.reloadSharedPlaylists();

        // The holder's destroy disposes its network consumer; the fields are cleared after
        // disposal.
        Disposer.dispose(new Object[]{graph, holder});
        graph = null;
        holder = null;
        callback = null;
    }
}
