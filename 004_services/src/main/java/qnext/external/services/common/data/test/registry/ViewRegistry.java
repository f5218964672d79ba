package qnext.external.services.common.data.test.registry;

import java.util.Hashtable;
import java.util.Map;

import qnext.external.services.common.data.test.nodeview.NodeView;

/**
 * The debug views of the node classes, registered by the class they show.
 */
public class ViewRegistry
{
	private static final ViewRegistry instance = new ViewRegistry();

	private final Map views = new Hashtable();

	public static ViewRegistry getInstance()
	{
		return instance;
	}

	public void register(Class nodeClass, NodeView view)
	{
		// A later view for the same class replaces the earlier one. Hashtable rejects a null class
		// or view.
		views.put(nodeClass, view);
	}

	/**
	 * @return the view registered for the node class, or null
	 */
	public NodeView getView(Class nodeClass)
	{
		// Looked up by the exact class; no superclass is tried.
		return (NodeView) views.get(nodeClass);
	}
}
