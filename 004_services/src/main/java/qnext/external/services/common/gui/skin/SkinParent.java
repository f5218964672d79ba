package qnext.external.services.common.gui.skin;

import com.qnext.skin.InstanceQuery;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

import qnext.external.services.develop.logging.Debug;
import qnext.services.api.SkinAPI;

/**
 * A panel laid out by the skin frame of its container's base key. Its components are looked up by
 * key; its states are sent to the skin as "base key + state = value" actions; the actions of its
 * components go to the handlers added to it.
 */
public abstract class SkinParent implements SkinContext
{
	/** Skin descriptor naming the frame and its components **/
	protected final SkinBase container;

	private SkinAPI skinApi;

	private SkinWindow skinPanel;

	private javax.swing.JComponent skinPane;

	/** States by name, in the order they were first set **/
	private final Map states = new LinkedHashMap();

	private final List handlers = new ArrayList();

	protected SkinParent()
	{
		// Runs before subclass fields are set. The default getContainer returns container, still
		// null here, so a subclass supplies the descriptor by overriding getContainer or
		// getSkinBase.
		container = getContainer();
	}

	/**
	 * @return Skin descriptor of this panel; by default the one of getSkinBase
	 */
	protected SkinBase getContainer()
	{
		return getSkinBase();
	}

	protected SkinBase getSkinBase()
	{
		return container;
	}

	/** The view that takes the skin API and the handlers: this panel **/
	public SkinParent getSkinView()
	{
		return this;
	}

	public void setSkinApi(SkinAPI skinApi)
	{
		this.skinApi = skinApi;
		setSkin(skinApi);
	}

	public SkinAPI getSkinApi()
	{
		return skinApi;
	}

	public SkinAPI getSkin()
	{
		return skinApi;
	}

	public void setSkin(SkinAPI skin)
	{
		skinApi = skin;
	}

	public javax.swing.JComponent getSkinPane()
	{
		return skinPane;
	}

	public void setSkinPane(javax.swing.JComponent skinPane)
	{
		this.skinPane = skinPane;
	}

	/** Adds a handler of the actions of this panel's components **/
	public void addHandler(SkinActionHandler handler)
	{
		handlers.add(handler);
	}

	/**
	 * Builds the skin panel once.
	 */
	public void build()
	{
		// Order matters: components need the window, and states are sent to the components. The
		// window is set in initComponents, so a second call does nothing.
		if (null == skinPanel) {
			initComponents();
			initResources();
			applyStates();
		}
	}

	public boolean isBuilt()
	{
		return null != skinPanel;
	}

	/** Key of the panel's skin frame **/
	public String getSkinName()
	{
		return container.getBaseKey();
	}

	/** Name of the panel's skin description file **/
	public String getSkinFileName()
	{
		// Example: key prefix "Chat." gives "Chat.xml".
		return container.getKeyPrefix() + "xml";
	}

	/**
	 * Loads the skin file of the panel's frame, "base path/skin file name" of its provider,
	 * when the skin does not have the frame yet.
	 */
	private void loadSkin()
	{
		Skin skin = skinApi.getSkin();
		// The file is loaded only while the skin lacks the frame, so a second panel of the same
		// frame does not load it again.
		if (false == skin.getUtility().frameExists(getSkinName())) {
			String basePath = container.getSkinProvider().getBasePath();
			// A missing file is only logged, and the panel is still made.
			if (null == skin.loadSkinExtension(this, basePath + '/' + getSkinFileName(), basePath)) {
				Debug.printMessage("No skin file for " + getSkinName(), Debug.ErrorLevel.INFO, false);
			}
		}
	}

	/** Creates the skin panel of the container's frame; its actions go to the handlers **/
	protected void initComponents()
	{
		loadSkin();
		skinPanel = new SkinWindow(skinApi.getSkin(), getSkinName(), new com.qnext.skin.ApplicationCallback() {
			public void parseAction(InstanceQuery component, String[] tokens, int tokenCount)
			{
				// A copy, so a handler may add handlers while an action is passed on.
				Object[] all = handlers.toArray();
				for (int i = 0; i < all.length; i++) {
					((SkinActionHandler) all[i]).parseAction(component, tokens, tokenCount);
				}
			}
		});
		setSkinPane(skinPanel);
	}

	/** Reads what the panel needs from its components **/
	protected void initResources()
	{
	}

	public SkinWindow getSkinPanel()
	{
		return skinPanel;
	}

	/** The window the panel is shown in, null while it is not shown **/
	public SkinFrame getSkinElement()
	{
		return (null == skinPanel) ? null : SkinWindow.getSkinFrame(skinPanel);
	}

	/** Icon of a table header sorted up, the skin's image "key prefix + Image.SortAscending" **/
	public ImageIcon getAscendingIcon()
	{
		return Skin.findImage(container.getKeyPrefix() + "Image.SortAscending");
	}

	/** Icon of a table header sorted down **/
	public ImageIcon getDescendingIcon()
	{
		return Skin.findImage(container.getKeyPrefix() + "Image.SortDescending");
	}

	/** Where the panel's dialog gets its skin, owner and action handler **/
	private SkinLoader skinLoader;

	public SkinLoader getSkinLoader()
	{
		// Made on first use and kept, so the panel's dialogs share one loader and its handler.
		if (null == skinLoader) {
			skinLoader = new SkinLoader();
		}
		return skinLoader;
	}

	/** The handler of the actions of the panel's dialog **/
	public SkinActionHandler getSettingsHandler()
	{
		return getSkinLoader().handler;
	}

