package qnext.external.services.lib.framework.component;

/**
 * How a component joins the graph of its session: bind names the getter of the component's input
 * and the setter of its output, attach connects them to the graph, unregister disconnects them.
 */
public interface ConfigStore
{
	/**
	 * Called before attach, which connects what bind named.
	 */
	public void bind(Object component, String getter, String setter);

	/**
	 * @return false when the graph has nothing to connect the component to
	 */
	public boolean attach(Object component);

	public boolean unregister(Object component);
}
