package qnext.external.services.sphoto.core.cell.skin;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

import com.qnext.skin.SkinWindow;

import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinIds;
import qnext.services.api.SkinAPI;

/**
 * Base of the photo skins: initialize loads the layout file named by getResourcePath and
 * getLayoutFile, lays out the frame of getSkinId in the given panel and lets the subclass look
 * its components up by id in loadComponents. Parameters are kept as states of the frame and
 * performed on it by refresh.
 */
public abstract class PhotoSkinBase implements SkinComponent
{
	private SkinAPI skinApi;
	private SkinWindow window;
	private final Map parameters = new LinkedHashMap();

	public abstract String getResourcePath();

	public abstract String getSkinId();

	public abstract String getLayoutFile();

	public abstract SkinIds getSkinIds();

	/**
	 * Loads the layout file when its frame is not known yet, shows the frame in the panel and
	 * looks up the components.
	 */
	public void initialize(SkinAPI api, JPanel panel)
	{
		skinApi = api;
		if (false == api.getUtility().frameExists(getSkinId()))
		{
			api.loadSkinExtension(this, getResourcePath() + '/' + getLayoutFile(), getResourcePath());
		}
		window = new SkinWindow(api.getSkin(), getSkinId(), null);
		panel.setLayout(new BorderLayout());
		panel.add(window, BorderLayout.CENTER);
		loadComponents();
		refresh();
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
		return null == window ? null : window.findComponent(id);
	}

	public SkinAPI getSkinContext()
	{
		return skinApi;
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
		if (null == window)
		{
			return;
		}
		for (Iterator i = parameters.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry)i.next();
			skinApi.getSkin().performStateAction(window, getSkinId() + '.' + e.getKey() + '=' + e.getValue());
		}
		window.resizeComponents();
	}
}
