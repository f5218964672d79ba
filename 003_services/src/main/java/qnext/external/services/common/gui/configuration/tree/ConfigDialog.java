/*
 * Builds and runs a skinned configuration dialog that shows a tree of sections beside the pane of
 * the selected one. Constructor values are parked in a DialogOptions record until create, which
 * the first setStatusText triggers. create builds the window, applies the options, makes the
 * controller and hooks a tree selection listener, then drops the options. Selection changes ask
 * the current pane whether it may move to the new section, and restore the last accepted choice
 * when it refuses. attachContent swaps the active pane, and close unhooks the listener,
 * deactivates the pane and disposes the window.
 */
package qnext.external.services.common.gui.configuration.tree;

import com.qnext.skin.InstanceQuery;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import qnext.external.services.common.gui.configuration.ConfigurationHost;
import qnext.external.services.common.gui.configuration.ConfigurationPane;
import qnext.external.services.common.gui.configuration.ConfigurationSection;
import qnext.external.services.common.gui.configuration.tree.dialog.ConfigurationDialogLayout;
import qnext.external.services.common.gui.configuration.tree.dialog.ConfigurationDialogPanel;
import qnext.external.services.common.gui.menu.AbstractApplicationCallback;
import qnext.external.services.common.gui.menu.PaneProvider;
import qnext.external.services.common.gui.menu.SkinUtil;
import qnext.services.api.SkinAPI;

public class ConfigDialog extends AbstractApplicationCallback implements ConfigurationHost {
	private SkinDialog dialog;
	protected ConfigController controller;

	protected ConfigurationPane currentItem;
	private Hashtable properties;
	private String lastSelected;
	
	private boolean built = false;
	private DialogOptions options;
	private EventListener selectionListener;
	private ConfigurationDialogPanel builder;
	
	/**
	 * Chains through the other constructors, then turns resizing on and records size limits, which
	 * create applies only when both limits are set.
	 */
	public ConfigDialog(SkinAPI api, JFrame frame, final String title, final Dimension size, final Dimension minSize, final Dimension maxSize, final boolean modal) {
		this(api, frame, title, size, modal, true);
		options.resizable = true;
		options.minSize = minSize;
		options.maxSize = maxSize;
	}

	public ConfigDialog(SkinAPI api, JFrame frame, final String title, final Dimension size, final boolean modal, final boolean resizable) {
		this(api, frame, title, modal, resizable);
		options.size = size;
	}

	public ConfigDialog(SkinAPI api, JFrame frame, final String title) {
		this(api, frame);
		options.title = title;
	}
	
	public ConfigDialog(SkinAPI api, JFrame frame, final String title, final boolean modal, final boolean resizable) {
		this(api, frame, title);
		options.modal = modal;
		options.resizable = resizable;
	}

	public ConfigDialog(SkinAPI api, JFrame frame) {
		properties = new Hashtable();
		options = new DialogOptions(api, frame);
	}
	
	public void create() {
		builder = newBuilder();
		builder.getSkinContext().setSkinApi(options.api);
		builder.getSkinContext().setFrame(options.frame);
		builder.getSkinContext().setCallback(this);
		
		builder.build();
		dialog = (SkinDialog) builder.getWindow();

		dialog.getSkinContentPane().setTitle(options.title);
		dialog.setModal(options.modal);
		dialog.setResizable(options.resizable);
		if (null != options.size) {
			// Centres the requested size over the parent frame: a frame at 100,100 sized 800 by
			// 600 and a 400 by 300 dialog give 300,250. centerOn(null) then moves the dialog to
			// the middle of the screen's usable area.
			final Rectangle parentBounds = options.frame.getBounds();
			final int x = (int) (parentBounds.getX() + (parentBounds.getWidth() - options.size.getWidth()) / 2.0);
			final int y = (int) (parentBounds.getY() + (parentBounds.getHeight() - options.size.getHeight()) / 2.0);
			dialog.setBounds(x, y, (int) options.size.getWidth(), (int) options.size.getHeight());
			centerOn(null);
		}
		if (null != options.minSize && null != options.maxSize) {
			dialog.getSkinContentPane().setSizeable(true, (int) options.minSize.getWidth(), (int) options.minSize.getHeight(), (int) options.maxSize.getWidth(), (int) options.maxSize.getHeight());
		}
		
		controller = newController(dialog);
		builder.accept(controller);
		
		// A width given before the controller existed was kept in the options and is applied now.
		if (options.selectedIndex != -1) {
			setPanelWidth(options.selectedIndex);
		}

		selectionListener = newSelectionListener();
		controller.addSelectionListener(selectionListener);

		// From here on the option values are gone; built keeps setStatusText from running create a
		// second time.
		built = true;
		options = null;
	}
	
	protected ConfigurationDialogPanel newBuilder() {
		return new ConfigurationDialogPanel();
	}

	protected ConfigController newController(final SkinDialog dialog) {
		return new ConfigController(dialog);
	}

