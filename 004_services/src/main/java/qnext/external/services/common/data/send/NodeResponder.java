package qnext.external.services.common.data.send;

import qnext.external.services.lib.holder.ValueHolder;

/**
 * Source that answers one request node: it starts the answer when the node's properties are asked
 * for and sends the node's child list when that is asked for.
 */
public abstract class NodeResponder extends SendBase
{
	protected abstract void onBegin(ValueHolder holder);

	protected abstract void buildChildNodes(ValueHolder holder);

	/**
	 * A request for the node's properties is what starts the answer.
	 */
	protected void selectProperty(ValueHolder value)
	{
		onBegin(value);
	}

	/**
	 * The child list is built only when it is asked for, not when the answer begins.
	 */
	protected void selectList(ValueHolder value)
	{
		buildChildNodes(value);
	}
}
