package qnext.external.services.sphoto.client.gui.skin;

import java.util.Collection;

import com.qnext.skin.InstanceQuery;

/**
 * Names a skinned view and takes the action commands of its controls on to a handler; subclasses
 * tell the name and the commands they act on.
 */
public abstract class NameProviderBase
{
	/**
	 * What the commands act on; none until it is set.
	 */
	protected Object handler;

	/**
	 * The name of the view; none unless a subclass knows it.
	 */
	protected String resolveName()
	{
		return null;
	}

	/**
	 * The skin id of the view's root; none unless a subclass knows it.
	 */
	protected String getRootId()
	{
		return null;
	}

	/**
	 * Takes the action commands of a control; the base acts on none.
	 */
	protected void handleActions(InstanceQuery query, Collection actionCommands)
	{
	}
}
