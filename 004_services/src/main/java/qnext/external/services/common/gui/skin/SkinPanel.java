package qnext.external.services.common.gui.skin;

/**
 * A skin panel laid out from the skin description file of its own name. It looks up its
 * components once its skin frame is made, sends its properties to the skin as states, and keeps
 * the controller that carries out the actions of its components.
 */
public abstract class SkinPanel extends SkinParent
{
	private Object controller;

	/** @return The skin descriptor of the panel **/
	protected abstract SkinBase createSkin();

	protected SkinBase getContainer()
	{
		// Called from the SkinParent constructor before this class's fields are set, so createSkin
		// must not rely on them.
		return createSkin();
	}

	protected void initResources()
	{
		// Runs after the skin window exists, so components can be looked up.
		bindComponents();
	}

	/** Looks up the panel's components **/
	protected void bindComponents()
	{
	}

	/**
	 * @return true when the property changed; it is then sent to the skin
	 */
	protected boolean setSkinProperty(String key, String value)
	{
		// Only a changed value sends the states, and then all of them are sent again.
		if (updateState(key, value)) {
			applyStates();
			return true;
		}
		return false;
	}

	public Object getController()
	{
		return controller;
	}

	public void setController(Object controller)
	{
		this.controller = controller;
	}
}
