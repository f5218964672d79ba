/*
 * Shared base for share views, wiring the main component to the controller. Files dropped on the
 * component, its viewport or the nearest enclosing JPanel go to controller.addFiles. Delete and F5
 * are bound to removeSelected and refreshItems. A mouse listener opens a ShareMenu, created on the
 * first popup trigger, with its items enabled from the permissions of the selected items.
 * setVisibility shows either the main component with its scroll pane or the alternate placeholder,
 * never both. Subclasses supply getSelectionCount and the selection methods of SelectableView.
 */
package qnext.external.services.file.configurator.share.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.TransferHandler;

import qnext.external.services.common.gui.KeyAction;
import qnext.external.services.common.gui.dnd.FileDropCallback;
import qnext.external.services.common.gui.dnd.FileTransferHandler;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.configurator.share.ShareMenu;
import qnext.services.api.SkinAPI;

/**
 * Base class for shared item list views.
 */
abstract class ZoneViewBase implements SelectableView {
	protected static final boolean debugEnabled = Config.DEBUG;
	protected static final int FILTER_MODE = 2;

	protected final ZoneController controller;
	protected final ResourceProvider resources;
	protected final ItemListModel model;
	protected final JComponent component;
	protected final JComponent alternateComponent;

	private final SkinAPI skin;
	private final TransferHandler transferHandler;
	private final PopupMouseListener mouseListener;
	/**
	 * Stays null until the first popup trigger, and is created only when a SkinAPI was supplied.
	 */
	private ShareMenu popupMenu;

	protected ZoneViewBase(final SkinAPI skinAPI, final JComponent componentMain, final JComponent componentAlt,
			final ResourceProvider providerResource, final ZoneController controller, final ItemListModel itemModel) {
		if (null == componentMain) {
			throw new NullPointerException("componentMain");
		} else
		if (null == providerResource) {
			throw new NullPointerException("providerResource");
		} else
		if (null == providerResource) {
			throw new NullPointerException("controller");
		} else
		if (null == providerResource) {
			throw new NullPointerException("model");
		}
		this.skin = skinAPI;
		this.component = componentMain;
		this.alternateComponent = componentAlt;
		this.resources = providerResource;
		this.controller = controller;
		this.model = itemModel;

		// Drops are forwarded to the controller through FileDropListener, which accepts every
		// drop.
		this.transferHandler = new FileTransferHandler(new FileDropListener());
		this.installTransferHandler(this.transferHandler);

		final String toolTip = providerResource.getString(ResourceProvider.ZONE_LIST_TOOLTIP_ID);
		componentMain.setToolTipText(toolTip);

		final JScrollPane scrollPane = this.findScrollPane();
		if (null != scrollPane) {
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setToolTipText(toolTip);

			// A scroll pane is found only when the parent is a JViewport, so this sets the same
			// tooltip on the viewport's empty area.
			JComponent scrollContent = (JComponent) componentMain.getParent();
			scrollContent.setToolTipText(toolTip);
		}

		this.initActions();

		// createMouseListener is overridable and runs inside this constructor, so an override runs
		// before the subclass constructor body.
		this.mouseListener = this.createMouseListener();
		componentMain.addMouseListener(this.mouseListener);
		if (null != scrollPane) {
			// also listen on the viewport
			componentMain.getParent().addMouseListener(this.mouseListener);
		}
		// The placeholder and its direct children get the listener too, so a right-click on the
		// no-content text still opens the menu; deeper descendants do not get it.
		if (null != componentAlt) {
			componentAlt.addMouseListener(this.mouseListener);
			final Component[] components = componentAlt.getComponents();
			for(int i = 0; i < components.length; i++) {
				components[i].addMouseListener(this.mouseListener);
			}
		}
	}

	/**
	 * Binds each action's keystroke in the component's default input map, which is the
	 * focused-component map, so the keys work only while the component has focus.
	 */
	private void initActions() {
		final List actions = this.createActions();
		if (actions.size() > 0) {
			final InputMap inputMap = this.component.getInputMap();
			final ActionMap actionMap = this.component.getActionMap();
			for(int i = 0; i < actions.size(); i++) {
				final KeyAction action = (KeyAction) actions.get(i);
				inputMap.put(action.getKeyStroke(), action.getName());
				actionMap.put(action.getName(), action);
			}
		}
	}

	/**
	 * Subclasses can override this to extend the list, which starts with Delete (remove) and F5
	 * (refresh).
	 */
	protected List createActions() {
		final List actions = new ArrayList();
		actions.add(new RemoveAction());
		actions.add(new RefreshAction());
		return actions;
	}

	protected PopupMouseListener createMouseListener() {
		return new PopupMouseListener();
	}

	protected abstract int getSelectionCount();

	/**
	 * Installs the handler on the component, on its viewport parent if it has one, and on the
	 * first JPanel ancestor found by walking up from the parent. If no JPanel is found, the walk
	 * stops at null and nothing more is set.
	 */
	protected void installTransferHandler(final TransferHandler handler) {
		this.component.setTransferHandler(handler);

		Container container = this.component.getParent();
		if (container instanceof JViewport) {
			((JComponent) container).setTransferHandler(handler);
		}

		container = this.component;
		do {
			container = container.getParent();
		} while((null != container) && (container instanceof JPanel == false));
		if (null != container) {
			((JComponent) container).setTransferHandler(handler);
		}
	}

	/**
	 * Returns null unless the component's parent is a JViewport whose own parent is a JScrollPane.
	 */
	private JScrollPane findScrollPane() {
		JScrollPane scrollPane = null;
		Container container = this.component.getParent();
		if (container instanceof JViewport) {
			container = container.getParent();
			if(container instanceof JScrollPane) {
				scrollPane = (JScrollPane) container;
			}
		}
		return scrollPane;
	}

