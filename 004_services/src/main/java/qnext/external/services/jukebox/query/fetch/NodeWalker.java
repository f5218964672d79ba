/*
 * Streams the chunked data of a media node by walking its tree through subscriptions on an
 * UpdateQueue; each walker is the listener for the nodes it subscribes and reacts in onResult. A
 * MediaNode result starts a child walker on its first child, or its last in reverse. A
 * ChunkContainerNode result starts a child walker on its first chunk. Each ChunkNode result adds
 * the chunk's bytes and subscribes the next chunk until all have arrived. Child walkers share the
 * query, the chunk queue and the runnable queue.
 */
package qnext.external.services.jukebox.query.fetch;

import java.util.HashSet;
import java.util.LinkedList;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.send.DataSender;
import qnext.external.services.common.data.subscription.QueueListener;
import qnext.external.services.common.data.subscription.UpdateQueue;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.library.ChunkContainerNode;
import qnext.external.services.jukebox.common.library.ChunkNode;
import qnext.external.services.jukebox.common.library.MediaNode;
import qnext.external.services.jukebox.query.JukeboxQuery;
import qnext.external.services.lib.holder.ValueHolder;

public class NodeWalker extends QueueListener {
    private static final boolean DEBUG = false;

    // Configuration
    private boolean reverse;
    /**
     * Synchronous walkers subscribe the next chunk at once and report a byte count; asynchronous
     * ones queue the chunk data and Runnables instead.
     */
    private boolean synchronous;

    // Input - configure before listening
    private JukeboxQuery query;
    private MediaNode container;
    protected ChunkContainerNode currentNode;
    /**
     * Filled with chunk byte arrays in asynchronous mode, with notifyAll on its monitor after each
     * add.
     */
    private LinkedList chunkQueue;
    /**
     * Receives the Runnables that subscribe the next chunk in asynchronous mode; the walker adds
     * to it but never runs them itself.
     */
    private LinkedList runnableQueue;

    // Own data
    private HashSet visitedDuids;
    /**
     * Total bytes of all chunks with data seen by this walker.
     */
    private int byteCount;

    // Own child listener
    private NodeWalker childWalker;

    /**
     * 0 while alive, 1 once destroy has started.
     */
    private int destroyState = 0;

    public NodeWalker(UpdateQueue queue, DataSender sender, boolean synchronous) {
        super(queue, sender);
        this.synchronous = synchronous;
        visitedDuids = new HashSet();
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);

