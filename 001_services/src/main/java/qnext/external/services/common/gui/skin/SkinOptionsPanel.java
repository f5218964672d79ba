package qnext.external.services.common.gui.skin;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.SkinDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.services.api.SkinAPI;

/**
 * Options kept as string properties, shown in the skin frame named by the skin keys. The actions
 * of the frame's components are selections, handed to the selection handlers of the frame; each
 * option is shown on the frame's button of its key.
 */
public abstract class SkinOptionsPanel extends SkinContainer
{
	/**
	 * What the panel is shown with: its skin, its owner windows and the handlers of its
	 * selections.
	 */
	public class ProxyHandler implements ApplicationCallback
	{
		private JFrame ownerFrame;
		private JDialog ownerDialog;
		private final List handlers = new ArrayList();

		public void setSkinAPI(SkinAPI api)
		{
			// Sets the panel's own skin API, which buildDialog lays the panel out with.
			skinApi = api;
		}

		public void setOwnerFrame(JFrame ownerFrame)
		{
			this.ownerFrame = ownerFrame;
		}

		public void setOwnerDialog(JDialog ownerDialog)
		{
			this.ownerDialog = ownerDialog;
		}

		public void addJobCreationHandler(SkinSelectionHandler handler)
		{
			handlers.add(handler);
		}

		/**
		 * The words of the component's action are the selected items.
		 */
		public void parseAction(InstanceQuery component, String[] tokens, int tokenCount)
		{
			// Only the first tokenCount words count. A count larger than the array throws
			// IndexOutOfBoundsException.
			List items = Arrays.asList(tokens).subList(0, tokenCount);
			for (Iterator i = handlers.iterator(); i.hasNext();)
			{
				SkinSelectionHandler handler = (SkinSelectionHandler) i.next();
				// Handlers of another frame are skipped; the frame name is read from the skin keys
				// on every action.
				if (getDialogName().equals(handler.getFrameName()))
				{
					handler.handleSelection(component, items);
				}
			}
		}
	}

	/**
	 * Holds the controller of the panel, destroyed when the dialog closes.
	 */
	public static class ControllerHolder
	{
		private Destroyable controller;

		/**
		 * Synchronized, so a controller set from another thread is seen by the destroy that runs
		 * when the window closes.
		 */
		public synchronized void setController(Destroyable controller)
		{
			this.controller = controller;
		}

		public synchronized Destroyable getController()
		{
			return controller;
		}

		synchronized void destroy()
		{
			// The controller is destroyed once and cleared, so a second close does nothing.
			if (null != controller)
			{
				controller.destroy();
				controller = null;
			}
		}
	}

	/**
	 * Guarded by the panel's lock: getProperty and setProperty are synchronized, and updateView
	 * copies the map under it.
	 */
	private final Map properties = new HashMap();
	private final ProxyHandler proxyHandler = new ProxyHandler();
	private final ControllerHolder controllerHolder = new ControllerHolder();
	private SkinDialog skinDialog;

	/**
	 * @return the keys of the frame and its components
	 */
	protected abstract MenuItemSkin getSkinKeys();

	/**
	 * True when the panel is a dialog of its own, placed over its owner window.
	 */
	public boolean isDialog()
	{
		return false;
	}

	@Override
	public String getDialogName()
	{
		return getSkinKeys().getBaseName();
	}

	@Override
	protected ApplicationCallback getCallback()
	{
		return proxyHandler;
	}

	public Object findComponent(String key)
	{
		return findControl(key);
	}

	public synchronized String getProperty(String key)
	{
		return (String) properties.get(key);
	}

	/**
	 * @return true when the value changed
	 */
	public synchronized boolean setProperty(String key, String value)
	{
		Object old = properties.put(key, value);
		// Null to a value, or a changed value, gives true. A value to null also gives true, and
		// null over null gives false.
		return (null == old) ? null != value : false == old.equals(value);
	}

	public ProxyHandler getProxyHandler()
	{
		return proxyHandler;
	}

	public ControllerHolder getControllerHolder()
	{
		return controllerHolder;
	}

	/**
	 * Lays the panel out with the skin set on the proxy handler and builds the dialog of the
	 * class, whose constructor takes the DialogKernel of this panel.
	 */
	public Object buildDialog(Class dialogClass)
	{
		// The skin must be set with setSkinAPI before this call; initialize uses it right away.
		initialize(skinApi);
		// The dialog class must extend com.qnext.skin.SkinDialog. This cast is outside
		// createDialog's catch, so any other class throws ClassCastException here.
		skinDialog = (SkinDialog) createDialog(dialogClass);
		if (null == skinDialog)
		{
			return null;
		}
		if (isDialog())
		{
			// The owner dialog wins over the owner frame; with neither, Swing centres the dialog
			// on the screen.
			skinDialog.setLocationRelativeTo(null != proxyHandler.ownerDialog ? proxyHandler.ownerDialog : proxyHandler.ownerFrame);
		}
		skinDialog.addWindowListener(new WindowAdapter()
		{
			// windowClosed fires on dispose, not when the dialog is only hidden, so hiding keeps
			// the controller.
			public void windowClosed(WindowEvent e)
			{
				controllerHolder.destroy();
			}
		});
		return skinDialog;
	}

	public SkinDialog getSkinDialog()
	{
		return skinDialog;
	}

	/**
	 * Shows the options.
	 */
	public void activate()
	{
		updateView();
	}

	/**
	 * Shows each option on the frame's button of its key.
	 */
	public void updateView()
	{
		Map shown;
		synchronized (this)
		{
			// The properties are copied under the lock and performed outside it, so no skin action
			// runs while the lock is held.
			shown = new HashMap(properties);
		}
		for (Iterator i = shown.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry option = (Map.Entry) i.next();
			// Unlike SkinLayout.refresh, the key is not prefixed with the frame's base name.
			skinApi.getSkin().performStateAction(getSkinContentPane(), option.getKey() + "=" + option.getValue());
		}
	}
}
