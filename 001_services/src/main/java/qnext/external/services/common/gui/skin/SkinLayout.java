package qnext.external.services.common.gui.skin;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;

import qnext.services.api.SkinAPI;

/**
 * Layout of a skinned dialog: the frame named by its skin definition, whose components the
 * subclass looks up by key in initComponents.
 */
public abstract class SkinLayout extends SkinContainer
{
	/**
	 * Keys of the frame and its components.
	 */
	protected final MenuItemSkin skin;

	/**
	 * Mode the components are looked up in.
	 */
	private int mode;

	/**
	 * States of the frame, performed on it by refresh.
	 */
	private final Map properties = new LinkedHashMap();

	protected SkinLayout()
	{
		// Runs before the subclass's fields are set, so getSkinDefinition must not rely on them.
		skin = getSkinDefinition();
	}

	/**
	 * @return the keys of the frame and its components
	 */
	protected abstract MenuItemSkin getSkinDefinition();

	/**
	 * The frame of the dialog: the base name of the skin definition.
	 */
	public String getDialogName()
	{
		return skin.getBaseName();
	}

	public Object findComponent(String key)
	{
		return findControl(key);
	}

	public SkinAPI getContext()
	{
		return getSkinApi();
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * The icon of the dialog's window; none unless the subclass has one.
	 */
	public Icon getIcon()
	{
		return null;
	}

	/**
	 * Keeps a state of the frame.
	 * 
	 * @return true when the value changed, so the frame needs a refresh
	 */
	public boolean setProperty(String key, String value)
	{
		Object old = properties.put(key, value);
		// Null to a value, or a changed value, gives true. A value to null also gives true, and
		// null over null gives false.
		return (null == old) ? null != value : false == old.equals(value);
	}

	/**
	 * Performs each state on the frame as "base name.key=value" and lays the frame out again.
	 */
	public void refresh()
	{
		// With no window yet, or after destroy, nothing is performed; the states stay kept for the
		// next refresh.
		if(null == getSkinContentPane())
		{
			return;
		}
		// LinkedHashMap keeps the order of first insertion, so a key set again keeps its first
		// place.
		for(Iterator i = properties.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry)i.next();
			// With base name "B", key "k" and value "v", the action is "B.k=v".
			getSkinApi().getSkin().performStateAction(getSkinContentPane(),
				skin.getBaseName() + '.' + e.getKey() + '=' + e.getValue());
		}
		getSkinContentPane().resizeComponents();
	}
}
