package qnext.external.services.common.gui;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.data.dispatch.DispatchNode;

/**
 * Loads the children of a node in one batch: the subclass queues the positions it expects, each
 * item of the list is handed to addNode with its position, and the subclass completes the
 * positions it is done with. Progress is told as the percentage of the queued positions
 * completed.
 */
public abstract class BatchLoader implements NodeListView
{
	/** Positions queued and not yet completed **/
	private final List pending = new LinkedList();

	/** Items handed to addNode, by position **/
	private final Map dispatched = new HashMap();

	/**
	 * Positions queued since the last clear, completed or not; the divisor of the progress.
	 */
	private int queued;

	/** Called when the list is cleared **/
	protected abstract void onInit();

	/** Takes the item of the position **/
	protected abstract void addNode(Object data, int index);

	/** Called when the item of the position left the list **/
	protected abstract void onRemove(Object dispatched, int index);

	/** Tells the percentage of the queued positions completed **/
	protected abstract void onProgress(int progress);

	/** Called after each change of the list **/
	protected abstract void refresh();

	/** Queues a position (an Integer) the batch waits for **/
	protected synchronized void enqueue(Object position)
	{
		pending.add(position);
		// A position queued twice is held and counted twice.
		++queued;
	}

	/** Marks the position as done **/
	protected void complete(int index)
	{
		int progress;
		synchronized (this)
		{
			// Boxed so that remove(Object) is called, not remove by list index. An index that is
			// not pending changes nothing.
			pending.remove(new Integer(index));
			// For example, 4 queued and 1 pending gives (4 - 1) * 100 / 4 = 75. With nothing
			// queued it reads 100.
			progress = (0 == queued) ? 100 : (queued - pending.size()) * 100 / queued;
		}
		// Told outside the lock, so onProgress may call back into the loader.
		onProgress(progress);
	}

	public void clear()
	{
		synchronized (this)
		{
			dispatched.clear();
			pending.clear();
			queued = 0;
		}
		// The callbacks run outside the lock, after the state is reset.
		onInit();
		refresh();
	}

	public void setRow(DispatchNode item, int position)
	{
		synchronized (this)
		{
			dispatched.put(new Integer(position), item);
		}
		addNode(item, position);
		refresh();
	}

	public void removeRow(int position)
	{
		Object item;
		synchronized (this)
		{
			// Null when nothing was set at the position; onRemove is still called.
			item = dispatched.remove(new Integer(position));
		}
		onRemove(item, position);
		refresh();
	}
}
