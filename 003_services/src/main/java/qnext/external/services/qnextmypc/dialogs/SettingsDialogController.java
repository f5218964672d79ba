/*
 * Builds and tears down the tabbed settings dialog over the model given to setModel. onShow
 * creates a ConfirmingDialog sized from the skin and fills it with settings, accounts and clients
 * pages. It then centers the dialog and routes Escape and the window close button to closeDialog.
 * closeDialog asks for confirmation when the service is enabled but no items with status 2 are
 * selected, and can jump to the accounts page to add one. onHide clears the content on the skin's
 * deferred queue, and a one-shot frame listener closes the dialog and drops its references once
 * the frame is hidden.
 */
package qnext.external.services.qnextmypc.dialogs;

import com.qnext.common.dialog.base.AbstractShowable;
import com.qnext.common.dialog.base.IHideListener;
import com.qnext.common.dialog.common.CommonDialog;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinFrameAdapter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import qnext.external.services.common.gui.configuration.ConfigurationHost;
import qnext.external.services.common.gui.configuration.ConfigurationPanel;
import qnext.external.services.common.gui.configuration.tabbed.TabbedConfigDialog;
import qnext.external.services.common.gui.configuration.tree.ConfigNode;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.gui.menu.SkinUtil;
import qnext.external.services.qnextmypc.MyPCConfig;
import qnext.external.services.qnextmypc.auth.MyPCResources;
import qnext.external.services.common.logging.AppLogger;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

class SettingsDialogController implements DialogCallback
{
	/**
	 * Gap passed to the ConfigurationPanel that lays out the pages.
	 */
	private static final int DEFAULT_GAP = 44;
	private final SkinAPI skinApi;
	/**
	 * Set through setModel; page construction and every close check read it, so it must be set
	 * before onShow.
	 */
	private EmailSender pageHost;
	private ConfirmingDialog dialog;
	/**
	 * The accounts page, kept so the confirmation can navigate to it and start an account add
	 * through its view; cleared when the frame is hidden.
	 */
	private ModeOneDialog page;
	private SkinFrameAdapter frameListener;
	
	SettingsDialogController(SkinAPI skinApi)
	{
		this.skinApi = skinApi;
	}
	
	public void onShow()
	{
		createDialog();
	}
	
	public void onHide()
	{
		closeDialogLater();
	}
	
	public void onError(Throwable exception)
	{
		AppLogger.log(exception, AppLogger.LogLevel.ERROR);
	}
	
	public void setModel(EmailSender proxy)
	{
		this.pageHost = proxy;
	}

	public EmailSender getModel()
	{
		return pageHost;
	}
	
	/**
	 * Runs on the skin's deferred queue; the null check covers a dialog already released by the
	 * windowHidden handler.
	 */
	private void closeDialogLater()
	{
		SkinUtil.runLater(new Runnable() {
			public void run() {
				if (null != dialog) {
					dialog.clearContent();
				}
			}
		});
	}
	
