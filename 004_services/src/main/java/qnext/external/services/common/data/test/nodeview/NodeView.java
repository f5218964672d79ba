package qnext.external.services.common.data.test.nodeview;

import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

/**
 * A debug view of a node: shows what it knows of the node in the panel given.
 */
public interface NodeView
{
	/**
	 * skinApi may be null; the node viewer passes null.
	 */
	public void view(SkinAPI skinApi, Object node, JPanel renderView);
}
