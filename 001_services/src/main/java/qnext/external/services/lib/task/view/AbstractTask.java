package qnext.external.services.lib.task.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.lib.io.binary.Callback;

/**
 * A task with callbacks run when it reaches a state.
 */
public abstract class AbstractTask implements Task
{
	private final TaskOwner owner;
	/**
	 * Holds {TaskState, Callback} pairs in order of adding, guarded by this.
	 */
	private final List callbacks = new ArrayList();

	public AbstractTask(TaskOwner owner)
	{
		this.owner = owner;
	}

	/**
	 * The callback runs once, when the task reaches the state.
	 */
	public synchronized void addStateCallback(TaskState state, Callback callback)
	{
		// Adding the same callback twice makes it run twice.
		callbacks.add(new Object[] {state, callback});
	}

	public TaskState onStart()
	{
		runCallbacks(TaskState.STARTED);
		return TaskState.STARTED;
	}

	public TaskState onStop()
	{
		runCallbacks(TaskState.STOPPED);
		return TaskState.STOPPED;
	}

	private void runCallbacks(TaskState state)
	{
		// Callbacks are collected under the lock and run outside it, so one may add callbacks
		// without deadlock. Those added meanwhile wait for the next time the state is reached.
		List due = new ArrayList();
		synchronized(this)
		{
			for(Iterator it = callbacks.iterator(); it.hasNext();)
			{
				Object[] entry = (Object[])it.next();
				// States are enum constants, so identity compares them.
				if(entry[0] == state)
				{
					due.add(entry[1]);
					it.remove();
				}
			}
		}
		for(Iterator it = due.iterator(); it.hasNext();)
		{
			((Callback)it.next()).execute();
		}
	}
}
