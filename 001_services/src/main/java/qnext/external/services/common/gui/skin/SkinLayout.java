package qnext.external.services.common.gui.skin;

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

	protected SkinLayout()
	{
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
}
