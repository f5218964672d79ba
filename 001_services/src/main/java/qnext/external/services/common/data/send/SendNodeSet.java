package qnext.external.services.common.data.send;

import java.util.Collection;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.Version;
import qnext.external.services.common.data.error.NodeException;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.NodeSide;
import qnext.external.services.common.data.node.Root;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.common.data.tree.DuidTypeResolver;
import qnext.external.services.common.data.exception.NodeSetException;
import qnext.external.services.common.data.treenode.DataTree;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * The nodes that a server sends: a data tree fed by a connection that answers node requests from
 * the service's data, with the relation that tells each node's type and name.
 */
public class SendNodeSet extends DataTree implements Destroyable, SendTree, DataSender, Sender
{
	private Destroyable connection;
	private boolean active;
	/**
	 * Extractions under way; close waits for this to reach zero.
	 */
	private int extracting;
	private Version version = Version.getZero();

	public SendNodeSet(Cache cache)
	{
		super(cache);
	}

	/**
	 * Opens the set for requests.
	 */
	public synchronized void init()
	{
		super.init();
		// Until this runs, isExtractable refuses and setVersion throws.
		active = true;
	}

	public synchronized void setConnection(Destroyable connection)
	{
		this.connection = connection;
	}

	/**
	 * Sets the dispatcher that answers the node requests; the same source as setConnection.
	 */
	public void setDispatcher(Destroyable dispatcher)
	{
		setConnection(dispatcher);
	}

	/**
	 * Sets the version the set sends its nodes under.
	 */
	public synchronized void setVersion(Version version) throws NodeSetException
	{
		if(false == active)
		{
			throw new NodeSetException("The node set is closed");
		}
		this.version = version;
	}

	public synchronized Version getVersion()
	{
		return version;
	}

	/**
	 * Has the dispatcher fill the node of the duid. A duid with no node in the set first gets one,
	 * of the type the resolver tells, under its first known parent; a node already filled goes to
	 * the dispatcher again only when forced.
	 * @return true when the node is filled or the dispatcher took it
	 */
	public boolean fetch(Duid duid, boolean force)
	{
		DataTreeNode node;
		// looked up and created in one step: the library's refresh fetches on its own thread
		synchronized(this)
		{
			node = duidToNode(duid);
			if(null == node)
			{
				node = createNode(duid);
			}
			else if(false == force && node.isInitialized())
			{
				// Already filled and not forced: the dispatcher is not asked again.
				return true;
			}
		}
		Destroyable dispatcher = getConnection();
		// No node when no type is known for the duid; only a NodeDispatcher can fill nodes.
		if(null == node || false == dispatcher instanceof NodeDispatcher)
		{
			return false;
		}
		// When the dispatcher refuses the node, nothing is extracted and false is returned.
		if(false == ((NodeDispatcher)dispatcher).attach(node))
		{
			return false;
		}
		extract(new ValueHolder(node));
		return true;
	}

	/**
	 * Starts the extraction of the node held, through the senders its dispatch gave it.
	 */
	public void extract(ValueHolder node)
	{
		((DataTreeNode)node.getValue()).startExtraction();
	}

	/**
	 * A request has the node of the duid filled and hands it to the listener once it is filled;
	 * a listener done with a node needs nothing more.
	 */
	public void deliver(Subscription update)
	{
		if(false == update.isActive() || false == fetch(update.getDuid(), false))
		{
			return;
		}
		// Looked up again because fetch returns only a flag; a node not yet filled gets no result
		// now.
		DataTreeNode node = duidToNode(update.getDuid());
		if(null != node && node.isInitialized())
		{
			update.getListener().onResult(new ValueHolder(node));
		}
	}

	/**
	 * Creates the node of the id and adds it to the set.
	 */
	public DataTreeNode createNodeAs(NodeId nodeId, Duid parent, NodeSide side) throws NodeException
	{
		DataTreeNode node = super.createNodeAs(nodeId, parent, side);
		// Filed after the tree creates it, so duidToNode finds it by its duid.
		addNode(node);
		return node;
	}

	public void releaseNode(Duid duid, boolean complete)
	{
		removeNode(duid, complete);
	}

	/**
	 * The nodes are filled as they are delivered, so nothing is held back.
	 */
	public void flush()
	{
	}

	private DataTreeNode createNode(Duid duid)
	{
		Tuid tuid = null;
		// The parent used when the relation lists none for the duid.
		Duid parent = Duid.ONE;
		if(Root.ROOT_DUID.equals(duid))
		{
			tuid = Root.ROOT_TUID;
		}
		else
		{
			DuidTypeResolver lookup = getDuidParentNodeRelation().getLookup();
			// Without a lookup, the type can come only from the parent's child list below.
			tuid = (null == lookup) ? null : lookup.resolveType(duid);
			Collection parents = getDuidParentNodeRelation().getParents(duid);
			if(false == parents.isEmpty())
			{
				// Only the first parent the relation gives is used.
				parent = (Duid)parents.iterator().next();
			}
			// a child listed by a node of the set has the type its parent lists
			DataTreeNode parentNode = duidToNode(parent);
			if(null == tuid && parentNode instanceof NodeContainer)
			{
				NodeId child = ((NodeContainer)parentNode).getChildList().getChildByDuid(duid);
				tuid = (null == child) ? null : child.getTuid();
			}
		}
		if(null == tuid)
		{
			// An unknown type gives no node, and fetch then answers false.
			return null;
		}
		try
		{
			// The node takes the version the set has now.
			return createNodeAs(new NodeId(tuid, duid, getVersion()), parent, getSide());
		}
		catch(NodeException e)
		{
			// A failed creation is answered the same way as an unknown type.
			return null;
		}
	}

	/**
	 * The source that answers the node requests.
	 */
	public synchronized Destroyable getConnection()
	{
		return connection;
	}

	/**
	 * True while the set is open; each true answer starts an extraction that endExtract ends.
	 */
	public synchronized boolean isExtractable()
	{
		if(false == active || null == connection)
		{
			return false;
		}
		// Every true answer must be matched by one endExtract, or close keeps waiting.
		extracting++;
		return true;
	}

	/**
	 * The lock of one extraction of a node: taken while the set is open.
	 */
	public boolean tryLock()
	{
		return isExtractable();
	}

	public void unlock()
	{
		endExtract();
	}

	public synchronized void endExtract()
	{
		// Guarded so a surplus call cannot take the count below zero.
		if(extracting > 0)
		{
			extracting--;
		}
		// Wakes close, which waits for the count to reach zero.
		notifyAll();
	}

	/**
	 * Closes the set; waits for the extractions under way to end first, then frees its nodes.
	 */
	public void destroy()
	{
		// Closed first, so no extraction starts while the tree frees its nodes.
		close();
		super.destroy();
	}

	private synchronized void close()
	{
		active = false;
		// wait lets go of the lock so endExtract can run; the 100 ms bound rechecks the count even
		// when no notify comes.
		while(extracting > 0)
		{
			try
			{
				wait(100L);
			}
			catch(InterruptedException e)
			{
				// An interrupt stops the wait, and the set is then freed with extractions still
				// counted.
				break;
			}
		}
		// With no connection, isExtractable refuses and fetch answers false.
		connection = null;
	}
}
