/*
 * Opens a wizard dialog for one account on top of a parent SkinDialog. The constructor creates an
 * AccountEditor model and builds a KWizard sized from the skin. It adds user-details and
 * shared-apps sections, hands each to the model, and lays them out in a ConfigurationPanel.
 * showEntry loads an account into the model, calls hideWizard and disables the parent. When the
 * wizard frame is hidden, parentEnabler re-enables and refocuses the parent, and cleanupListener
 * detaches itself on the event queue. dispose removes the parent listener, clears the content and
 * drops every reference.
 */
package qnext.external.services.qnextmypc.dialogs;

import com.qnext.skin.Skin;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinFrameAdapter;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.gui.configuration.ConfigurationPanel;
import qnext.external.services.common.gui.configuration.page.ConfigurationPage;
import qnext.external.services.common.gui.configuration.tree.ConfigNode;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.gui.configuration.wizard.KWizard;
import qnext.external.services.common.gui.configuration.wizard.WizardAdapter;
import qnext.external.services.common.gui.menu.SkinUtil;
import qnext.external.services.qnextmypc.MyPCConfig;
import qnext.external.services.qnextmypc.auth.Account;
import qnext.external.services.qnextmypc.auth.AccountEditor;
import qnext.external.services.qnextmypc.auth.MyPCResources;
import qnext.external.services.qnextmypc.account.UserDetailsGui;
import qnext.external.services.qnextmypc.dialogs.sharedapps.SharedAppsSection;
import qnext.external.services.common.logging.AppLogger;
import qnext.services.api.SkinAPI;

public class UserPropertiesController
{
	private static final int DEFAULT_PADDING = 28;
	
	private static final boolean debug = false;
	
	/**
	 * The wizard's own frame, not the parent passed to the constructor; parentEnabler is attached
	 * to it.
	 */
	private SkinDialog dialog;
	private WizardAdapter controller;
	private AccountEditor model;
	private SkinAPI skinApi;
	private EmailSender host;
	/**
	 * The parent dialog, disabled by showEntry and re-enabled when the wizard frame is hidden.
	 */
	private Component parentComponent;
	private SkinFrameAdapter parentEnabler;
	private SkinFrameAdapter cleanupListener;
	
	public UserPropertiesController(SkinAPI skinApi, EmailSender host, final SkinDialog dialog)
	{
		this.host = host;
		this.skinApi = skinApi;
		this.parentComponent = dialog;
		// createModel must run before addTreeNodes, which hands both sections to the model; an
		// override of createModel runs here, during construction.
		createModel();
		
		Skin skin = this.skinApi.getSkin();
		// Sizes come from the "MyPC.UserProperties" skin entry at indexes 0, 1 and 2, with medium,
		// small and large MyPCConfig defaults.
		Dimension size = SkinUtil.getDimension(skin, "MyPC.UserProperties", 0, MyPCConfig.DIALOG_SIZE_MEDIUM);
		Dimension minSize = SkinUtil.getDimension(skin, "MyPC.UserProperties", 1, MyPCConfig.DIALOG_SIZE_SMALL);
		Dimension maxSize = SkinUtil.getDimension(skin, "MyPC.UserProperties", 2, MyPCConfig.DIALOG_SIZE_LARGE);
		String title = MyPCResources.getString(MyPCResources.accountsTitle);
		KWizard wizard = new KWizard(skin, dialog.getFrame(), title, size, minSize, maxSize, false, true);
		// controller must exist before addWizardPage, which passes it to the panel as its host.
		controller = new WizardAdapter(wizard);
		this.dialog = (SkinDialog)controller.getFrame();
		ConfigNode root = ConfigNode.createEmpty();
		addTreeNodes(root);
		addWizardPage(wizard, root);

		// Uses the constructor's final parent dialog to undo the disabling done by showEntry and
		// to give focus back to its content pane.
		parentEnabler = new SkinFrameAdapter() {
			public void windowHidden()
			{
				dialog.setEnabled(true);
				dialog.getSkinContentPane().requestFocus();
			}
		};
		this.dialog.addSkinFrameListener(parentEnabler);

		// Deferred with invokeLater; a null controller means windowHidden already ran, so the
		// repeat is logged and ignored.
		cleanupListener = new SkinFrameAdapter() {
			public void windowHidden()
			{
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (null == controller) {
							AppLogger.log("Core bug: windowHidden is called twice", AppLogger.LogLevel.WARNING, false);
							return;
						}
						controller.getFrame().removeSkinFrameListener(cleanupListener);
						// The listener removes itself first so it acts once, then calls show and
						// drops the controller; dispose later skips clearContent because
						// controller is null.
						controller.show();
						controller = null;
					}
				});
			}
		};
		controller.getFrame().addSkinFrameListener(cleanupListener);
	}
	
	private void addWizardPage(KWizard wizard, ConfigNode root)
	{
		ConfigTreeModel pages = new ConfigTreeModel(root);
		if (debug) {
			ConfigurationPage page = new ConfigurationPage(controller, wizard, pages, model, 2, skinApi,
				MyPCConfig.getInstance());
			page.initialize();
		} else {
			// The panel gets the wizard adapter as host, the model, minimum width 2, the
			// MyPCConfig instance and DEFAULT_PADDING.
			ConfigurationPanel page = new ConfigurationPanel(controller, wizard, pages, model, 2, skinApi,
				MyPCConfig.getInstance(), DEFAULT_PADDING);
			page.initialize();
		}
	}

	private void addTreeNodes(DefaultMutableTreeNode parent)
	{
		// Both sections share the host; each is handed to the model (handleChange,
		// handleShareChange) before being added under parent, user details first.
		UserDetailsGui userDetails = new UserDetailsGui(skinApi, host);
		SharedAppsSection sharedApps = new SharedAppsSection(skinApi, host);
		model.handleChange(userDetails);
		model.handleShareChange(sharedApps);
		ConfigNode userDetailsNode = new ConfigNode(userDetails);
		ConfigNode sharedAppsNode = new ConfigNode(sharedApps);
		parent.add(userDetailsNode);
		parent.add(sharedAppsNode);
	}
	
	protected void createModel()
	{
		model = new AccountEditor();
	}

	/**
	 * Each step is null-checked, so dispose also works after the cleanup listener has already
	 * dropped the controller; after dispose, showEntry, cancel and isVisible can no longer be
	 * used.
	 */
	public void dispose()
	{
		if (null != dialog) {
			dialog.removeSkinFrameListener(parentEnabler);
		}
		if (null != controller) {
			controller.clearContent();
		}
		model = null;
		controller = null;
		parentComponent = null;
		host = null;
		dialog = null;
		parentEnabler = null;
	}

	/**
	 * edit and account go to the model as they are; the parent stays disabled until the wizard
	 * frame's windowHidden fires parentEnabler.
	 */
	public void showEntry(boolean edit, Account account)
	{
		model.setEditedAccount(edit, account);
		controller.hideWizard();
		model.setEnabled(false);
		parentComponent.setEnabled(false);
	}
	
	public void cancel()
	{
		controller.clearContent();
	}
	
	/**
	 * Reports the wizard frame's visibility, not the parent's.
	 */
	public boolean isVisible()
	{
		return dialog.isVisible();
	}
}
