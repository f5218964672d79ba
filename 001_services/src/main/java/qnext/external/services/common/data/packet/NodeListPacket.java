/*
 * Carries a list of tree nodes as a 16-bit count followed by each node's own encoding. Writing
 * serializes the held nodes; reading resolves each node through the node cache in nodeFactory,
 * reusing or creating it there, then lets the node read its fields. The cache must be set before
 * fromByteStream, as deserializeList in Packet does.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.cache.NodeCache;
import qnext.external.services.common.data.error.NodeException;
import qnext.external.services.common.data.treenode.IndexedTreeNode;
import qnext.external.services.common.data.node.NodeConstants;
import qnext.external.services.common.data.treenode.TreeNode;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.io.binary.Codec;
import qnext.external.services.lib.io.marshal.MarshalInputStream;
import qnext.external.services.lib.io.stream.DataReader;

/**
 * A packet carrying a collection of node objects.
 */
public class NodeListPacket extends MarkerPacket
{
    private static final Byte TYPE_ID = new Byte((byte) 15);
    /**
     * Cache used to look up, create and register nodes while reading; it is also locked for the
     * whole read.
     */
    private NodeCache nodeFactory;
    private int destroyState = 0;
    protected TreeNode[] nodes;

    private static final Codec NULL_CODEC = null;

    @Override
    public Byte getTypeCode()
    {
        return TYPE_ID;
    }

    public NodeCache getNodeFactory()
    {
        return nodeFactory;
    }

    public void setNodeFactory(NodeCache nodeFactory)
    {
        this.nodeFactory = nodeFactory;
    }

    public TreeNode[] getNodes()
    {
        return nodes;
    }

    public void setNodes(TreeNode[] nodes)
    {
        this.nodes = nodes;
    }

    public int getNodeListVersion()
    {
        return 1;
    }

    @Override
    public void destroy()
    {
        super.destroy();
        // Only the first call moves the state from 0 to 1 and goes on to dispose; a later call
        // sees 1 and returns, so sequential calls do not dispose the nodes twice.
        if (destroyState == 0)
        {
            synchronized (this)
            {
                if (destroyState == 0)
                {
                    destroyState = 1;
                }
            }
        }
        else if (destroyState == 1)
        {
            return;
        }
        Disposer.dispose(nodes);
        nodes = null;
    }

    @Override
    public void toByteStream(DataOutputStream out) throws IOException
    {
        super.toByteStream(out);
        // writeShort keeps only the low 16 bits, and the nodes array must be non-null with no null
        // entries.
        out.writeShort(nodes.length);
        for (int i = 0; i < nodes.length; i++)
        {
            TreeNode node = nodes[i];
            node.writeTo(out);
        }
    }

    @Override
    public synchronized void fromByteStream(MarshalInputStream in) throws IOException
    {
        super.fromByteStream(in);
        int nodeCount = in.readShort();
        if (nodeCount < 0)
        {
            throw new IOException("Invalid node count: " + nodeCount);
        }
        // Other code that synchronizes on the same cache cannot run between these lookups, child
        // creations and addNode calls; a null nodeFactory throws NullPointerException here.
        synchronized (this.nodeFactory)
        {
            this.nodes = new TreeNode[nodeCount];
            for (int i = 0; i < nodeCount; i++)
            {
                // peek at the node key, then rewind so the node reads it again
                in.markPosition();
                NodeKey duid = NodeKey.read(in);
                in.reset();

                // A node already cached for this key is the first candidate; for a non-root key it
                // is replaced when the parent is found and creates the child.
                TreeNode node = nodeFactory.duidToNode(duid);
                if (false == NodeConstants.ROOT_KEY.equals(duid))
                {
                    IndexedTreeNode parent = nodeFactory.findParent(duid);
                    if(parent != null)
                    {
                        try
                        {
                            node = parent.createChild(duid);
                        }
                        catch (NodeException e)
                        {
                            ErrorLog.log(e);
                        }
                    }
                    // Reached when createChild returned null, or when it was not used or threw and
                    // the cache held no node for the key.
                    if (null == node)
                    {
                        ErrorLog.log("Error creating child " + duid + " of parent: " + parent, ErrorLog.ErrorLevel.ERROR, true);
                        // One unresolvable node fails the read, since its bytes cannot be skipped.
                        throw new IOException("Error creating child " + duid + " of parent: " + parent);
                    }
                    // Every resolved non-root node is registered, including one the cache already
                    // held.
                    nodeFactory.addNode(node);
                }
                else
                {
                    node = nodeFactory.duidToNode(duid);
                    if(null == node)
                    {
                        try
                        {
                            node = nodeFactory.createRootNode();
                        }
                        catch (NodeException e)
                        {
                            ErrorLog.log(e);
                        }
                    }
                }
                // Because of the rewind, the node reads its whole record, key included.
                node.readFrom(in);
                this.nodes[i] = node;
            }
        }
    }
}
