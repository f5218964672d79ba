package qnext.external.services.lib.framework.component;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;

/**
 * A component of a graph. Its parent is the session (graph) it belongs to: the component looks up
 * its services in the parent's registry and joins the graph through the parent's config store,
 * unless it was given its own. Its lifecycle is the task made by createRequestFactory: build runs
 * the task's onPrepare, launch its onStart, halt its onStop.
 */
public class ComponentBase implements Destroyable
{
	private ClientSession parent;

	private ServiceRegistry services;

	private ConfigStore configStore;

	private Task task;

	private State state;

	private ServiceLocator locator;

	private final Object lock = new Object();

	/**
	 * Makes the lifecycle of this component.
	 */
	protected Task createRequestFactory()
	{
		return new Task(this);
	}

	public synchronized Task getTask()
	{
		// Made once on first use; every later call returns the same task.
		if (null == task)
		{
			task = createRequestFactory();
		}
		return task;
	}

	public void setParent(ClientSession parent)
	{
		this.parent = parent;
	}

	public ClientSession getParent()
	{
		return parent;
	}

	/**
	 * @return the subscription targets of this component
	 */
	public synchronized ServiceLocator getLocator()
	{
		if (null == locator)
		{
			locator = new ServiceLocator();
		}
		return locator;
	}

	/**
	 * @return the services given to this component, else the registry of its parent
	 */
	public ServiceRegistry getServices()
	{
		// Parent is read into a local once, so a destroy that clears it cannot make the check and
		// the call see different values.
		ClientSession session = parent;
		if (null == services && null != session)
		{
			return session.getRegistry();
		}
		return services;
	}

	public void setConfigStore(ConfigStore configStore)
	{
		this.configStore = configStore;
	}

	/**
	 * @return the config store given to this component, else the one of its parent
	 */
	public ConfigStore getConfigStore()
	{
		ClientSession session = parent;
		if (null == configStore && null != session)
		{
			return session.getConfigStore();
		}
		return configStore;
	}

	/**
	 * The lock under which updates check that the component still runs.
	 */
	public Object getLock()
	{
		return lock;
	}

	public boolean isRunning()
	{
		return State.RUNNING == state;
	}

	/**
	 * Prepares the component once.
	 * @return READY when prepared, else FAILED
	 */
	public synchronized State build()
	{
		// Only the first build runs onPrepare. A FAILED build stays FAILED and is never tried
		// again, while a halt that returns to READY still counts as built.
		if (null == state)
		{
			state = (State.READY == getTask().onPrepare()) ? State.READY : State.FAILED;
		}
		return state;
	}

	/**
	 * Builds the component if need be and launches it; the callbacks added for RUNNING then run.
	 * The component counts as running while its task starts, so updates the start asks for are
	 * taken.
	 * @return RUNNING when launched, else the state it stays in
	 */
	public State launch()
	{
		Task t = getTask();
		synchronized (this)
		{
			if (State.READY != build())
			{
				return state;
			}
			synchronized (lock)
			{
				// Written under lock as well as this monitor, because updates check the state
				// while holding only lock.
				state = State.RUNNING;
			}
			if (State.READY != t.onStart())
			{
				synchronized (lock)
				{
					// A failed start leaves FAILED, and build then keeps returning it, so the
					// component cannot be launched again.
					state = State.FAILED;
				}
				return state;
			}
		}
		// Callbacks run outside this monitor, so they may call halt or launch. Reached removes
		// them, so they run only on the first successful launch after being added.
		t.reached(State.RUNNING);
		return State.RUNNING;
	}

	/**
	 * Halts a running component; it can be launched again. The task's onStop runs outside this
	 * component's monitor, as a stop may wait for a thread that is delivering an update to it.
	 */
	public State halt()
	{
		synchronized (this)
		{
			if (State.RUNNING != state)
			{
				return state;
			}
			synchronized (lock)
			{
				state = State.READY;
			}
		}
		// State is read after onStop, so a launch in between can make the result RUNNING.
		getTask().onStop();
		return state;
	}

	public void destroy()
	{
		// Halted first, so the task stops while the parent, services and config store are still
		// set.
		halt();
		parent = null;
		services = null;
		configStore = null;
	}
}