	/**
	 * Checked on both press and release because the event that counts as the popup trigger differs
	 * between platforms. The menu appears over the main component if it is visible, otherwise over
	 * the placeholder, and the event is consumed.
	 */
	private boolean handlePopup(final MouseEvent event) {
		if (event.isPopupTrigger()) {
			if ((null == this.popupMenu) && (null != this.skin)) {
				this.popupMenu = new ShareMenu(this.skin, this.controller);
			}
			if (null != this.popupMenu) {
				this.updateMenu();
				final JComponent component = this.component.isVisible() ? this.component : this.alternateComponent;
				this.popupMenu.showPopup(component, event.getX(), event.getY());
				event.consume();
				return true;
			}
		}
		return false;
	}

	/**
	 * The authorized flags are true when any selected item already holds that permission. The
	 * applicable flags are true when any selected item accepts the matching constant through
	 * setPermission, so a selection containing one directory makes all three applicable.
	 * bFileSelected needs exactly one selected, renamable item in an editable view.
	 */
	private void updateMenu() {
		if (null != this.popupMenu) {
			final int[] indices = this.getSelectedIndices2();

			final boolean bItemsListed = indices.length > 0;
			boolean bFileSelected = false;
			if (indices.length == 1 && isEditable()) {
				final SharedItem sharedItem = (SharedItem) this.model.getItem(indices[0]);
				bFileSelected = (indices.length == 1) && sharedItem.isRenamable();
			}

			boolean bDownloadAuthorized = false;
			boolean bUploadAuthorized = false;
			boolean bOverwriteAuthorized = false;
			boolean bDownloadApplicable = false;
			boolean bUploadApplicable = false;
			boolean bOverwriteApplicable = false;
			for(int i = 0; i < indices.length; i++) {
				final SharedItem sharedItem = (SharedItem) this.model.getItem(indices[i]);
				final KFSPermission permission = sharedItem.getPermission();
				bDownloadAuthorized = bDownloadAuthorized || permission.canDownload();
				bUploadAuthorized = bUploadAuthorized || permission.canUpload();
				bOverwriteAuthorized = bOverwriteAuthorized || permission.canOverwrite();
				bDownloadApplicable = bDownloadApplicable || sharedItem.setPermission(KFSPermission.DOWNLOAD);
				bUploadApplicable = bUploadApplicable || sharedItem.setPermission(KFSPermission.UPLOAD);
				bOverwriteApplicable = bOverwriteApplicable || sharedItem.setPermission(KFSPermission.OVERWRITE);
			}

			final boolean enableRemove = indices.length > 0;
			final boolean enableRefresh = true;
			
			this.popupMenu.setPermissions(bItemsListed, bFileSelected, enableRemove, enableRefresh,
				bDownloadApplicable, bUploadApplicable, bOverwriteApplicable);
			this.popupMenu.setViewMode(bDownloadAuthorized, bUploadAuthorized, bOverwriteAuthorized,
				this.controller.getDisplayFlags());
		}
	}

	// >>> INTERFACE SelectableView
	public void setVisibility(final boolean bVisible) {
		// The main component and its scroll pane always get the same visibility, and the
		// placeholder the opposite; passing false therefore shows the no-content panel.
		this.component.setVisible(bVisible);
		final JScrollPane componentScroll = this.findScrollPane();
		if (null != componentScroll) {
			componentScroll.setVisible(bVisible);
		}
		if (null != this.alternateComponent) {
			this.alternateComponent.setVisible(!bVisible);
		}
	}

	/**
	 * Only the main component is detached; the viewport, the ancestor panel and the placeholder
	 * keep their listener and transfer handler.
	 */
	public void release() {
		this.component.removeMouseListener(this.mouseListener);
		this.component.setTransferHandler(null);
	}
	// <<< INTERFACE SelectableView

	protected class PopupMouseListener extends MouseAdapter {
		/**
		 * Both press and release are routed to handlePopup, which opens the menu only for the
		 * event the platform reports as the popup trigger.
		 */
		@Override
		public void mousePressed(final MouseEvent e) {
			ZoneViewBase.this.handlePopup(e);
		}

		@Override
		public void mouseReleased(final MouseEvent e) {
			ZoneViewBase.this.handlePopup(e);
		}
	}

	// Handling FileDrop
	private class FileDropListener implements FileDropCallback {
		/**
		 * A single file is wrapped in a one-element array for the controller. true is returned
		 * whatever the controller does with it.
		 */
		public boolean addFile(final File file) {
			ZoneViewBase.this.controller.addFiles(new File[] { file });
			return true;
		}

		public boolean acceptsDrop() {
			return true;
		}

		public boolean addFiles(final File[] files) {
			ZoneViewBase.this.controller.addFiles(files);
			return true;
		}
	}

	private class RefreshAction extends KeyAction {
		public RefreshAction() {
			super("RefreshItems", KeyEvent.VK_F5);
		}

		public void actionPerformed(final ActionEvent event) {
			ZoneViewBase.this.controller.refreshItems();
		}
	}

	private class RemoveAction extends KeyAction {
		public RemoveAction() {
			super("RemoveItem", KeyEvent.VK_DELETE);
		}

		public void actionPerformed(final ActionEvent event) {
			ZoneViewBase.this.controller.removeSelected();
		}
	}

	private class DebugAction extends KeyAction {
		public DebugAction() {
			super("DebugInfo", KeyEvent.VK_F1);
		}

		public void actionPerformed(final ActionEvent event) {
		}
	}

}
