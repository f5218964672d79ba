package qnext.external.services.lib.framework.component;

/**
 * An object that a connector puts between a component and the root of a graph: it is told when
 * it has been connected, activated with its input and deactivated when disconnected.
 */
public interface Filter extends Activatable
{
	public void deactivate();

	/**
	 * Called once the filter is connected, before it is activated.
	 */
	public void onConnected();
}