        // A top-level synchronous walker wakes threads waiting on its own monitor whenever its
        // enabled state is set.
        if (null == parent && synchronous) {
            synchronized (this) {
                notifyAll();
            }
        }
    }

    public void setReverse(boolean val) {
        reverse = val;
    }

    public void setContainer(MediaNode container) {
        this.container = container;
    }

    public void setChunkQueue(LinkedList chunkQueue) {
        this.chunkQueue = chunkQueue;
    }

    public void setRunnableQueue(LinkedList runnableQueue) {
        this.runnableQueue = runnableQueue;
    }

    public void setCurrentNode(ChunkContainerNode currentnode) {
        this.currentNode = currentnode;
    }

    public void setQuery(JukeboxQuery query) {
        this.query = query;
    }

    public NodeWalker getChildWalker() {
        return childWalker;
    }

    public ChunkContainerNode getCurrentNode() {
        return currentNode;
    }

    @Override
    public void onResult(ValueHolder h) {
        DataTreeNode node = (DataTreeNode) h.getValue();
        Duid duid = node.getDuid();

        // A repeated result returns before onMessage, so it is not reported again.
        if (true == visitedDuids.contains(duid)) {
            return;
        }
        visitedDuids.add(duid);

        if (node instanceof MediaNode) {
            MediaNode mediaContainer = (MediaNode) node;
            NodeContainer.ChildList children = mediaContainer.getChildList();
            int newcount = children.getCount();
            int newn;
            // reverse chooses only which child of the media node is walked. The chunk walker
            // created below gets no reverse flag and takes chunks from index 0 upward.
            if (true == reverse) {
                newn = newcount - 1;
            } else {
                newn = 0;
            }

            if (0 < newcount) {
                Duid child = children.getDuid(newn);
                NodeWalker childwalker = new NodeWalker(queue, sender, synchronous);
                childwalker.setContainer(mediaContainer);
                childwalker.setQuery(query);
                childwalker.setChunkQueue(chunkQueue);
                childwalker.setRunnableQueue(runnableQueue);
                childwalker.setParent(this);
                childwalker.setReverse(reverse);
                // Only the media case records its child walker; a media node without children
                // falls through to onMessage.
                this.childWalker = childwalker;
                Subscription packet = new Subscription(child, childwalker, true);
                queue.enqueue(sender, packet);
                return;
            }
        } else if (node instanceof ChunkContainerNode) {
            ChunkContainerNode newcontainer = (ChunkContainerNode) node;
            NodeContainer.ChildList children = newcontainer.getChildList();
            int count = children.getCount();

            NodeWalker childwalker = new NodeWalker(queue, sender, synchronous);
            childwalker.setCurrentNode(newcontainer);
            childwalker.setContainer(container);
            childwalker.setQuery(query);
            childwalker.setChunkQueue(chunkQueue);
            childwalker.setRunnableQueue(runnableQueue);
            childwalker.setParent(this);

            // The chunks themselves are received by the child walker, whose currentNode is this
            // same container.
            this.currentNode = newcontainer;

            if (0 < count) {
                Duid child = children.getDuid(0);
                Subscription packet = new Subscription(child, childwalker, true);
                queue.enqueue(sender, packet);
            }
            // Returns before onMessage even when the container has no chunks.
            return;
        } else if (node instanceof ChunkNode) {
            ChunkNode chunk = (ChunkNode) node;
            NodeContainer.ChildList children = currentNode.getChildList();
            int count = children.getCount();
            final int childi = children.find(chunk.getDuid());

            // The chunk is already in visitedDuids. With 3 chunks, the first two results give
            // sizes 1 and 2 and subscribe indexes 1 and 2; the third gives 3 and completes.
            boolean complete = (visitedDuids.size() == count);
            byte[] data = chunk.getData();
            if (null != data) {
                byteCount += data.length;
                if (false == synchronous) {
                    synchronized (chunkQueue) {
                        chunkQueue.addLast(data);
                        chunkQueue.notifyAll();
                    }
                }
            } else {
                Debug.printMessage("ChunkUpdatePin: Skip chunk with no binary data.", Debug.ErrorLevel.INFO, false);
            }
            if (false == complete) {
                // The next chunk is the one after this chunk's index in the current container.
                final Duid nextDuid = children.getDuid(childi + 1);
                Runnable runnable = new Runnable() {
                    public void run() {
                        Subscription packet = new Subscription(nextDuid,
                                NodeWalker.this, true);
                        queue.enqueue(sender, packet);
                        // The sender is flushed about 10 ms after enqueuing, even if the sleep is
                        // interrupted.
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ie) {
                            Debug.logException(ie);
                        }
                        sender.flush();
                    }
                };
                if (true == synchronous) {
                    runnable.run();
                } else {
                    synchronized (runnableQueue) {
                        runnableQueue.addLast(runnable);
                    }
                }
            }

            if (true == complete) {
                // A synchronous walker reports the total byte count; an asynchronous one reports
                // the last chunk's data.
                if (true == synchronous)
                    setPayload(new Integer(byteCount));
                else
                    setPayload(data);
                setEnabled(complete);
            }
        }

        // Reached for chunk results, for media nodes without children and for other node types.
        onMessage(node.getDuid());
    }

    @Override
    public void destroy() {
        // The first call marks destroyState as 1 and carries on; a later call sees 1 and returns, so
        // teardown runs once.
        if (0 == destroyState) {
            synchronized (this) {
                if (0 == destroyState) {
                    destroyState = 1;
                }
            }
        } else {
            if (1 == destroyState)
                return;
        }

        super.destroy();

        // Clearing the shared queues drops only this walker's references to them.
        payload = null;
        container = null;
        currentNode = null;
        visitedDuids = null;
        query = null;
        chunkQueue = null;
        runnableQueue = null;
        childWalker = null;
    }
}
