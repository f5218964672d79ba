package qnext.external.services.common.data.send;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.Processor;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.services.api.BaseAPI;

/**
 * Walks the ids of a library in the background: has the node set fill the node of each id and
 * hands every filled node to handleNode. A first pass ("Analysing") lets subclasses count the
 * work, a second one ("Loading") does it. A run ends, through release, when the work is done or
 * the node set is gone; the next run starts with prepare and goes on where the last one stopped.
 * Loaders are registered under the API of their zone, so closing the zone stops them.
 */
public class NodeLoader implements Processor, Runnable
{
	public static final String ANALYSING = "Analysing";

	public static final String LOADING = "Loading";

	/** How long a run waits for a node to be filled, and before it retries without a node set */
	private static final long WAIT_MS = 2000L;

	/**
	 * The API may still be null when register is called; HashMap accepts null as a key.
	 */
	private static BaseAPI api;

	private static final Map loaders = new HashMap();

	protected SendNodeSet tree;

	protected Destroyable browser;

	protected long loadedCount;

	protected String state = ANALYSING;

	protected long analysedNodes;

	protected long analysedContainers;

	private final LinkedList requests = new LinkedList();

	private List ids = new ArrayList();

	private int nextId;

	private long pendingCount;

	private Duid awaited;

	private Thread thread;

	private volatile boolean running;

	private volatile boolean busy;

	public static synchronized void setApi(BaseAPI zoneApi)
	{
		api = zoneApi;
	}

	/**
	 * Registers the loader under the API last set.
	 */
	public static synchronized void register(NodeLoader loader)
	{
		List list = (List) loaders.get(api);
		if (null == list) {
			list = new ArrayList();
			loaders.put(api, list);
		}
		list.add(loader);
	}

	public static synchronized void unregister(NodeLoader loader)
	{
		for (Iterator itr = loaders.values().iterator(); itr.hasNext();) {
			List list = (List) itr.next();
			list.remove(loader);
			if (list.isEmpty()) {
				// Emptied lists are dropped so the map keeps no API without loaders.
				itr.remove();
			}
		}
	}

	/**
	 * Stops and forgets the loaders registered under the API.
	 */
	public static void clearCache(BaseAPI zoneApi)
	{
		List list;
		// Only the map access holds the class lock. stop takes each loader's own lock, so the two
		// locks are never held together here.
		synchronized (NodeLoader.class) {
			list = (List) loaders.remove(zoneApi);
		}
		if (null != list) {
			for (Iterator itr = list.iterator(); itr.hasNext();) {
				((NodeLoader) itr.next()).stop();
			}
		}
	}

	public static void clearTree(BaseAPI zoneApi)
	{
		clearCache(zoneApi);
	}

	/**
	 * The ids to walk, each a duid of the library.
	 */
	public synchronized void setIds(Collection newIds)
	{
		// The ids are copied, and the loader starts again at the first id of the analysing pass.
		ids = new ArrayList(newIds);
		nextId = 0;
		state = ANALYSING;
	}

