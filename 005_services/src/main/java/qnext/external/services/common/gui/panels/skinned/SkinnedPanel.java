package qnext.external.services.common.gui.panels.skinned;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

import qnext.external.services.common.gui.skin.ConfiguratorSkin;
import qnext.external.services.common.gui.skin.SkinActionHandler;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinWindowContext;
import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.services.api.SkinAPI;

/**
 * A view laid out by the frame of a configurator skin (getConfiguratorSkin) in the panel given to initLayout;
 * its components are then found by their keys, and their actions go to the action handlers of its
 * controller.
 */
public abstract class SkinnedPanel implements SkinContext {

	/** The names of the skin's frame and components: the skin of getConfiguratorSkin. */
	protected ConfiguratorSkin componentIds;

	/** The skin API the tables' cell selection takes its look from. */
	protected SkinAPI selectionContext;

	private final SkinWindowContext skinContext = new SkinWindowContext();

	private final GuiController guiController = new GuiController();

	private final KeyHandler keyHandler = new KeyHandler();

	private SkinWindow skinWindow;

	/** The configurator skin of this view. */
	protected abstract ConfiguratorSkin getConfiguratorSkin();

	/**
	 * Lays the frame of the skin out in the panel and looks the components up; the skin file is
	 * loaded by then (the configurator loads it). In a skin window the components belong to the
	 * window's content pane, where the view's menus and buttons look them up.
	 */
	public void initLayout(JComponent panel) {
		componentIds = getConfiguratorSkin();
		// The skin API comes from the controller, so setSkin must be called before this.
		selectionContext = guiController.getSkinApi();
		skinContext.setSkinAPI(selectionContext);
		skinContext.setContentPane(panel);
		// Inside a skin frame the template is added as a child at absolute positions, hence the
		// null layout; outside one a new skin window fills the panel.
		SkinFrame frame = SkinWindow.getSkinFrame(panel);
		if (null != frame) {
			skinWindow = frame.getSkinContentPane();
			panel.setLayout(null);
			selectionContext.getUtility().addChildTemplate(frame, guiController, componentIds.getFrameName(), panel, 0);
		} else {
			skinWindow = new SkinWindow(selectionContext.getSkin(), componentIds.getFrameName(), guiController);
			panel.setLayout(new BorderLayout());
			panel.add(skinWindow, BorderLayout.CENTER);
		}
		// Runs only after the skin window exists, so the components can be found.
		initComponents();
	}

	/** Looks the components of the view up; runs once the frame is laid out. */
	protected void initComponents() {
	}

	/** The component of the key, made by the skin on first use; null before the layout. */
	protected InstanceQuery queryComponent(String id) {
		return (null == skinWindow) ? null : skinWindow.findComponent(id);
	}

	public JComponent getSkinPane() {
		return skinWindow;
	}

	public void setSkinPane(JComponent skinPane) {
		skinWindow = (SkinWindow) skinPane;
	}

	public SkinAPI getSkin() {
		return guiController.getSkinApi();
	}

	public void setSkin(SkinAPI skin) {
		guiController.setSkinApi(skin);
	}

	public ConfiguratorSkin getComponentIds() {
		return componentIds;
	}

	public SkinWindowContext getSkinContext() {
		return skinContext;
	}

	public GuiController getGuiController() {
		return guiController;
	}

	/** The skin key whose actions the view's action handlers take: the frame's name. */
	public String getActionContext() {
		// Asks getConfiguratorSkin again instead of reading componentIds, so this works before
		// initLayout too.
		return getConfiguratorSkin().getFrameName();
	}

	/** The skin frame the view is shown in, or null while it is not shown. */
	public SkinFrame getSkinInstance() {
		return SkinWindow.getSkinFrame(skinWindow);
	}

	/** The icon a sorted column's header shows beside its name. */
	public Icon getHeaderIcon() {
		return UIManager.getIcon("Table.ascendingSortIcon");
	}

	public KeyHandler getKeyHandler() {
		return keyHandler;
	}

	/** Takes the view out of its panel. */
	public void dispose() {
		JComponent panel = skinContext.getContentPane();
		if (null != panel) {
			panel.removeAll();
		}
		// After this, actions reach no handler; the controller and its skin API stay.
		guiController.handlers.clear();
		skinWindow = null;
	}

	/**
	 * The skin API of the view, its texts and the handlers its components' actions go to.
	 */
	public static class GuiController implements ApplicationCallback {

		private SkinAPI skinApi;

		private final List handlers = new ArrayList();

		public SkinAPI getSkinApi() {
			return skinApi;
		}

		public void setSkinApi(SkinAPI skinApi) {
			this.skinApi = skinApi;
		}

		public void addActionHandler(SkinActionHandler handler) {
			handlers.add(handler);
		}

		/** The skin's text of the key. */
		public String getText(Integer key) {
			return SkinKeys.getString(skinApi, key);
		}

		public void parseAction(InstanceQuery component, String[] tokens, int tokenCount) {
			// Iterates over a copy, so a handler may add handlers during dispatch without a
			// ConcurrentModificationException; the added ones only see later actions.
			Collection all = new ArrayList(handlers);
			for (Iterator it = all.iterator(); it.hasNext();) {
				((SkinActionHandler) it.next()).parseAction(component, tokens, tokenCount);
			}
		}
	}

	/**
	 * Hands the keys typed in the view to the key listeners of its panel.
	 */
	public class KeyHandler {

		public void handleKeyPressed(KeyEvent e) {
			JComponent pane = skinContext.getContentPane();
			// Without a content pane the key goes to no one.
			java.awt.event.KeyListener[] listeners = (null == pane) ? new java.awt.event.KeyListener[0] : pane.getKeyListeners();
			// Stops at the first listener that consumes the event.
			for (int i = 0; i < listeners.length && false == e.isConsumed(); i++) {
				listeners[i].keyPressed(e);
			}
		}
	}
}