	private void createDialog()
	{
		String title = MyPCResources.getString(MyPCResources.tabDialogTitle);
		// Three sizes come from the "MyPC.TabDialog" skin entry at indexes 0, 1 and 2, each with a
		// MyPCConfig default, and are passed in that order to the dialog constructor.
		Dimension minSize = SkinUtil.getDimension(skinApi.getSkin(), "MyPC.TabDialog", 0, MyPCConfig.DIALOG_SIZE_MEDIUM);
		Dimension defSize = SkinUtil.getDimension(skinApi.getSkin(), "MyPC.TabDialog", 1, MyPCConfig.DIALOG_SIZE_SMALL);
		Dimension maxSize = SkinUtil.getDimension(skinApi.getSkin(), "MyPC.TabDialog", 2, MyPCConfig.DIALOG_SIZE_LARGE);
		dialog = new ConfirmingDialog(skinApi, skinApi.getFrame(1), title, minSize, defSize, maxSize, false);
		// create must run before initializeDialog, because createPages builds every page on
		// dialog.getFrame().
		dialog.create();
		initializeDialog();
		SkinUtil.centerOn((Component)(SkinDialog)dialog.getFrame());
		dialog.hideWizard();

		// The content pane's action map is cleared before Escape is bound to closeDialog under all
		// three focus conditions, so Escape anywhere in the window goes through the confirmation
		// check.
		dialog.getFrame().getSkinContentPane().getActionMap().clear();
		dialog.getFrame().getSkinContentPane().registerKeyboardAction(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dialog.closeDialog();
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		dialog.getFrame().getSkinContentPane().registerKeyboardAction(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dialog.closeDialog();
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_FOCUSED);
		dialog.getFrame().getSkinContentPane().registerKeyboardAction(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dialog.closeDialog();
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		((SkinDialog)dialog.getFrame()).addWindowListener(new WindowAdapter() {
			// When the service is enabled and no status-2 items exist, the close goes through
			// closeDialog, and do-nothing-on-close keeps this close event from hiding the frame.
			// Otherwise an earlier do-nothing setting is switched back to hide-on-close.
			public void windowClosing(WindowEvent e)
			{
				Collection list = pageHost.getSelectedItems(2);
				if (true == ((Boolean)pageHost.getAttribute(EmailSender.ATTR_ENABLED)).booleanValue() && list.size() == 0) {
					dialog.closeDialog();
					((SkinDialog)dialog.getFrame()).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				} else if (WindowConstants.DO_NOTHING_ON_CLOSE == ((SkinDialog)dialog.getFrame()).getDefaultCloseOperation()) {
					((SkinDialog)dialog.getFrame()).setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
				}
			}
		});
		// Cleanup is deferred with invokeLater; if dialog is already null, a repeated windowHidden
		// is logged and ignored.
		frameListener = new SkinFrameAdapter() {
			public void windowHidden()
			{
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (null == dialog) {
							AppLogger.log("Core bug: windowHidden is called twice", AppLogger.LogLevel.WARNING, false);
							return;
						}
						dialog.getFrame().removeSkinFrameListener(frameListener);
						// The listener is removed before close() so the close call cannot reenter
						// this handler.
						dialog.close();
						// With dialog null, a pending closeDialogLater task also skips
						// clearContent.
						dialog = null;
						page = null;
					}
				});
			}
		};
		dialog.getFrame().addSkinFrameListener(frameListener);
	}
	
	private void initializeDialog()
	{
		// No wizard is used; the panel gets minimum width 2 and DEFAULT_GAP, and initialize builds
		// it from the page tree.
		ConfigurationPanel page = createPage(dialog, null, 2);
		page.initialize();
	}

	private ConfigurationPanel createPage(ConfigurationHost host, CreateWizard wizard, int minWidth)
	{
		ConfigTreeModel pages = createPages();
		return new ConfigurationPanel(host, wizard, pages, minWidth, skinApi, null, DEFAULT_GAP);
	}

	/**
	 * All pages share the model and the dialog frame; root gets its children in the order
	 * settings, accounts, clients, and the accounts page is also kept in the page field.
	 */
	private ConfigTreeModel createPages()
	{
		ConfigNode root = ConfigNode.createEmpty();
		MyPcSettingsPanel configurationPanel = new MyPcSettingsPanel(skinApi, getModel(), dialog.getFrame());
		page = new ModeOneDialog(skinApi, getModel(), dialog.getFrame());
		ModeTwoDialog clientsPage = new ModeTwoDialog(skinApi, getModel(), dialog.getFrame());
		ConfigNode settingsNode = new ConfigNode(configurationPanel);
		ConfigNode accountsNode = new ConfigNode(page);
		ConfigNode clientsNode = new ConfigNode(clientsPage);
		root.add(settingsNode);
		root.add(accountsNode);
		root.add(clientsNode);
		return new ConfigTreeModel(root);
	}
	
	/**
	 * TabbedConfigDialog whose closeDialog adds the no-accounts confirmation; each constructor
	 * only forwards to the base.
	 */
	private class ConfirmingDialog extends TabbedConfigDialog
	{
		public ConfirmingDialog(SkinAPI api, JFrame parent, String title)
		{
			super(api, parent, title);
		}
	
		public ConfirmingDialog(SkinAPI api, JFrame parent, String title, boolean loadFromSkin, boolean disposeOnClose)
		{
			super(api, parent, title, loadFromSkin, disposeOnClose);
		}
	
		public ConfirmingDialog(SkinAPI api, JFrame parent)
		{
			super(api, parent);
		}
	
		public ConfirmingDialog(SkinAPI api, JFrame parent, String title, Dimension sizeMax, Dimension sizePref,
			Dimension sizeMin, boolean sizable)
		{
			super(api, parent, title, sizeMax, sizePref, sizeMin, sizable);
		}
	
		public ConfirmingDialog(SkinAPI api, JFrame parent, String title, Dimension sizeDefault, boolean sizable,
			boolean loadFromSkin)
		{
			super(api, parent, title, sizeDefault, sizable, loadFromSkin);
		}
		
		/**
		 * Re-checks the same condition as the window listener. A confirmation result of -2
		 * navigates to the accounts page, selects its tab and applies the "AccountAdd" token to
		 * its view; any other result, or no confirmation at all, clears the content.
		 */
		protected void closeDialog()
		{
			Collection list = pageHost.getSelectedItems(2);
			if (true == ((Boolean)pageHost.getAttribute(EmailSender.ATTR_ENABLED)).booleanValue() && list.size() == 0) {
				String message = MyPCResources.getString(MyPCResources.confirmCloseNoAccounts);
				CommonDialog confirmDialog = CommonDialog.createConfirmationDialog(skinApi, (SkinDialog)getFrame(), null, message);
				confirmDialog.setDefaultButtonIndex(0);
				confirmDialog.show(1, new IHideListener() {
					public void hidden(AbstractShowable dialog)
					{
						if (-2 == ((CommonDialog)dialog).getResult()) {
							currentItem.navigateTo(page.getId());
							selectTab(page.getId());
							page.view.applyToken(null, "AccountAdd");
						} else {
							clearContent();
						}
					}
				});
			} else {
				clearContent();
			}
		}
	}
}
