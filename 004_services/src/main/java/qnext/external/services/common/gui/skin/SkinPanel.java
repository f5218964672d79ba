package qnext.external.services.common.gui.skin;

import com.qnext.skin.Skin;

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
		return createSkin();
	}

	/** Loads the panel's skin description file, when the skin does not have its frame yet **/
	protected void initComponents()
	{
		Skin skin = getSkinApi().getSkin();
		if (false == skin.getUtility().frameExists(container.getBaseKey())) {
			String basePath = container.getSkinProvider().getBasePath();
			skin.loadSkinExtension(this, basePath + '/' + getSkinFileName(), basePath);
		}
		super.initComponents();
	}

	protected void initResources()
	{
		bindComponents();
	}

	/** Looks up the panel's components **/
	protected void bindComponents()
	{
	}

	public String getSkinName()
	{
		return container.getBaseKey();
	}

	/** Name of the panel's skin description file **/
	public String getSkinFileName()
	{
		return container.getKeyPrefix() + "xml";
	}

	/**
	 * @return true when the property changed; it is then sent to the skin
	 */
	protected boolean setSkinProperty(String key, String value)
	{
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