	public synchronized void start()
	{
		// One thread per loader. stop clears thread, so start can make a new one afterwards.
		if (null != thread) {
			return;
		}
		running = true;
		thread = new Thread(this, "Node loader");
		// Daemon, so a loader never keeps the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	public void stop()
	{
		Thread t;
		synchronized (this) {
			running = false;
			t = thread;
			thread = null;
			// Wakes a pause or load wait at once. The interrupt also ends a wait, except when stop
			// is called from the loader thread itself.
			notifyAll();
			if (null != t && t != Thread.currentThread()) {
				t.interrupt();
			}
		}
	}

	/**
	 * True while a run holds the node set.
	 */
	public boolean isBusy()
	{
		return busy;
	}

	public void run()
	{
		// The loop ends when the loader is stopped, interrupted, or done.
		while (running && false == Thread.currentThread().isInterrupted() && false == isDone()) {
			busy = true;
			prepare();
			// prepare left no node set, so the loader waits up to WAIT_MS and tries again.
			if (null == tree) {
				busy = false;
				pause();
				continue;
			}
			try {
				walk();
			}
			finally {
				// Not busy any more, so the release may free the node set.
				busy = false;
				release();
			}
			if (running && false == isDone()) {
				pause();
			}
		}
		busy = false;
	}

	/**
	 * Starts a run on the node set set in tree.
	 */
	protected void prepare()
	{
		if (null != tree) {
			tree.setListener(this);
		}
	}

	/**
	 * Ends a run: the node set is let go.
	 */
	protected void release()
	{
		SendNodeSet last = tree;
		// The listener is cleared only if it is still this loader, so a listener set by anyone
		// else is kept.
		if (null != last && this == last.getListener()) {
			last.setListener(null);
		}
		tree = null;
		browser = null;
	}

	/**
	 * A filled node of the run.
	 */
	protected void handleNode(DataTreeNode node)
	{
	}

	/**
	 * Asks for the node of the duid within this run.
	 */
	protected void requestNode(Duid duid)
	{
		synchronized (this) {
			// next takes requests before the next id, in the order they were added.
			requests.add(duid);
		}
	}

	/**
	 * Adds work that is known to be still outstanding.
	 */
	protected synchronized void addPending(int count)
	{
		// Each filled node counts this down by one, never below zero.
		pendingCount += count;
	}

	protected void updateProgress()
	{
		Debug.printMessage("Node loader " + state + ": " + loadedCount + " of " + analysedNodes + " nodes, "
				+ analysedContainers + " containers, " + pendingCount + " pending", Debug.ErrorLevel.VERBOSE, false);
	}

	/**
	 * Told by the node set of each node filled.
	 */
	public void process(NodeId nodeId)
	{
		synchronized (this) {
			// Only the fill of the awaited duid wakes load. Other fills are ignored here.
			if (null != awaited && awaited.equals(nodeId.getDuid())) {
				notifyAll();
			}
		}
	}

	private synchronized boolean isDone()
	{
		// Never true during the analysing pass. Done means loading, with all ids taken and no
		// requests left.
		return LOADING.equals(state) && nextId >= ids.size() && requests.isEmpty();
	}

	private synchronized void pause()
	{
		try {
			wait(WAIT_MS);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Takes the requests first, then the next id; the analysing pass is followed by the loading one.
	 */
	private synchronized Duid next()
	{
		if (false == requests.isEmpty()) {
			return (Duid) requests.removeFirst();
		}
		// With ids a, b, c, the calls return a, b, c while analysing, then switch and return a, b,
		// c while loading, then null. With no ids, the first call switches straight to loading and
		// returns null.
		if (nextId >= ids.size() && ANALYSING.equals(state)) {
			state = LOADING;
			nextId = 0;
		}
		if (nextId < ids.size()) {
			return (Duid) ids.get(nextId++);
		}
		return null;
	}

	private void walk()
	{
		while (running && false == Thread.currentThread().isInterrupted()) {
			Duid duid = next();
			if (null == duid) {
				return;
			}
			DataTreeNode node = load(duid);
			// A node set released during the load ends the run.
			if (null == tree) {
				return;
			}
			if (null != node) {
				synchronized (this) {
					if (pendingCount > 0) {
						pendingCount--;
					}
				}
				handleNode(node);
			}
		}
	}

	/**
	 * Has the node set fill the node of the duid and waits for it.
	 * @return the filled node, or null when it could not be filled in time
	 */
	private DataTreeNode load(Duid duid)
	{
		SendNodeSet nodes = tree;
		// When the fetch is refused, null is returned without waiting.
		if (null == nodes || false == nodes.fetch(duid, false)) {
			return null;
		}
		// The deadline is fixed once, so wakeups for other duids do not stretch the wait past
		// WAIT_MS in total.
		long end = System.currentTimeMillis() + WAIT_MS;
		synchronized (this) {
			awaited = duid;
			try {
				// Checked under the lock after awaited is set. A fill that ends before this point
				// is seen here, and one that ends after it calls process, which notifies.
				DataTreeNode node = nodes.duidToNode(duid);
				while (running && (null == node || false == node.isInitialized())) {
					long left = end - System.currentTimeMillis();
					if (left <= 0) {
						return null;
					}
					wait(left);
					node = nodes.duidToNode(duid);
				}
				// A stop during the wait gives null even if the node was filled.
				return running ? node : null;
			}
			catch (InterruptedException e) {
				// The interrupt flag is restored so walk and run see it and end.
				Thread.currentThread().interrupt();
				return null;
			}
			finally {
				awaited = null;
			}
		}
	}
}
