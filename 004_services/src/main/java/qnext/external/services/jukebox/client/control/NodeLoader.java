/*
 * Loads the direct children of one category node in batches and merges them into that node's child
 * list. The constructor queues one index per expected child. The batch loader then hands each
 * dispatched node to addNode, which files it by index into children: a media node is stored as it
 * is, and a subcategory is stored as the list of media ids under it. applyChildren later walks
 * children in index order and inserts the entries not yet present, starting at the lowest index
 * seen. A selection taken over from the GUI's last DUID goes to the first child met during that
 * walk.
 */
package qnext.external.services.jukebox.client.control;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.dispatch.DispatchNode;
import qnext.external.services.common.data.node.NodeContainer.ChildList;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.gui.BatchLoader;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.actions.JukeboxController;
import qnext.external.services.jukebox.common.library.CategoryNode;
import qnext.external.services.jukebox.common.library.MediaNode;

/**
 * Handles a data node and its direct children.
 */
public class NodeLoader extends BatchLoader
{
    private CategoryNode node;
    private boolean hasName;
    private String name;
    private Duid rootDuid;
    private NodesManager.NodeCounter model;
    private KJBClientGui gui;
    private boolean pendingSelect;
    private boolean loadChildren;

    /**
     * One slot per dispatched index, holding a media DispatchNode, a LinkedList of media NodeIds
     * from a subcategory, or null padding; applyChildren ignores the nulls.
     */
    private ArrayList children = new ArrayList();
    /**
     * Lowest index passed to addNode. It starts at Integer.MAX_VALUE so the first call lowers it,
     * and applyChildren inserts from this position.
     */
    private int minIndex = Integer.MAX_VALUE;

    public NodeLoader(CategoryNode node, Duid rootDuid, NodesManager.NodeCounter model, KJBClientGui gui, boolean loadChildren)
    {
        this.node = node;
        this.rootDuid = rootDuid;
        this.model = model;
        this.gui = gui;
        this.loadChildren = loadChildren; 

        // The name is read once here and reused in applyChildren to tag each inserted child in the
        // track loader; when it is absent, applyChildren informs the data tree instead.
        hasName = null != node.getProperty().getString("Name");
        if (true == hasName)
        {
            this.name = node.getProperty().getString("Name");
        }

        if (true == loadChildren)
        {
            model.setParent(true, rootDuid);
        }

        // Queues indexes 0 to expectedCount - 1 as the batch items; a count of zero queues
        // nothing, so addNode is never called and applyChildren adds nothing.
        int n = model.getExpectedCount();
        for (int i = 0; i < n; ++i)
        {
            enqueue(new Integer(i));
        }

        // If this root is the one last chosen in the GUI, this loader takes over the selection and
        // clears it in the GUI, so a later loader for the same root does not select again.
        Duid lastDuid = gui.getLastDuid();
        if (null != lastDuid && true == rootDuid.equals(lastDuid))
        {
            pendingSelect = true;
            gui.setLastDuid(null);
        }
    }

    @Override
    protected void onInit()
    {
    }

    @Override
    protected void addNode(Object data, int index)
    {
        DispatchNode o = (DispatchNode)data;

        Tuid tuid = new NodeId(o.getNodeId()).getTuid();
        if (index < minIndex)
        {
            minIndex = index;
        }
        // Pads with nulls until the list holds at least index + 1 slots, so the insert at index
        // stays in range; for example, size 2 and index 4 add three nulls.
        if (children.size() < index + 1)
        {
            int size = children.size();
            for (int k = 0; k < index + 1 - size; ++k)
            {
                children.add(null);
            }
        }

        // Valid media children are counted and stored as they are; any other node, including an
        // error node, completes its batch item at once and is only recorded.
        if (MediaNode.tuid == tuid && true != NodesManager.isErrorNode(o))
        {
            model.incrementChildCount(rootDuid);         
            children.add(index, o);
        }
        else
        {   
            complete(index);

            model.recordChild(rootDuid);

            // For a subcategory, the media-type ids already in that category's child list are
            // gathered and stored at the node's offset, to be merged as one group.
            if (true == loadChildren)
            {
                LinkedList list = new LinkedList();
                CategoryNode categoryNode = (CategoryNode)node.getDataTree().duidToNode(o.getNodeId().getDuid());
                int n = categoryNode.getChildList().getCount();
                for (int i = 0; i < n; ++i)
                {
                    NodeId id = categoryNode.getChildList().getChild(i);
                    if (true == id.getTuid().equals(MediaNode.tuid))
                    {
                        list.add(id);
                    }
                }
                children.add(o.getOffset(), list);
            }
        }
    }

    @Override
    protected void onRemove(Object dispatched, int index)
    {
    }

    @Override
    protected void onProgress(int progress)
    {
    }

    public CategoryNode getNode()
    {
        return node;
    }

    /**
     * Adds the collected children that are not yet present to the node's child list.
     */
    public void applyChildren()
    {
        // Children are placed in the order of the collected list, at consecutive positions
        // starting from the lowest dispatched index; a skipped duplicate does not advance the
        // position.
        int currentIndex = minIndex;
        ChildList tree = node.getChildList();
        Iterator it = children.iterator();
        while (it.hasNext())
        {
            Object c = it.next();
            if (c instanceof LinkedList)
            {
                LinkedList list = (LinkedList)c;
                Iterator headerIt = list.iterator();
                while (headerIt.hasNext())
                {
                    NodeId id = (NodeId)headerIt.next();
                    boolean containsDuid = tree.hasChild(id.getDuid());
                    // The pending selection goes to the first child met, whether or not that child
                    // is already in the tree.
                    if (true == pendingSelect)
                    {
                        selectDuid(id.getDuid());
                        pendingSelect = false;
                    }
                    if (true == containsDuid)
                    {
                        continue;
                    }
                    tree.addChild(id, currentIndex);
                    if (true == hasName)
                    {
                        gui.getClientState().getTrackLoader().addNodeData(id.getDuid(), name);
                    }
                    ++currentIndex;
                }
            }
            else if (c instanceof DispatchNode)
            {
                DispatchNode o = (DispatchNode)c;

                Duid childDuid = o.getNodeId().getDuid();
                int index = tree.find(childDuid);
                if (true == pendingSelect)
                {
                    selectDuid(childDuid);
                    pendingSelect = false;
                }
                if (-1 != index)
                {
                    continue;
                }

                tree.addChild(o.getNodeId(), currentIndex);

                // Only the node on screen gets its list updated directly; for others the song is
                // recorded in the playlist data under the parent's name, to be saved with it.
                if (node.getDuid().equals(gui.getClientState().getCurrentRoot()))
                {
                    gui.getClientState().addSearchResult(o);
                }
                else
                {
                    if (true == hasName)
                    {
                        gui.getClientState().getTrackLoader().addNodeData(childDuid, name);
                    }
                }
                ++currentIndex;
            }
        }
        // Without a name nothing was handed to the track loader, so the data tree is told of the
        // change to this node.
        if (!hasName)
        {
            node.getDataTree().inform(node);
        }
    }

    /**
     * Starts the given child playing through the browser panel's controller; clearing the flag
     * here makes the selection happen only once.
     */
    private void selectDuid(Duid duid)
    {
        pendingSelect = false;
        ((JukeboxController)gui.getBrowserPanel().getController()).playSong(duid);
    }

    @Override
    protected void refresh()
    {
        // Exceptions from updating the navigation buttons are logged and kept from reaching the
        // batch loader.
        try
        {
            gui.updateNavigationButtons();
        }
        catch (Exception e)
        {
            Debug.logException(e);
        }
    }
}