	/** Whether the panel's dialog blocks its owner **/
	public boolean isModal()
	{
		return false;
	}

	/**
	 * Shows this panel in a new dialog of the class: the dialog lays out the frame of the panel's
	 * skin descriptor, and its actions go to the loader's handler.
	 * 
	 * @param dialogClass Class of the dialog, with a constructor (SkinWindowContext, boolean modal) or
	 *        (SkinWindowContext)
	 * @return The dialog; the caller initializes it
	 */
	public SkinDialogBase createDialog(Class dialogClass)
	{
		SkinLoader loader = getSkinLoader();
		// The dialog reads its frame name and content panel from the loader's context object.
		loader.setContextObject(this);
		// The panel takes the loader's skin API, so it must be set on the loader before this call.
		skinApi = loader.getSkinAPI();
		loadSkin();
		SkinDialogBase dialog;
		try {
			// The (context, modal) constructor is tried first; only its absence leads to
			// (context).
			try {
				dialog = (SkinDialogBase) dialogClass.getConstructor(SkinWindowContext.class, boolean.class)
					.newInstance(loader, Boolean.valueOf(isModal()));
			} catch (NoSuchMethodException e) {
				dialog = (SkinDialogBase) dialogClass.getConstructor(SkinWindowContext.class).newInstance(loader);
			}
		} catch (Exception e) {
			// Any failure, including an exception thrown by the constructor, is wrapped as an
			// IllegalStateException.
			throw new IllegalStateException("Cannot create dialog " + dialogClass.getName(), e);
		}
		// The dialog's pane becomes the panel's window, so build() will not make another one
		// afterwards.
		skinPanel = dialog.getSkinContentPane();
		setSkinPane(skinPanel);
		initResources();
		applyStates();
		return dialog;
	}

	/** The application frame the panel's dialogs belong to **/
	public HostContext getHostContext()
	{
		return new HostContext();
	}

	/** Passes keys typed in the panel's components on to the panel **/
	public KeyDispatcher getKeyDispatcher()
	{
		return new KeyDispatcher();
	}

	/** The component of the key in this panel, created on first use **/
	protected InstanceQuery findInstance(String key)
	{
		// The panel must be built or shown in a dialog, since this looks up the component in its
		// window.
		return skinPanel.findComponent(key);
	}

	/** Sets a state without marking it changed **/
	protected void initState(String key, String value)
	{
		// Stored without sending; it reaches the skin with the next applyStates.
		states.put(key, value);
	}

	/**
	 * @return true when the state changed
	 */
	protected boolean updateState(String key, String value)
	{
		Object old = states.put(key, value);
		// The new value is stored even when it is unchanged. Example: null to null or "a" to "a"
		// is no change.
		return (null == old) ? (null != value) : (false == old.equals(value));
	}

	/** The value of a state, null when it was never set **/
	public String getProperty(String key)
	{
		return (String) states.get(key);
	}

	/** Sends every state to the skin and lays the panel out again **/
	protected void applyStates()
	{
		// Before the window exists nothing is sent; build sends the stored states later.
		if (null == skinPanel) {
			return;
		}
		Skin skin = skinApi.getSkin();
		for (Iterator it = states.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			try {
				// Example: base key "Chat.", state "Status" and value "On" give "Chat.Status=On";
				// a null value is written as "null".
				skin.performStateAction(skinPanel, container.getBaseKey() + e.getKey() + "=" + e.getValue());
			} catch (Exception ex) {
				// A failing state is logged and the remaining states are still sent.
				Debug.logException(ex, Debug.ErrorLevel.WARNING);
			}
		}
		refresh();
	}

	public void refresh()
	{
		if (null != skinPanel) {
			skinPanel.resizeComponents();
		}
	}

	/** Releases the skin panel **/
	public void destroy()
	{
		if (null != skinPanel) {
			skinPanel.removeAll();
			// With the window cleared, build makes a new one when called again.
			skinPanel = null;
		}
	}

	/**
	 * Skin, owner and action handler of the panel's dialog.
	 */
	public class SkinLoader extends SkinWindowContext
	{
		private SkinActionHandler handler;

		public void setSkinApi(SkinAPI api)
		{
			setSkinAPI(api);
		}

		/** The handler takes the actions of the dialog's components **/
		public void setPropertiesHandler(SkinActionHandler handler)
		{
			this.handler = handler;
		}

		public SkinActionHandler getPropertiesHandler()
		{
			return handler;
		}

		/** Owner of the dialog: the owner dialog's frame, else the frame **/
		public JFrame getOwnerFrame()
		{
			JDialog dialog = getDialog();
			// A dialog owned by a frame hands that frame to the new dialog as its owner.
			if (null != dialog && dialog.getOwner() instanceof JFrame) {
				return (JFrame) dialog.getOwner();
			}
			return getFrame();
		}
	}

	/**
	 * The application frame of the panel.
	 */
	public class HostContext
	{
		public JFrame getOwnerWindow()
		{
			SkinFrame frame = getSkinElement();
			return (null == frame) ? null : frame.getFrame();
		}
	}

	/**
	 * Gives a key event to the skin panel, as if it was typed there.
	 */
	public class KeyDispatcher
	{
		public void dispatchKey(KeyEvent event)
		{
			if (null != skinPanel) {
				// A copy with the skin panel as its source, so the panel gets it as its own event;
				// the original is left as it was.
				skinPanel.dispatchEvent(new KeyEvent(skinPanel, event.getID(), event.getWhen(),
					event.getModifiersEx(), event.getKeyCode(), event.getKeyChar(), event.getKeyLocation()));
			}
		}
	}
}
