/*
 * Answers a name search by listing, as sparse children, every entry the media library storage
 * returns for the name held in the search message. buildChildNodes reads the name, queries the
 * storage, wraps each returned id in a DispatchNode with an empty property bag and a zero version,
 * and sends the whole array as one ChildrenResult for the current node through the list channel.
 * onBegin does nothing, so all of the work happens in buildChildNodes.
 */
package qnext.external.services.jukebox.browse;

import java.util.Collection;
import java.util.Iterator;

import qnext.external.services.common.data.ChildrenResult;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Version;
import qnext.external.services.common.data.dispatch.DispatchNode;
import qnext.external.services.common.data.message.NameMessage;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.send.NodeResponder;
import qnext.external.services.jukebox.common.debug.UidFactory;
import qnext.external.services.jukebox.common.debug.MediaLibraryStorage;
import qnext.external.services.jukebox.common.library.MediaNode;
import qnext.external.services.lib.holder.ValueHolder;

public class ChildListResponse extends NodeResponder {
    
    /**
     * Connected data source.
     */
    private final MediaLibraryStorage treeStore;
    /**
     * Name to search for.
     */
    private NameMessage parentNode;
    
    public ChildListResponse(MediaLibraryStorage dataSource,
                             NameMessage searchNode) {
        treeStore = dataSource;
        parentNode = searchNode;
    }
    
    @Override
    protected void onBegin(ValueHolder holder) {
    }
    
    @Override
    protected void buildChildNodes(ValueHolder holder) {
        String name = parentNode.getName();
        // retrieve data entries matching the name from store
        Collection entries = treeStore.searchEntries(null, name);
        
        int count = entries.size();
        // The array is sized exactly to the result count, and every child also carries that total,
        // so three entries give positions 0, 1 and 2, each with count 3.
        DispatchNode[] childNodes = new DispatchNode[count];
        
        // add sparse nodes
        int index = 0;
        // The index advances in the loop header alongside the iterator, which keeps the array slot
        // and the position passed to DispatchNode equal.
        for (Iterator eI = entries.iterator(); eI.hasNext(); index++) {
            // Assumes the store returns UidFactory.Uid items.
            UidFactory.Uid nuid = (UidFactory.Uid) eI.next();
            NodeId nodeUid = new NodeId(MediaNode.tuid,
                nuid,
                Version.getZero());
            // Each child carries only its id and position; its property bag stays empty.
            PropertyBag childNode = new PropertyBag();
            childNodes[index] = new DispatchNode(childNode, nodeUid,
                index, count);
        }
        
        // report back
        listChannel().send(new ValueHolder(
            new ChildrenResult(currentDuid(), childNodes)));
    }
}
