/*
 * Builds the share configuration UI inside a skinned host panel and hands it to a ShareController.
 * The constructor loads the virtual-folders skin extension if its frame is not yet known. It then
 * attaches a placeholder panel and a table in a template scroll pane to the host, and passes both
 * to the controller. setConfig and refreshConfig forward a VirtualFolderConfig to the controller,
 * to load shares or to write them back. setActive switches the controller and then empties the
 * host panel. A skin that cannot be loaded aborts construction with IllegalStateException.
 */
package qnext.external.services.file.configurator.share.view;

import com.qnext.skin.FrameLabel;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinWindow;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import qnext.external.services.common.gui.cell.ListCellEditor;
import qnext.external.services.common.gui.skin.ConfiguratorSkin;
import qnext.external.services.common.gui.skin.SkinComponentFactory;
import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.external.services.common.gui.theme.SkinEmoticonProvider;
import qnext.external.services.common.filescan.FileOpener;
import qnext.external.services.file.common.ServiceContext;
import qnext.external.services.file.common.data.config.VirtualFolderConfig;
import qnext.external.services.file.configurator.virtualfolders.VirtualFoldersSkin;
import qnext.external.services.lib.border.DashedBorder;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public final class ConfigPanel {
	private static final String NO_CONTENT_PANEL_NAME = "Panel.NoContent";
	private static final boolean RELOAD_SKIN = false;

	/**
	 * Host panel supplied by the caller; the table's scroll pane and the placeholder are both
	 * attached to it, and setActive removes them again.
	 */
	private final InstancePanel panel;
	/**
	 * Created as a ShareController in both constructor branches, which is what the casts in
	 * setConfig and refreshConfig rely on.
	 */
	private final ZoneController controller;

	public ConfigPanel(final BaseAPI baseAPI, final InstancePanel panel) {
		this.panel = panel;

		final SkinAPI skinAPI = SkinTableUtil.getSkinApi(baseAPI);

		// load the skin extension unless its frame is already known
		final ConfiguratorSkin configuratorSkin = VirtualFoldersSkin.getInstance();
		// The extension is loaded only when its frame is missing, so building a second panel
		// reuses frames already registered with the skin.
		if (false == skinAPI.getUtility().frameExists(configuratorSkin.getFrameName())) {
			final String skinDirectory = ServiceContext.getInstance().getServicePath();
			// The path is the service directory, a slash, then the file base with "xml" appended
			// directly, with no separator added between those two parts.
			final String skinPath = skinDirectory + '/' + configuratorSkin.getFileBase() + "xml";
			// A null result means the extension failed to load; stopping here keeps the components
			// from being built against frames that do not exist.
			if (null == skinAPI.loadSkinExtension(this, skinPath, skinDirectory)) {
				throw new IllegalStateException("Cannot load skin: " + skinPath);
			}
		}

		final ResourceProvider resourceProvider = new ConfigResources(baseAPI);
		final FileOpener fileOpener = new FileOpener(baseAPI);
		// With a null layout, the children keep the bounds the skin assigns (see
		// SkinTableUtil.setBounds) instead of being arranged by a layout manager.
		this.panel.setLayout(null);
		SkinTableUtil.prepareQuery((InstanceQuery) panel);

		final JComponent componentAlt = this.createNoContentPanel(skinAPI.getSkin(), resourceProvider);
		final JComponent component = this.createTable(skinAPI);

		// Runs only after both children are attached, so the skin content pane sizes the new
		// components as well.
		SkinWindow.getSkinFrame(panel).getSkinContentPane().resizeComponents();

		// Picks the ShareController constructor overload that matches the runtime type of the
		// created component.
		if (component instanceof JList) {
			this.controller = new ShareController(skinAPI, (JList) component, componentAlt, resourceProvider,
				fileOpener);
		}
		else {
			this.controller = new ShareController(skinAPI, (JTable) component, componentAlt, resourceProvider,
				fileOpener);
		}
	}

	/**
	 * Takes the skin's template table, a scroll pane whose viewport view is an InstanceTable, and
	 * wraps that table in a SelectableTable. The scroll pane is attached to the host, and the
	 * wrapper is returned, not the scroll pane.
	 */
	private JComponent createTable(final SkinAPI skinAPI) {
		final Skin skin = skinAPI.getSkin();
		final InstanceScrollPane scrollPane = (InstanceScrollPane) skin.utility.createTemplateTable(true);
		final InstanceTable instanceTable = (InstanceTable) scrollPane.getViewport()
			.getView();
		final SelectableTable table = new SelectableTable(skinAPI, instanceTable);
		table.initDefault();

		SkinTableUtil.prepareQuery((InstanceQuery) scrollPane);
		SkinComponentFactory.attachComponent(skin, this.panel, scrollPane);
		// An empty border and no viewport border leave the table without a visible frame.
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		scrollPane.setViewportBorder(null);

		return table;
	}

	/**
	 * Builds the placeholder: a named skin panel with the dashed border registered by
	 * ConfigResources and insets of 8 on top, left and right and 0 at the bottom. It holds one
	 * left-justified label with the no-content text.
	 */
	private JComponent createNoContentPanel(final Skin skin, final ResourceProvider resourceProvider) {
		final InstancePanel panel = SkinComponentFactory.createPanel(skin.utility, null, NO_CONTENT_PANEL_NAME);
		SkinComponentFactory.attachComponent(skin, this.panel, panel);

		final Border border = resourceProvider.getBorder(ResourceProvider.NO_CONTENT_BORDER_ID);
		panel.setBorder(border);

		final Insets insets = new Insets(8, 8, 0, 8);
		SkinTableUtil.setInsets(panel, insets);

		final InstanceLabel label = SkinComponentFactory.createLabel(skin.utility,
			null,
			null);
		 final String text = resourceProvider.getString(ResourceProvider.NO_CONTENT_LABEL_ID);
		label.setText(text);
		final FrameLabel frameLabel = (FrameLabel) label.getFrameComponent();
		// The bounds are skin expressions: x 0, y 23, width equal to the parent's width, and
		// height 0. The next step flags that zero height for adjustment instead of keeping it.
		SkinTableUtil.setBounds(label, "0", "23", "parent.width", "0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		frameLabel.getBounds()
			.setAdjustZeroHeight(true);
		frameLabel.setJustification(JLabel.LEFT);
		SkinComponentFactory.attachComponent(skin, panel, label);

		return panel;
	}

	public void setConfig(final VirtualFolderConfig config) {
		final ShareController shareController = (ShareController) this.controller;
		shareController.loadShares(config);
	}

	/**
	 * Passes the config to saveShares, so the controller writes its current shares into the given
	 * object rather than reading from it.
	 */
	public void refreshConfig(final VirtualFolderConfig config) {
		final ShareController shareController = (ShareController) this.controller;
		shareController.saveShares(config);
	}

	/**
	 * The controller is switched first; afterwards the host panel has no children left.
	 */
	public void setActive(final boolean active) {
		this.controller.setActive(active);
		this.panel.removeAll();
	}

	static class SelectableTable extends CellSelectionTable {
		public SelectableTable(final SkinAPI skinAPI, final InstanceTable table) {
			super(skinAPI, table);
		}

		/**
		 * While a cell is being edited, a mouse release does not start a new edit and returns
		 * false, so the edit begun by the press keeps going. When an edit does start and the
		 * editor is a ListCellEditor, that editor is also given the triggering event.
		 */
		@Override
		public boolean editCellAt(final int row, final int column, final EventObject event) {
			if ((event instanceof MouseEvent) && (true == this.isEditing())) {
				final MouseEvent mouseEvent = (MouseEvent) event;
				if (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED) {
					return false;
				}
			}
			final boolean editing = super.editCellAt(row, column, event);
			if(editing && this.cellEditor instanceof ListCellEditor) {
				((ListCellEditor) this.cellEditor).startEditing(event);
			}
			return editing;
		}
	}

	/**
	 * Registers two borders from skin colours: "Border.Input", a one-pixel line in the editor
	 * colour, and the dashed 2/2 no-content border that createNoContentPanel reads back by id.
	 */
	final static class ConfigResources extends SkinEmoticonProvider implements ResourceProvider {
		public ConfigResources(final BaseAPI api) throws NullPointerException, IllegalArgumentException {
			super(api);

			final Color editorColor = this.getColor(ResourceProvider.EDITOR_CURSOR_ID);
			this.registerBorder("Border.Input", new LineBorder(editorColor, 1));

			final Color colorNoContent = this.getColor(ResourceProvider.NO_CONTENT_CURSOR_ID);
			this.registerBorder(ResourceProvider.NO_CONTENT_BORDER_ID, new DashedBorder(colorNoContent, 2, 2));
		}
	}
}
