/*
 * Fills the chunk nodes of one media item with audio data by asking a tree model for the chunk at
 * each node's position and matching the answer back to the waiting node. While its request task
 * runs, a listener on the node source receives nodes; chunk nodes whose container's media Duid
 * equals the root Duid become NodePosition requests to the model, each remembered in pendingNodes.
 * When CompletionListener gets the AudioChunk, it removes the node stored under the chunk's
 * position and copies data, start and end time into it. ResultSink records the root Duid and feeds
 * extracted values back into the same listener, and destroy sets disposeState to 1, which makes
 * both callbacks return early.
 */
package qnext.external.services.jukebox.browse;

import java.util.HashMap;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.node.NodeContainer.ChildList;
import qnext.external.services.common.data.send.NodeRequester;
import qnext.external.services.common.data.send.sink.NodeSink;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.media.AudioChunk;
import qnext.external.services.jukebox.common.media.NodePosition;
import qnext.external.services.jukebox.common.media.TimePosition;
import qnext.external.services.jukebox.common.library.ChunkContainerNode;
import qnext.external.services.jukebox.common.library.ChunkNode;
import qnext.external.services.jukebox.common.listeners.ItemChangeListener;
import qnext.external.services.jukebox.common.listeners.NodeSetListener;
import qnext.external.services.lib.audio.file.AudioKeys;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.ListenerBase;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.Task;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Chunk tree node population and automatic tree chain browsing.
 */
public class SubTreeBuilder extends NodeRequester {
    
    /**
     * Set by setMessageListener; receives one position request per chunk node.
     */
    private NodeSetListener treeModel;
    private ItemChangeListener completionHandler;
    private ResultSink resultSink;
    
    private NodeSet nodeFactory;
    
    /**
     * Keyed by NodePosition with the waiting ChunkNode as value; filled by addNode and emptied by
     * CompletionListener.
     */
    private HashMap pendingNodes = new HashMap();
    
