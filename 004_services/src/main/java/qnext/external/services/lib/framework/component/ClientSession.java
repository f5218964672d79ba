package qnext.external.services.lib.framework.component;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.service.component.ComponentProvider;

/**
 * A graph of components joined to a network: built once its services are registered, then
 * started. Subclasses make the components in onBuild and set them going in onStart.
 */
public abstract class ClientSession implements ComponentProvider, Destroyable
{
	private final ServiceRegistry registry = new ServiceRegistry();

	private Object network;

	private GraphState state;

	/**
	 * Makes the components of the graph.
	 * @return false when the graph cannot be built
	 */
	protected abstract boolean onBuild();

	/**
	 * Sets the components going.
	 * @return false when the graph cannot start
	 */
	protected abstract boolean onStart();

	public void setNetwork(Object network)
	{
		this.network = network;
	}

	public Object getNetwork()
	{
		return network;
	}

	public ServiceRegistry getRegistry()
	{
		return registry;
	}

	public synchronized GraphState build()
	{
		state = onBuild() ? GraphState.BUILT : GraphState.FAILED;
		return state;
	}

	/**
	 * Starts a built graph.
	 */
	public synchronized GraphState start()
	{
		if (GraphState.BUILT == state)
		{
			state = onStart() ? GraphState.STARTED : GraphState.FAILED;
		}
		return state;
	}

	public synchronized void destroy()
	{
		state = null;
		network = null;
	}
}
