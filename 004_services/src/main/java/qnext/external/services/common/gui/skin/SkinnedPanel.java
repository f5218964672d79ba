package qnext.external.services.common.gui.skin;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import qnext.services.api.SkinAPI;

/**
 * A panel laid out by the skin frame of its skin binding inside the panel the host gives it. Its
 * settings (style, loading) and the states its subclass sets are sent to the skin as states.
 */
public abstract class SkinnedPanel extends SkinParent
{
	/** Skin binding of the panel, set by initSkin **/
	protected SkinBase skinDefinition;

	/** @return The skin binding naming the panel's frame and components **/
	protected abstract SkinBase createSkinBinding();

	/**
	 * Each call goes back to createSkinBinding; the binding is not kept here.
	 */
	protected SkinBase getContainer()
	{
		return createSkinBinding();
	}

	/** Takes the skin binding; subclasses then look up their components **/
	protected void initSkin()
	{
		// This runs from initResources, so the binding is taken before subclasses look up their
		// components.
		skinDefinition = container;
	}

	protected void initResources()
	{
		initSkin();
	}

	/** The skin API and host panel of this panel **/
	public SkinContext getSkinContext()
	{
		return this;
	}

	public SkinAPI getSkinOwner()
	{
		return getSkinApi();
	}

	/**
	 * Builds the skin frame and lays it out in the panel given by setPanel.
	 */
	public void initLayout()
	{
		JComponent host = getSkinPane();
		// The frame is built even when no host panel is set, but it is only added to a host that
		// exists.
		build();
		if (null != host) {
			host.setLayout(new BorderLayout());
			host.add(getSkinPanel(), BorderLayout.CENTER);
			host.revalidate();
		}
	}

	public Object findComponent(String key)
	{
		return findInstance(key);
	}

	/** @return true when the state changed **/
	protected boolean setState(String key, String value)
	{
		return updateState(key, value);
	}

	protected void applyState()
	{
		applyStates();
	}

	public void setStyle(int style)
	{
		setState("Style", String.valueOf(style));
	}

	public void setLoading(boolean loading)
	{
		// Only a real change of the loading state is applied at once. setStyle leaves applying to
		// the caller.
		if (setState("Loading", String.valueOf(loading))) {
			applyState();
		}
	}
}
