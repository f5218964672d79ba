/*
 * Routes data tree nodes to the browse tasks that fill them, and acts on commands sent to jukebox
 * nodes. attach chooses the tasks by node type (a category browser, a media item connector with
 * its filler, tree builder and seek browser, or a child list response), links them into a
 * TaskChain and reports success only when the started chain is READY. handle parks name searches
 * by node Duid so that a later attach of the search results node can consume them, exports
 * modified playlists, and starts or cancels a background thread that writes audio tags. The
 * pending file slot and the result slots are shared with every CategoryBrowser this dispatcher
 * creates.
 */
package qnext.external.services.jukebox.browse;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.TaskChain;
import qnext.external.services.common.data.Version;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.message.Message;
import qnext.external.services.common.data.message.NameMessage;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.Root;
import qnext.external.services.common.data.node.SearchResultsNode;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.send.NodeCollector;
import qnext.external.services.common.data.send.NodeDispatcher;
import qnext.external.services.common.data.send.NodeFiller;
import qnext.external.services.common.data.send.sink.NodeSink;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.debug.node.NodeUid;
import qnext.external.services.jukebox.common.debug.MediaLibraryStorage;
import qnext.external.services.jukebox.common.library.message.NodeChangeMessage;
import qnext.external.services.jukebox.common.library.message.PlaylistMessage;
import qnext.external.services.jukebox.common.library.message.TagUpdateCancelMessage;
import qnext.external.services.jukebox.common.library.message.TagUpdateMessage;
import qnext.external.services.jukebox.common.library.message.TagUpdateResult;
import qnext.external.services.jukebox.common.library.CategoryNode;
import qnext.external.services.jukebox.common.library.ChunkContainerNode;
import qnext.external.services.jukebox.common.library.ChunkNode;
import qnext.external.services.jukebox.common.library.MediaNode;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.lib.audio.tags.TagKeys;
import qnext.external.services.lib.audio.tags.TagWriter;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.framework.component.ConfigStore;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.core.Uid;

