package qnext.external.services.ui.menu.dialog;

import javax.swing.JPanel;

import qnext.external.services.ui.dialog.MenuItemBase;
import qnext.external.services.ui.dialog.MenuKeyProvider;
import qnext.services.api.SkinAPI;

/**
 * Panel of settings laid out by the frame of its key prefix, read from its configuration skin
 * file (resource path / configuration file name).
 */
public abstract class MenuPanel extends SkinPanel {

	private JPanel panel;

	/** Class path folder of the configuration file. */
	public abstract String getResourcePath();

	public abstract String getConfigFileName();

	/** True when the panel is shown in its short form. */
	public abstract boolean isCompact();

	public abstract MenuKeyProvider getKeyProvider();

	/** The panel's keys come from getKeyProvider(). */
	public MenuItemBase getKeys() {
		return null;
	}

	@Override
	protected void loadSkin(SkinAPI api) {
		// The file is read only when the skin lacks the frame, so it is not loaded again.
		if (false == api.getSkin().frameExists(getFrameId())) {
			api.loadSkinExtension(this, getResourcePath() + '/' + getConfigFileName(), getResourcePath());
		}
	}

	/**
	 * Makes the panel that the view is shown in; without it the view gets a dialog of its own.
	 */
	public void initialize() {
		// Must run before the view is first built, because getDisplay picks panel or dialog on
		// first use.
		if (null == this.panel) {
			this.panel = new JPanel();
			getViewer().attach(this.panel);
		}
	}

	public JPanel getPanel() {
		return this.panel;
	}

	/**
	 * Lays the view out and looks up its components.
	 */
	public void build() {
		show();
	}

	/** Lays the view out again. */
	public void refresh() {
		getDisplay().resizeComponents();
	}
}