    /**
     * Nodes that are not chunks, or chunks of another media item, are logged and ignored.
     */
    private ListenerBase nodeListener = new ListenerBase(this) {
        public void onNodeUpdate(ValueHolder nodeResult) {
            DataTreeNode nodeObject = (DataTreeNode) nodeResult.getValue();
            if (false == nodeObject instanceof ChunkNode) {
                Debug.log("Error in " + getClass().getName() +
                                       ":addNode : node:" + nodeObject +
                                       " is not an instance of KJBChunk.");
                return;
            }
            ChunkNode node = (ChunkNode) nodeObject;
            // A failed parent cast or any error from addNode is printed rather than thrown, so one
            // bad node does not stop later ones.
            try {
                if (false == ((ChunkContainerNode)
                              node.getParent()).getMedia().getDuid().equals(
                          rootDuid)) {
                    Debug.log("Error in " + getClass().getName() +
                                           ":addNode : node:" + node +
                                           " is not part of the sub Tree.");
                    return;
                }
                addNode(node);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    
    public SubTreeBuilder() {
        completionHandler = new CompletionListener();
        resultSink = new ResultSink();
    }
    
    public void setNodeFactory(NodeSet factory) {
        this.nodeFactory = factory;
    }
    
    @Override
    protected Task createRequestFactory() {
        // Returns ScopedTask so that the node listener is attached only while the request task
        // runs.
        return new ScopedTask(this);
    }
    
    protected void addNode(ChunkNode node) {
        // construct the missing time chunks
        ChunkContainerNode mediaNode = node.getContainer();
        ChildList cl = mediaNode.getChildList();
        // The chunk's index among its container's children; the third chunk gives 2.
        int nodePos = cl.find(node.getDuid());
        // get the duration of the media
        long duration = mediaNode.getAudioInfo().getProperty(AudioKeys.KEY_DURATION_SECONDS);
        
        // build the node position to retrieve the missing sub trees
        NodePosition nodePosition = new NodePosition(
            mediaNode.getQuality(),
            duration,
            nodePos);
        nodePosition.setNode(mediaNode);
        
        // remember which chunk is associated to the position
        pendingNodes.put(nodePosition, node);
        
        // ask the model for the chunk at this position
        treeModel.nodeSetChanged(new ValueHolder(nodePosition));
        
    }
    
    private void fillNodeInfo(AudioChunk audioChunk, ChunkNode node) {
        node.setData(audioChunk.getData());
        node.setStartTime(audioChunk.getStartTime());
        node.setEndTime(audioChunk.getEndTime());
        // The filled node is attached to this builder's result sink.
        node.attachSink(getResultSink(), true);
    }
    
    // ------------------------------------------------
    // Requester methods
    // ------------------------------------------------
    
    @Override
    public void setMessageListener(MessageListener listener) {
        // Any listener that is not a NodeSetListener fails with ClassCastException here.
        treeModel = (NodeSetListener) listener;
    }
    
    @Override
    public Marked getCompletionHandler() {
        return completionHandler;
    }
    
    @Override
    public NodeSink getResultSink() {
        return resultSink;
    }
    
    class CompletionListener implements ItemChangeListener {
        
        public void itemChanged(ValueHolder audioResult) {
            // Locks on the builder, the same monitor destroy holds, so a chunk is not filled while
            // teardown runs.
            synchronized (SubTreeBuilder.this) {
                if (1 == disposeState) {
                    return;
                }
                
                AudioChunk audioChunk = (AudioChunk) audioResult.getValue();
                
        /* Find the node corresponding to the position and add the audio
         chunk to this node */
                
                TimePosition time = audioChunk.getPosition();
                // The node is found only when the chunk's TimePosition equals the stored
                // NodePosition key; removing it means each position is filled once.
                ChunkNode node = (ChunkNode) pendingNodes.remove(time);
                
                fillNodeInfo(audioChunk, node);
            }

        }
    }
    
    private class ScopedTask extends NodeRequester.RequestTask {
        
        public ScopedTask(ComponentBase parent) {
            super(parent);
        }
        
        @Override
        public State onStart() {
            State result = super.onStart();
            
            // Registered on start and removed on stop, so nodes arriving while the task is stopped
            // never reach this builder.
            nodeSource.addListener(nodeListener);
            
            return result;
        }
        
        @Override
        public State onStop() {
            nodeSource.removeListener(nodeListener);
            
            return super.onStop();
        }
    }
    
    public class ResultSink implements qnext.external.services.common.data.send.result.ResultSink {
        
        /**
         * Extracted values are routed into the same listener the node source uses, after the
         * disposal check.
         */
        public void extract(ValueHolder value) {
            if (1 == disposeState) {
                return;
            }
            
            nodeListener.handleResult(value);
        }
        
        public void onDuid(Duid duid) {
            // Sets the root that the listener compares each chunk's media Duid against, and passes
            // the Duid on to the model.
            rootDuid = duid;
            treeModel.onMessage(duid);
        }
    }
    
    // ---------------------------------------
    // Destroyable
    // ---------------------------------------
    
    /**
     * Disposal state, 0 until destroy has begun.
     */
    private int disposeState = 0;
    
    /**
     * State once destroy has begun.
     */
    private static final int STEAL = 1;
    
    /**
     * The first call switches the state to STEAL and tears down; any later call returns at once,
     * so teardown runs once.
     */
    @Override
    public synchronized void destroy() {
        if(this.disposeState == 0) {
            synchronized(this) {
                if(this.disposeState == 0) {
                    this.disposeState = STEAL;
                }
            }
        }
        else if(this.disposeState == STEAL) {
            return;
        }
        
        // After the parent is destroyed, the listener and sink are disposed and the fields
        // cleared; later extract calls see disposeState 1 and return before touching the cleared
        // fields.
        super.destroy();
        
        Disposer.disposeAll(new Object [] {
            nodeListener, resultSink
        });
        
        nodeListener = null;
        resultSink = null;
        nodeFactory = null;
    }
}
