package qnext.external.services.lib.framework.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lifecycle of a component: the component calls onPrepare when it is built, onStart when it
 * is launched and onStop when it is halted. Each step returns State.READY when it went well.
 * Callbacks added for a state run once the component has reached that state.
 */
public class Task
{
	/**
	 * Run when the component reaches the state the callback was added for.
	 */
	public interface Callback
	{
		public void run();
	}

	private static int lastId;

	private final int id;

	private final ComponentBase parent;

	private final Map callbacks = new HashMap();

	public Task(ComponentBase parent)
	{
		this.parent = parent;
		// Ids come from one counter for the whole class, so each task in the process has its own,
		// starting at 1.
		synchronized (Task.class)
		{
			id = ++lastId;
		}
	}

	public int getId()
	{
		return id;
	}

	public ComponentBase getParent()
	{
		return parent;
	}

	public synchronized void addCallback(State state, Callback callback)
	{
		List list = (List) callbacks.get(state);
		if (null == list)
		{
			list = new ArrayList();
			callbacks.put(state, list);
		}
		// Duplicates are kept, so a callback added twice runs twice.
		list.add(callback);
	}

	public State onPrepare()
	{
		// The default steps all go well; a subclass overrides them to do its work.
		return State.READY;
	}

	public State onStart()
	{
		return State.READY;
	}

	public State onStop()
	{
		return State.READY;
	}

	/**
	 * Runs, once, the callbacks added for the state.
	 */
	void reached(State state)
	{
		List list;
		synchronized (this)
		{
			// The callbacks are removed before they run, so each runs once. One added after its
			// state was reached waits until that state is reached again.
			list = (List) callbacks.remove(state);
		}
		// They run outside the lock, so a callback may add callbacks.
		for (int i = 0; null != list && i < list.size(); i++)
		{
			((Callback) list.get(i)).run();
		}
	}
}
