package qnext.external.services.sphoto.core.cell.skin;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.external.services.common.gui.skin.SkinIds;
import qnext.services.api.SkinAPI;

/**
 * Base of the photo skins: initialize loads the layout file named by getResourcePath and
 * getLayoutFile, lays out the frame of getSkinId and lets the subclass look its components up by
 * id in loadComponents. Parameters are kept as states of the frame and performed on it by
 * refresh.
 */
public abstract class PhotoSkinBase extends SkinContainer implements SkinComponent
{
	private final Map parameters = new LinkedHashMap();

	public abstract String getResourcePath();

	public abstract String getSkinId();

	public abstract String getLayoutFile();

	public abstract SkinIds getSkinIds();

	public String getBasePackage()
	{
		return getResourcePath();
	}

	public String getDialogName()
	{
		return getSkinId();
	}

	public String getPropertiesFile()
	{
		return getLayoutFile();
	}

	protected void bindControls()
	{
		loadComponents();
	}

	/**
	 * Looks up the components the skin uses; runs once the frame is laid out.
	 */
	protected void loadComponents()
	{
	}

	/**
	 * @return the component of the id, made by the skin on first use; null before initialize
	 */
	public Object findComponent(String id)
	{
		return findControl(id);
	}

	public SkinAPI getSkinContext()
	{
		return getSkinApi();
	}

	/**
	 * Keeps the value of a parameter of the frame.
	 * 
	 * @return true when the value changed, so the skin needs a refresh
	 */
	public boolean setParameter(String name, String value)
	{
		Object old = parameters.put(name, value);
		return false == value.equals(old);
	}

	/**
	 * Performs each parameter on the frame as "skinId.name=value" and lays the frame out again.
	 */
	public void refresh()
	{
		if (null == getSkinContentPane())
		{
			return;
		}
		for (Iterator i = parameters.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry)i.next();
			getSkinApi().getSkin().performStateAction(getSkinContentPane(),
				getSkinId() + '.' + e.getKey() + '=' + e.getValue());
		}
		getSkinContentPane().resizeComponents();
	}
}
