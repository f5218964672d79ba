package qnext.external.services.common.data.send;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.data.treenode.DataTree;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;

/**
 * The nodes that a server sends: a data tree fed by a connection that answers node requests from
 * the service's data, with the relation that tells each node's type and name.
 */
public class SendNodeSet extends DataTree implements Destroyable
{
	private Destroyable connection;
	private boolean active;
	private int extracting;

	public SendNodeSet(Cache cache)
	{
		super(cache);
	}

	/**
	 * Opens the set for requests.
	 */
	public synchronized void init()
	{
		active = true;
	}

	public synchronized void setConnection(Destroyable connection)
	{
		this.connection = connection;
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
		extracting++;
		return true;
	}

	public synchronized void endExtract()
	{
		if(extracting > 0)
		{
			extracting--;
		}
		notifyAll();
	}

	/**
	 * Closes the set; waits for the extractions under way to end first.
	 */
	public synchronized void destroy()
	{
		active = false;
		while(extracting > 0)
		{
			try
			{
				wait(100L);
			}
			catch(InterruptedException e)
			{
				break;
			}
		}
		connection = null;
	}
}