public class JukeboxCommandDispatcher extends NodeDispatcher implements
ConfigStore, IDataCommandable, Destroyable {
    
    /**
     * Maps a node Duid to the NameMessage received by handle; attach of a SearchResultsNode
     * removes the entry, so each search is used once. As a Hashtable it throws on a null key or
     * value.
     */
    private Map pendingFiles = new Hashtable();
    
    /**
     * Handed unchanged to every CategoryBrowser built by attach.
     */
    private Map pendingTrees = new Hashtable();
    
    /**
     * A one-element array lets this dispatcher and every CategoryBrowser share one mutable slot;
     * resetPendingFile and clearPendingFile set its element to null.
     */
    private Object[] pendingFileSlot = new Object[1];
    /**
     * Final, so the same two-element array stays shared between every CategoryBrowser and callers
     * of getResultSlots.
     */
    private final Object[] resultSlots = new Object[2];
    
    private MediaLibraryStorage dataSource;
    
    private KJBZoneConfiguration zoneConfig;
    private String zoneName;
    // to fill out tag information
    private static final TagKeys audioConstants = TagKeys.getInstance();
    // file writer
    private volatile MetadataWriter metadataWriter;
    
    public JukeboxCommandDispatcher(KJBZoneConfiguration config,
                                    String zoneName) {
        zoneConfig = config;
        this.zoneName = zoneName;
    }
    
    /**
     * Tasks built by attach and the tag writer receive whatever store is set at the time, so this
     * is set before nodes are attached.
     */
    public void setDataSource(MediaLibraryStorage store) {
        dataSource = store;
    }
    
    @Override
    public void bind(Object data, String modelType, String modelId) {
        // modelType and modelId are ignored and the result of attach is dropped.
        attach(data);
    }
    
    @Override
    public boolean attach(Object data) {
        // A destroyed dispatcher builds no tasks and reports failure.
        if(true == isDestroyed()) {
            return false;
        }
        
        boolean result = false;
        // The cast throws ClassCastException for data that is not a DataTreeNode.
        DataTreeNode node = (DataTreeNode) data;
        TaskChain resultChain = new TaskChain();
        
        boolean dispatched = false;
        
        removeFinishedTasks();
        
        // Root and CategoryNode both get a CategoryBrowser with a NodeFiller; only a CategoryNode
        // also gets a NodeCollector.
        if ((node instanceof CategoryNode) || (node instanceof Root)) {
            CategoryBrowser builder = new CategoryBrowser(
                pendingTrees,
                dataSource,
                zoneConfig, zoneName,
                pendingFileSlot,
                resultSlots);
            
            // Added both to the inherited task list and to the chain, so starting the chain at the
            // end starts this browser.
            tasks.add(builder);
            
            resultChain.add(builder);
            
            attach(node, new NodeFiller(), builder, resultChain);
            
            if (node instanceof CategoryNode) {
                attach(node, new NodeCollector(), builder, resultChain);
            }
            dispatched = true;
        }
        else if (node instanceof MediaNode) {
            MediaItemConnector connector = new MediaItemConnector(dataSource);
            MediaNode mediaNode = (MediaNode) node;
            connector.setDuidRelation(node.getDataTree());
            tasks.add(connector);
            resultChain.add(connector);
            // build the data object
            NodeFiller dataSetter = new NodeFiller();
            attach(mediaNode, dataSetter, connector, resultChain);
            // receiver of fully filled result
            NodeCollector resultHandler = new NodeCollector();
            attach(mediaNode, resultHandler, connector, resultChain);
            SubTreeBuilder treeBuilder = new SubTreeBuilder();
            // The tree builder receives the node set that this media node belongs to.
            treeBuilder.setNodeFactory(node.getDataTree());
            attach(mediaNode, treeBuilder, connector, resultChain);
            SeekBrowser seekBrowser = new SeekBrowser();
            attach(mediaNode, seekBrowser, connector, resultChain);
            // register all attached tasks
            Collection tasks = new LinkedList();
            tasks.add(connector);
            tasks.add(dataSetter);
            tasks.add(resultHandler);
            tasks.add(treeBuilder);
            tasks.add(seekBrowser);
            registerTasks(mediaNode, tasks);
            
            dispatched = true;
        }
        else if (node instanceof ChunkContainerNode) {
            MediaNode mediaNode = ((ChunkContainerNode) node).getMedia();
            NodeSink nodeResults = mediaNode.getDataSink();
            NodeSink treeSink = mediaNode.getTreeSink();
            NodeSink browseSink = mediaNode.getBrowseSink();
            // A null data sink is taken to mean no tasks exist yet for this media, so the three
            // sinks are taken from the newly built filler, tree builder and seek browser.
            if (null == nodeResults) {
                MediaItemConnector connector = new MediaItemConnector(dataSource);
                connector.setDuidRelation(node.getDataTree());
                tasks.add(connector);
                resultChain.add(connector);
                // build the data object
                NodeFiller dataSetter = new NodeFiller();
                attach(mediaNode, dataSetter, connector, resultChain);
                // receiver of fully filled result
                nodeResults = dataSetter.getResultSink();
                SubTreeBuilder treeBuilder = new SubTreeBuilder();
                treeBuilder.setNodeFactory(mediaNode.getDataTree());
                attach(mediaNode, treeBuilder, connector, resultChain);
                treeSink = treeBuilder.getResultSink();
                SeekBrowser seekBrowser = new SeekBrowser();
                attach(mediaNode, seekBrowser, connector, resultChain);
                browseSink = seekBrowser.getResultSink();
                // register all attached tasks
                Collection tasks = new LinkedList();
                tasks.add(connector);
                tasks.add(dataSetter);
                tasks.add(treeBuilder);
                tasks.add(seekBrowser);
                registerTasks(mediaNode, tasks);
            }
            // The container subscribes to all three sinks, whether they were reused or built just
            // now.
            node.addSink(nodeResults);
            node.addSink(treeSink);
            node.addSink(browseSink);
            
            dispatched = true;
        }
        else if (node instanceof ChunkNode) {
            MediaNode mediaNode = ((ChunkNode) node).getContainer().getMedia();
            NodeSink treeSink = mediaNode.getTreeSink();
            NodeSink browseSink = mediaNode.getBrowseSink();
            if (null == treeSink) {
                MediaItemConnector connector = new MediaItemConnector(dataSource);
                connector.setDuidRelation(node.getDataTree());
                tasks.add(connector);
                resultChain.add(connector);
                SubTreeBuilder treeBuilder = new SubTreeBuilder();
                treeBuilder.setNodeFactory(mediaNode.getDataTree());
                attach(mediaNode, treeBuilder, connector, resultChain);
                treeSink = treeBuilder.getResultSink();
                SeekBrowser seekBrowser = new SeekBrowser();
                attach(mediaNode, seekBrowser, connector, resultChain);
                browseSink = seekBrowser.getResultSink();
                // register all attached tasks
                Collection tasks = new LinkedList();
                tasks.add(connector);
                tasks.add(treeBuilder);
                tasks.add(seekBrowser);
                registerTasks(mediaNode, tasks);
            }
            node.addSink(treeSink);
            node.addSink(browseSink);
            
            dispatched = true;
        }
        else if (node instanceof SearchResultsNode) {
            // handle must have stored a NameMessage under this Duid first; remove consumes it, so
            // a second attach of the same node gets no search.
            NameMessage nameSearch = (NameMessage) pendingFiles.remove(
                node.getDuid());
            ChildListResponse response = new ChildListResponse(dataSource,
                nameSearch);
            tasks.add(response);
            resultChain.add(response);
            
            attach(node, new NodeFiller(), response, resultChain);
            
            dispatched = true;
        }
        
        // A node of any other type builds no tasks, the chain is not started, and attach returns
        // false.
        if (true == dispatched) {
            // The chain is started once, after every task is linked; any state other than READY
            // leaves the result false.
            State chainResult = resultChain.start();
            if (State.READY == chainResult) {
                result = true;
            }
        }
        
        return result;
    }
    
    public void handle(NodeId nodeId, Message message) {
        // A name search is not run here; it waits in pendingFiles until the matching
        // SearchResultsNode is attached.
        if (message instanceof NameMessage) {
            Duid nodeDuid = nodeId.getDuid();
            pendingFiles.put(nodeDuid, message);
        }
        else if (message instanceof PlaylistMessage) {
            // Playlists are exported only when the message is marked modified, like the other
            // commands below.
            if(message.isModified()) {
                PlaylistStore.exportPlaylists(((PlaylistMessage) message).getPlaylists(),
                    zoneName, zoneConfig);
            }
        }
        else if (message instanceof TagUpdateMessage) {
            if(message.isModified()) {
                TagUpdateMessage request = (TagUpdateMessage) message;
                // Each modified request replaces the current writer; an older thread sees the
                // field no longer points to it and stops before its next node.
                metadataWriter = new MetadataWriter(request);
                new Thread(metadataWriter).start();
            }
        }
        else if (message instanceof TagUpdateCancelMessage) {
            // Clearing the field ends the running writer's loop before its next node; a file
            // already being written is finished.
            if(message.isModified()) {
                // stop current write
                metadataWriter = null;
            }
        }
        else if (message instanceof TagUpdateResult) {
            // Only a complete result clears the pending file slot and queries the storage.
            if(false == ((TagUpdateResult) message).isIncomplete()) {
                resetPendingFile();
                dataSource.isReady();
            }
        }
    }
    
    public void resetPendingFile() {
        pendingFileSlot[0] = null;
    }
    
    /**
     * Returns the shared array itself, not a copy, so callers share it with every CategoryBrowser.
     */
    public Object[] getResultSlots() {
        return resultSlots;
    }
    
    public void clearPendingFile() {
        pendingFileSlot[0] = null;
    }
    
    /**
     * Runs on its own thread: writes the requested title, author, album and genre values to the
     * file of each node, then reports a TagUpdateResult to the request's handler.
     */
    private class MetadataWriter implements Runnable {
        private final TagUpdateMessage request;
        
        public MetadataWriter(TagUpdateMessage message) {
            request = message;
        }
        
        public void run() {
            boolean error = false;
            // Starts true and turns false once any rewritten file resolves back to a storage key.
            boolean outOfSynch = true;
            
            Duid[] nodes = request.getNodes();
            String[] tagValues = request.getTagValues();
            
            try {
                // Key order pairs with tagValues by index, so tagValues[0] is the title and
                // tagValues[3] the genre; the request needs at least four values.
                String [] tagKeys = new String[4];
                tagKeys[0] = audioConstants.titleKey;
                tagKeys[1] = audioConstants.authorKey;
                tagKeys[2] = audioConstants.albumKey;
                tagKeys[3] = audioConstants.genreKey;
                
                // stops as soon as another writer replaces this one
                for (int i = 0; i < nodes.length && metadataWriter == this; i++) {
                    Duid nodeDuid = nodes[i];
                    NodeUid uid = new NodeUid(nodeDuid.longValue());
                    Resource entry = dataSource.getInfo(uid);
                    // Nodes the storage has no info for are skipped.
                    if (entry == null) {
                        continue;
                    }
                    
                    // build tags map
                    Map tags = new HashMap();
                    // Null values are skipped, so values {"A", null, null, "Rock"} write only
                    // title and genre.
                    for (int k = 0; k < 4; k++) {
                        if (tagValues[k] != null) {
                            tags.put(tagKeys[k], tagValues[k]);
                        }
                    }
                    // With every value null there is nothing to write for this node.
                    if (true == tags.isEmpty()) {
                        continue;
                    }
                    
                    File file = dataSource.getFile(uid);
                    if (file == null) {
                        continue;
                    }
                    
                    // copy the encoding of the entry
                    tags.put(
                        audioConstants.encodingKey,
                        entry.get(audioConstants.encodingKey));
                    try {
                        TagWriter.writeTags(file, tags);
                    }
                    catch (Exception e) {
                        Debug.logException(e);
                        error = true;
                    }
                    
                    try {
                        // update data source info
                        Uid moved = dataSource.resolveKey(file, false);
                        if(null != moved) {
                            // match found
                            outOfSynch = false;
                            
                            NodeChangeMessage change = new NodeChangeMessage();
                            change.setNode(nodeDuid);
                            change.setFileId((Duid)moved);
                            request.getHandler().handle(
                                new NodeId(MediaNode.tuid, nodeDuid,
                                    Version.getZero()), change);
                        }
                    }
                    catch (IllegalArgumentException e) {
                        Debug.logException(e);
                    }
                }
            }
            finally {
                TagUpdateResult result = new TagUpdateResult();
                result.setError(error);
                result.setOutOfSync(outOfSynch);
                request.getHandler().handle(
                    new NodeId(MediaNode.tuid, nodes[0],
                        Version.getZero()), result);
            }
        }
    }
}
