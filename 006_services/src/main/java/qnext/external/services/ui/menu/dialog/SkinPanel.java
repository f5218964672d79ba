package qnext.external.services.ui.menu.dialog;

import com.qnext.skin.InstanceQuery;
import com.qnext.skin.SkinWindow;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.external.services.ui.dialog.FrameHolder;
import qnext.external.services.ui.dialog.MenuItemBase;
import qnext.external.services.ui.dialog.PanelHandler;
import qnext.external.services.ui.dialog.SkinContext;
import qnext.services.api.SkinAPI;

/**
 * Panel laid out by a skin frame. Its components are looked up by key; its state properties
 * drive its buttons: "XButtonEnabled" and "XButtonSelected" set the button of the key
 * prefix + "Button.X".
 */
public abstract class SkinPanel extends FrameHolder {

	private static final String ENABLED = "ButtonEnabled";
	private static final String SELECTED = "ButtonSelected";

	private static int loaderCounter = 0;

	/** Keys of the panel, set by init(). */
	protected MenuItemBase keys;

	/** The panel that owns the skin view: this one. */
	protected final SkinPanel owner = this;

	private final Map<String, String> properties = new HashMap<String, String>();
	private final int loaderId;
	private boolean initialized = false;
	private int mode;

	protected SkinPanel() {
		// Synchronized on the class so panels built on different threads get distinct ids,
		// starting at 1.
		synchronized (SkinPanel.class) {
			this.loaderId = ++loaderCounter;
		}
	}

	/**
	 * A panel showing other views in the given host panel.
	 */
	public static SkinPanel create(final JPanel host, SkinAPI api, SkinAPI skin) {
		// The frame id is null and no skin file is read; the host panel becomes the content.
		SkinPanel layout = new SkinPanel() {
			public MenuItemBase getKeys() {
				return null;
			}
			@Override
			protected String getFrameId() {
				return null;
			}
			@Override
			protected void loadSkin(SkinAPI api) {
			}
		};
		layout.getViewer().attach(skin);
		layout.getViewer().attach(host);
		return layout;
	}

	/** Keys of the panel's components. */
	public abstract MenuItemBase getKeys();

	/**
	 * Looks up the components; runs once, when the panel is first shown.
	 */
	protected void init() {
		this.keys = getKeys();
	}

	/** The panel the view is shown in. */
	public JComponent getContent() {
		return getViewer().getContent();
	}

	@Override
	public void show() {
		// The view is built before init, so init can look up components.
		super.show();
		if (false == this.initialized) {
			// Set before init so a show called from init does not run it twice.
			this.initialized = true;
			init();
		}
	}

	@Override
	protected String getFrameId() {
		return getKeyPrefix();
	}

	/**
	 * Reads the skin file named after the frame, in the folder of the panel's package.
	 */
	@Override
	protected void loadSkin(SkinAPI api) {
		if (false == api.getSkin().frameExists(getFrameId())) {
			// E.g. package a.b and frame id Chat read a/b/Chat.xml from the class path.
			api.loadSkinExtension(this, getClass().getPackage().getName().replace('.', '/') + '/'
				+ getFrameId() + ".xml", null);
		}
	}

	public InstanceQuery getComponent(String key) {
		return getDisplay().findComponent(key);
	}

	public String getProperty(String name) {
		return this.properties.get(name);
	}

	/**
	 * Sets the state property; true when its value changed.
	 */
	public boolean updateProperty(String name, String value) {
		String old = this.properties.put(name, value);
		// True from absent to a value and for any new value; setting null over absent or null is
		// false.
		return null == old ? null != value : false == old.equals(value);
	}

	/**
	 * Applies the state properties to the buttons and lays the view out again.
	 */
	public void refreshSkin() {
		SkinWindow display = getDisplay();
		for (Map.Entry<String, String> entry : this.properties.entrySet()) {
			String name = entry.getKey();
			// Any value but "true", ignoring case, counts as false.
			boolean on = Boolean.valueOf(entry.getValue()).booleanValue();
			if (name.endsWith(ENABLED)) {
				// E.g. "SaveButtonEnabled" enables the component of key prefix + ".Button.Save".
				findButton(display, name.substring(0, name.length() - ENABLED.length())).setEnabled(on);
			} else if (name.endsWith(SELECTED)) {
				findButton(display, name.substring(0, name.length() - SELECTED.length())).setSelected(on);
			}
		}
		// Laid out again after all button states are applied.
		display.resizeComponents();
	}

	private AbstractButton findButton(SkinWindow display, String name) {
		// The component of the key must be an AbstractButton, or the cast throws.
		Component button = display.findComponent(getKeyPrefix() + ".Button." + name).getBaseComponent();
		return (AbstractButton) button;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Prefix of the panel's keys and id of its skin frame. */
	public String getKeyPrefix() {
		return getKeys().getKey();
	}

	public int getLoaderId() {
		return this.loaderId;
	}

	public SkinAPI getContext() {
		return getViewer().getSkinAPI();
	}

	/** Context of the views held in this panel (the history table). */
	public SkinContext getHistoryContainer() {
		return getViewer();
	}

	/** Listener of the panel's controller, or null. */
	public PanelHandler getScreenListener() {
		QueryHandler controller = getViewer().getController();
		return null == controller ? null : controller.listener;
	}
}
