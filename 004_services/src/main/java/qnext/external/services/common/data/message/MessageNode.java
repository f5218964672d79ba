/*
 * Component that holds one sender-side node at a time, created through a DataSender service. The
 * NodeLoader task looks up that service in onStart, so attach depends on the component having
 * started and runs into a null nodeService once destroy has cleared it. attach releases any
 * previous sender node, creates a new one with Duid.ONE as NodeSide.SENDER, and then notifies the
 * listener.
 */
package qnext.external.services.common.data.message;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.error.DataException;
import qnext.external.services.common.data.interf.NodeListener;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.NodeSide;
import qnext.external.services.common.data.node.SearchResultsNode;
import qnext.external.services.common.data.send.DataSender;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.ServiceRegistry;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.Task;

public class MessageNode extends ComponentBase {

    /**
     * The first destroy call sets this to 1 and proceeds; later calls see 1 and return early.
     */
    private int state = 0;

    /**
     * Class object used as the registry lookup key for the DataSender service.
     */
    private static final Class factoryClass = new NodeSet().getClass();

    private DataSender nodeService;

    private SearchResultsNode senderNode;

    private NodeListener listener;

    public void setListener(NodeListener listener) {

        this.listener = listener;
    }

    public void attach(NodeId node, NameMessage message) {

        // The previous sender node is released first, so only the newest one stays held.
        if (null != this.senderNode) {
            this.nodeService.releaseNode(this.senderNode.getDuid(), false);
        }

        try {
            // On DataException the stack trace is printed, the listener is not notified, and
            // senderNode still refers to the node released above.
            this.senderNode = (SearchResultsNode) this.nodeService.createNodeAs(node, Duid.ONE, NodeSide.SENDER);

            // setListener must be called first; a null listener throws NullPointerException here,
            // which the catch below does not handle.
            listener.nodeAttached(node);
        } catch (DataException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Task createRequestFactory() {

        return new NodeLoader(this);
    }

    public void destroy() {
        if (this.state == 0) {
            synchronized (this) {
                if (this.state == 0) {
                    this.state = 1;
                }
            }
        } else if (this.state == 1) {
            return;
        }
        super.destroy();

        // After this, an attach call would dereference a null nodeService.
        nodeService = null;
    }

    /**
     * Startup task returned by createRequestFactory; it resolves the DataSender service before the
     * base start logic runs.
     */
    protected class NodeLoader extends Task {

        public NodeLoader(ComponentBase provider) {
            super(provider);
        }

        @Override
        public State onStart() {

            ServiceRegistry registry = MessageNode.this.getServices();
            // The cast assumes the registry maps factoryClass to a DataSender.
            nodeService = (DataSender) registry.lookup(factoryClass);

            return super.onStart();
        }
    }
}