	protected EventListener newSelectionListener() {
		return new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent event) {
				onSelectionChanged(event);
			}
		};
	}
	
	/**
	 * Does nothing while no pane is attached. Example: with lastSelected a, picking b makes
	 * navigateTo(b) return false, so the tree is set back to a. That reselect fires this method
	 * again, and this time a is the name asked for. A null name counts as refused.
	 */
	protected void onSelectionChanged(final EventObject event) {
		if (null == currentItem) {
			return;
		}
		boolean allowed = false;
		final String name = controller.getSelectedName();
		if (null != name) {
			allowed = currentItem.navigateTo(name);
		}
		if (false == allowed) {
			if (null != lastSelected && false == lastSelected.equals(name)) {
				controller.selectPath(lastSelected);
			}
		}
		else {
			lastSelected = name;
		}
	}
	
	public void showMessage(String msg) {
		controller.showTimedStatus(msg);
	}
	
	public int getResult2() {
		return 2;
	}
	
	public void setDescription(String desc2) {
		controller.showStatus(desc2);
	}
	
	public void hideDialog() {
		builder.setHideTree(true);
	}
	
	/**
	 * Shows the dialog on the first section of the current pane's tree, so a pane must be
	 * attached.
	 */
	public void hideWizard() {
		final ConfigurationSection first = currentItem.getTree().getFirstPanel();
		setStatusText(first.getId());
	}
	
	/**
	 * Builds the dialog on first use, then selects the named node and shows the window.
	 */
	public void setStatusText(final String name) {
		if (false == built) {
			create();
		}
		if (null != dialog) {
			controller.selectPath(name);
			dialog.setVisible(true);
		}
	}
	
	public void clearContent() {
		if (built && null != dialog) {
			dialog.setVisible(false);
		}
	}
	
	public void close() {
		controller.removeSelectionListener(selectionListener);
		if (null != currentItem) {
			currentItem.deactivate();
			currentItem = null;
		}
		if (null != dialog) {
			SkinUtil.dispose(dialog);
		}
	}
		
	public void setStep(int step) {

	}
	
	/**
	 * Before create the width is saved in the options for create to apply; afterwards it goes
	 * straight to the controller.
	 */
	public void setPanelWidth(final int width) {
		if (null != controller) {
			controller.setPanelWidth(width);
		}
		else {
			options.selectedIndex = width;
		}
	}
	
	public void attachContent(final PaneProvider item, final ConfigurationPane view) {
		// The old pane is deactivated and its template removed before the new one is added and
		// activated, so at most one pane is active.
		if (null != currentItem) {
			currentItem.deactivate();
			controller.removeChild(item.getTemplateName());
			currentItem = null;
		}
		if (null != view) {
			controller.addChild(item.getTemplateName(), view);
       		currentItem = view;
			currentItem.activate();
		}
	}
	
	public SkinFrame getFrame() {
		return dialog;
	}
	
	public void setTree(ConfigTreeModel model) {
		controller.setModel(model);
	}
	
	public Object getProperty(String name) {
		return properties.get(name);
	}
	
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}
	
	public void setWindowTitle(String title) {
		dialog.setTitle(title);
	}

	@Override
	protected void handleAction(InstanceQuery query, Collection items) {
		
	}

	@Override
	protected String getActionName() {
		return ConfigurationDialogLayout.getInstance().getName();
	}
	
	/**
	 * Centres the dialog over parent, or over the screen's usable area when parent is null,
	 * keeping its size. A 400 by 300 dialog on a 1280 by 1024 area lands at 440,362. The screen
	 * branch uses only the area's width and height, not its origin.
	 */
	public void centerOn(Component parent) {
		final Dimension wDialog = dialog.getSize();
		final int wWidth = (int) wDialog.getWidth();
		final int wHeight = (int) wDialog.getHeight();
		
		int wX;
		int wY;

		if (null != parent) {
			final Rectangle parentBounds = parent.getBounds();
			wX = (int) (parentBounds.getX() + (parentBounds.getWidth() - wDialog.getWidth()) / 2.0);
			wY = (int) (parentBounds.getY() + (parentBounds.getHeight() - wDialog.getHeight()) / 2.0);
		}
		else {
			final Rectangle maxWindowBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			wX = (int) (maxWindowBounds.getWidth() - wDialog.getWidth()) / 2;
			wY = (int) (maxWindowBounds.getHeight() - wDialog.getHeight()) / 2;
		}
		
		dialog.setBounds(wX, wY, wWidth, wHeight);
	}
	
	/**
	 * Holds constructor choices until create reads them; selectedIndex -1 means no width was
	 * requested.
	 */
	private class DialogOptions {
		private final SkinAPI api;
		private final JFrame frame;
		private String title = ""; //$NON-NLS-1$
		private boolean modal = false;
		private boolean resizable = false;
		private Dimension size = null;
		private Dimension minSize = null;
		private Dimension maxSize = null;
		private int selectedIndex = -1;

		public DialogOptions(final SkinAPI api, final JFrame frame) {
			this.api = api;
			this.frame = frame;
		}
	}
}
