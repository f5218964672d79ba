package qnext.external.services.sphoto.client.gui.skin;

import java.util.Arrays;
import java.util.Collection;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.InstanceQuery;

/**
 * Names a skinned view and takes the action commands of its controls on to a handler; subclasses
 * tell the name and the commands they act on.
 */
public abstract class NameProviderBase implements ApplicationCallback
{
	/**
	 * What the commands act on; none until it is set.
	 */
	protected Object handler;

	/**
	 * Null is allowed and leaves the commands with no handler.
	 */
	public void setHandler(Object handler)
	{
		this.handler = handler;
	}

	/**
	 * The skin's action of a control: its words are the commands.
	 */
	public void parseAction(InstanceQuery query, String[] tokens, int tokenCount)
	{
		// Only the first tokenCount words are commands, since the array may be longer. The sublist
		// is a view on the array, not a copy.
		handleActions(query, Arrays.asList(tokens).subList(0, tokenCount));
	}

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
