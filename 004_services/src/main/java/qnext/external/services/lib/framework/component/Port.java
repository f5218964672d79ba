package qnext.external.services.lib.framework.component;

/**
 * An input of a component, through which the component is handed what arrives for it.
 */
public class Port
{
	/**
	 * The component this port hands what arrives for it to.
	 */
	protected final ComponentBase parent;

	public Port(ComponentBase parent)
	{
		this.parent = parent;
	}
}
