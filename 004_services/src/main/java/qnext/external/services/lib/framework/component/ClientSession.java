package qnext.external.services.lib.framework.component;

/**
 * A graph of components joined to a network: its registry holds the services its components look
 * up (and goes on in the registry of its own parent graph). It is built (READY) and launched
 * (RUNNING) like any component; its task makes the components and sets them going.
 */
public class ClientSession extends ComponentBase
{
	private final ServiceRegistry registry = new ServiceRegistry();

	private Object network;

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

	@Override
	public void setParent(ClientSession parent)
	{
		super.setParent(parent);
		// The registry follows the parent, so a look-up that misses here goes on in the parent
		// session's registry. A null parent ends that chain.
		registry.setParent((null == parent) ? null : parent.getRegistry());
	}

	@Override
	public void destroy()
	{
		super.destroy();
		// Cleared after super.destroy, which halts the task first, so the task can still reach the
		// network while it stops.
		network = null;
	}
}
