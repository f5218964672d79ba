/*
 * Walks a media tree through the session's command dispatcher, counting chunk nodes as they arrive
 * and resuming an interrupted media item. handleNode reacts to three node types: a media node
 * leads to a request for its first chunk and, outside analysis, for itself; a chunk container
 * either adds its child count to the analysis totals or requests every child chunk; a chunk raises
 * the loaded and received counts. prepare binds the tree and dispatcher from the session and, when
 * a media Duid was pending, requests it again and rolls back chunks already counted. release frees
 * session resources when the resource gate allows it.
 */
package qnext.external.services.jukebox.client2;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.node.NodeContainer.ChildList;
import qnext.external.services.common.data.send.NodeLoader;
import qnext.external.services.jukebox.common.library.ChunkContainerNode;
import qnext.external.services.jukebox.common.library.ChunkNode;
import qnext.external.services.jukebox.common.library.MediaNode;

/**
 * Loads a sparse tree from the browser
 */
public class TreeNodeLoader extends NodeLoader {
    
    private JukeboxSession treeSource;
    
    private Duid pendingNode, lastNode;
    // expected container
    private Duid parentDuid, expectedDuid;
    private long expectedCount, receivedCount;
    private boolean started;
    
    public TreeNodeLoader(JukeboxSession treeSrc) {
        super();
        treeSource = treeSrc;
    }
    
    @Override
    protected void prepare() {
        // set data source first
        tree = treeSource.getNodeSet();
        browser = treeSource.getCommandDispatcher();
        super.prepare();
        if (null != pendingNode) {
            // Only the chunks still missing are added as pending: 10 expected and 4 received give
            // 6.
            addPending((int)(expectedCount - receivedCount));
            requestNode(pendingNode);
            lastNode = pendingNode;
            // Expecting the saved container makes other containers be ignored until it arrives.
            expectedDuid = parentDuid;
            // discount the chunks already received
            loadedCount -= receivedCount;
        }
    }
    
    @Override
    protected void release() {
        super.release();
        if (treeSource.getResourceGate().canFreeResources()) {
            treeSource.freeResources();
        }
    }
    
    @Override
    protected void handleNode(DataTreeNode node) {
        if (node instanceof ChunkNode) {
            loadedCount++;
            receivedCount++;
            updateProgress();
        }
        else if (node instanceof ChunkContainerNode) {
            started = false;
            ChunkContainerNode ccNode = (ChunkContainerNode) node;
            // While an expected container is set, any other container is skipped without being
            // counted.
            if (null != expectedDuid && false == expectedDuid.equals(node.getDuid())) {
                return;
            }
            ChildList cl = ccNode.getChildList();
            int childCount = cl.getCount();
            // During analysis only totals change and the recovery state is cleared, so no chunks
            // are requested.
            if ("Analysing".equals(state)) {
                // only count the chunks while analysing
                analysedNodes += (long) childCount;
                analysedContainers++;
                updateProgress();
                pendingNode = null;
                parentDuid = null;
                lastNode = null;
                expectedDuid = null;
            }
            else {
                parentDuid = ccNode.getDuid();
                receivedCount = 0;
                expectedCount = childCount;
                // Every child chunk is requested, from the last to the first.
                for (int i = childCount-1; 0 <= i; i--) {
                    requestNode(cl.getDuid(i));
                }
            }
        }
        else if (node instanceof MediaNode) {
            MediaNode mNode = (MediaNode) node;
            // for recovery
            pendingNode = node.getDuid();
            // get first chunk
            ChildList chunks = mNode.getChildList();
            Duid chunkDuid = chunks.getDuid(0);
            // started limits the first-chunk request to once, until a container arrives and resets
            // it.
            if (false == started) {
                started = true;
                requestNode(chunkDuid);
            }
            // request each media node only once
            if ((null == lastNode || false == lastNode.equals(node.getDuid())) && false == "Analysing".equals(state)) {
                lastNode = node.getDuid();
                requestNode(lastNode);
                parentDuid = null;
                expectedDuid = null;
            }
        }
    }
}
