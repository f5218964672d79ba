package qnext.external.services.common.gui;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Action bound to a key of a skinned component: the action key names it in the component's action
 * map, the key stroke in its input map.
 */
public abstract class SkinAction extends AbstractAction
{
	private final String actionKey;

	private final int keyCode;

	public SkinAction(String actionKey, int keyCode)
	{
		// The action key is also the action's name, so menus and buttons built from the action
		// show it.
		super(actionKey);
		this.actionKey = actionKey;
		this.keyCode = keyCode;
	}

	public String getActionKey()
	{
		return actionKey;
	}

	/** The key, pressed with no modifier **/
	public KeyStroke getKeyStroke()
	{
		// With no modifier the stroke matches only the bare key; the key held with Shift or Ctrl
		// does not trigger it.
		return KeyStroke.getKeyStroke(keyCode, 0);
	}
}
