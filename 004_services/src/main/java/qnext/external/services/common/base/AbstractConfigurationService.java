package qnext.external.services.common.base;

import com.qnext.skin.InstancePanel;
import com.qnext.skin.SkinWindow;
import com.qnext.skin.Wizard;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinHelper;
import qnext.external.services.common.gui.skin.TextMeasure;
import qnext.external.services.common.gui.wizard.ConfigurationWizardPanel;
import qnext.external.services.common.gui.wizard.WizardHost;
import qnext.external.services.common.gui.wizard.basic.ConfigWizardBase;
import qnext.external.services.common.gui.wizard.titled.TitledWizard;
import qnext.external.services.common.gui.wizard.tree.PanelNode;
import qnext.external.services.common.gui.wizard.tree.PanelTree;
import qnext.external.services.common.gui.wizard.host.SkinWizard;
import qnext.external.services.common.gui.wizard.host.SkinWizardAdapter;
import qnext.external.services.common.state.ConfigurationHolder;
import qnext.external.services.common.state.ConfigurationParams;
import qnext.external.services.common.state.StateHandlerBase;
import qnext.external.services.common.state.XmlStateHandler;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

/**
 * This is the base for configuration part of services.
 * 
 */
public abstract class AbstractConfigurationService extends DefaultConfiguration
		implements ConstantProvider, ConfigurationHolder {

	/** Debug switch **/
	protected static final boolean DEBUG = false;

	/** Selects the titled wizard panel implementation **/
	protected static final boolean ENABLED = true;

	/** Reference to current wizard panel **/
	protected ConfigurationWizardPanel panel;

	/** Configuration persistence manager **/
	protected StateHandlerBase configurationManager;

	/** Reference to configuration **/
	protected GuiConfiguration activeConfiguration;
	
	/** Reference to the initialized configuration **/
	protected GuiConfiguration storedConfiguration;
	
	/** Reference to the window which hold away from wizard configuration **/
	protected SkinWizard panelWindow;
	
	/** API for interface with wizard window **/
	protected WizardHost panelController;
	
	/** Status references **/
	protected boolean wizardMode;
	
	/** Reference to wizard create zone wizard **/
	protected CreateWizard wizard;

	/** Reference to wizard panel **/
	protected ConfigurationWizardPanel wizardPanel;

	/** Reference to content panel **/
	protected InstancePanel contentPanel;

	/**
	 * Close guard: 0 means no close has started, 1 means a close has been claimed and its release
	 * is pending or done. showWizardConfiguration and showProperties reset it to 0.
	 */
	private int closeState = 0;
	/**
	 * Set when a non-EDT close posts releaseResources to the EDT, and cleared when it runs. A
	 * closeConfiguration call on the EDT meanwhile only clears this flag.
	 */
	private boolean closePending;
	/**
	 * Clone of storedConfiguration taken when the separate window opens. It is restored if the
	 * window is hidden before the panel finishes.
	 */
	private GuiConfiguration storedBackup;
	
	/**
	 * Registered on wizardPanel in wizard mode and removed in releaseResources. The listener is
	 * removed first so a late event cannot trigger a second close.
	 */
	private ActionListener closeListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			closeConfiguration();
		}
	};
	
	/**
	 * Installed as the wizard finish listener, so finishing the wizard runs the subclass save
	 * hook.
	 */
	private ActionListener saveListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			onSaveConfiguration();
		}
	};

	protected boolean contentShareDisabled;

	/** Constructs new object **/
	public AbstractConfigurationService() {
	}

	@Override
	public String getIdentification() {
		String result = null;

		try {
			result = getConstant().getConfigurationIdentification();
		} catch (Throwable e) {
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}

		return result;
	}

	@Override
	public String getVersion() {
		String result = null;

		try {
			result = getConstant().getConfigurationVersion();
		} catch (Throwable e) {
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}

		return result;
	}

	@Override
	public final boolean isMainService() {
		// Service kinds are bit flags on the constant provider: 1 main, 2 supporting, 4 instanced,
		// 8 instanced content, 16 windowed.
		return getConstant().hasFlag(1);
	}

	@Override
	public final boolean isSupportingService() {
		return getConstant().hasFlag(2);
	}

	@Override
	public final boolean isInstancedService() {
		return getConstant().hasFlag(4);
	}

	@Override
	public boolean isInstancedContentService() {
		return getConstant().hasFlag(8);
	}

	public final boolean isWindowedService() {
		return getConstant().hasFlag(16);
	}

	/**
	 * Get extension string
	 * 
	 * @param key
	 *            Key for the string
	 * @return String from skin string table
	 */
	private final String findSkinString(String key) {
		String value = null;
		// When the skin API is missing the lookup returns null. Callers then fall back to the
		// superclass value or a label-based text.
		if (null == api || null == api.skin) {
			Debug.printMessage("Skin API is not initialized when try to get string: " + key, Debug.ErrorLevel.INFO,
				false);
		} else {
			// Text measurement must be initialized before the skin string table is read.
			initializeSkinApi();
			value = api.skin.getSkin().findStringTableEntry(key, true);
			if (null == value) {
				Debug.printMessage("Cannot find string: " + key, Debug.ErrorLevel.INFO, false);
			}
		}

		return value;
	}

	/**
	 * Generate resource key for this service
	 * 
	 * @param key
	 *            Key to generate
	 * @return Key for related service
	 */
	private String buildStringKey(String key) {
		// Builds a key such as "IDS_" + serviceKey + "_CATEGORY", giving each service its own
		// string entries.
		return "IDS_" + getConstant().getServiceKey() + "_" + key;
	}

	@Override
	public final String getInstancedCategory() {
		String result = null;
		if (true == isInstancedService()) {
			result = findSkinString(buildStringKey("CATEGORY"));
		}

		if (null == result) {
			result = super.getInstancedCategory();
		}

		return result;
	}

	@Override
	public String getShortDescription() {
		String result = findSkinString(buildStringKey("DESCR_SHORT"));
		if (null == result) {
			// Fallback text is label 3 followed by " Short Description", so the result is never
			// null unless getLabel returns null.
			result = getConstant().getLabel(3)
					+ " Short Description";
		}

		return result;
	}

	@Override
	public String getLongDescription() {
		String result = findSkinString(buildStringKey("DESCR_LONG"));
		if (null == result) {
			result = getConstant().getLabel(3)
					+ " Long Description";
		}

		return result;
	}

	@Override
	public String getContentTooltip() {
		String result = null;
		if (true == isInstancedContentService()) {
			result = findSkinString(buildStringKey("DESCR_CONTENT"));
		}

		if (null == result) {
			result = super.getContentTooltip();
		}

		return result;
	}

	@Override
	public String getName() {
		return getConstant().getLabel(1);
	}

	@Override
	public Insets getDefaultLocation() {
		return getConstant().getDefaultInsets();
	}

	/** Log internal message **/
	protected static final void logMessage(String message) {
	}

	@Override
	public boolean initializeConfiguration(JPanel panel, String zoneName, String userName) {
		boolean ready = true;

		if (true == ready) {
			// The local flag starts true, so this always runs. The wrapping skin panel is passed
			// to the subclass hook.
			ready = initConfigurationPanel(SkinHelper.createPanel(panel, api.skin,
				SkinWindow.getSkinFrame(panel)));
		}

		return ready;
	}

	/**
	 * 
	 * Overriding panels should add GUI elements and initialize the panel.
	 * 
	 * @param panel
	 *            To be initialized
	 * @return Returns <code>true</code> if no error happens during
	 *         initialization <code>false</code> otherwise
	 */
	protected boolean initConfigurationPanel(JPanel panel) {
		return true;
	}

	/**
	 * Inheriting configurations may release additional resources needed only
	 * for custom interface. For example, any thread started in
	 * initConfigurationPanel should be stopped.
	 */
	protected void destroyConfigurationPanel() {
	}

	/**
	 * Release the panels and the data which is not required after panel close
	 */
	protected void destroyPanels() {
		if (null != panelController) {
			panelController.dispose();
		}

		if (null != panel) {
			panel.destroy();
		}
	}

	/** Notify panel change as approved and close panel **/
	public void applyChanges() {
		// With no panel open, applying does nothing. When a panel exists, its changes are pushed
		// into the configuration before saving and before the wizard closes.
		if (null != panel) {
			panel.notifyConfiguration();
			saveConfiguration();
			panelController.closeWizard();
		}
	}

	/**
	 * This code is invoked on panel save.
	 */
	public void onSaveConfiguration() {
	}

	public void saveConfiguration() {
		// activeConfiguration is refreshed from storedConfiguration before the subclass hook and
		// the persistent save run.
		storeConfigurationCopy();
		onSaveConfiguration();
		if (null != configurationManager) {
			configurationManager.saveAll();
		} else {
			Debug.printMessage(
				"Attempt to save configuration was performed, but data are not set", Debug.ErrorLevel.INFO, false);
		}
	}

	/**
	 * Save copy of zoneConfiguration
	 */
	protected void storeConfigurationCopy() {
		if (null == storedConfiguration) {
			reportUninitializedStore();
		} else {
			try {
				// activeConfiguration is a clone, so later edits to storedConfiguration do not
				// change it until the next store. A failed clone leaves it null.
				activeConfiguration = (GuiConfiguration) storedConfiguration.clone();
			} catch (CloneNotSupportedException e) {
				activeConfiguration = null;
			}
		}
	}

	private void reportUninitializedStore() {
		Debug.printMessage("Trying to store not initialyzed zoneConfiguration",
			Debug.ErrorLevel.INFO, false);
	}

	/**
	 * Initialize configuration
	 */
	protected void initConfiguration() {
		// The manager is created only once per lifetime. A failed creation leaves it null, and
		// loadAll below would then throw NullPointerException.
		if (null == configurationManager) {
			StateHandlerBase manager;
			try {
				manager = createConfigurationManager();
			} catch (Throwable e) {
				e.printStackTrace();
				manager = null;
			}

			configurationManager = manager;
		}

		configurationManager.loadAll();
	}

	@Override
	public void closeConfiguration() {
		super.closeConfiguration();
		// Second pass on the EDT after a deferred close: clear the flag; the posted release runs.
		if (true == SwingUtilities.isEventDispatchThread() && true == closePending) {
			closePending = false;
			return;
		} else {
			if (closeState == 0) {
				// Double-checked claim of the close so only one caller moves closeState from 0 to
				// 1.
				synchronized (this) {
					if (closeState == 0) {
						closeState = 1;
						// Release must run on the Swing EDT. Off-EDT callers post it and return
						// without waiting.
						if (false == SwingUtilities.isEventDispatchThread()) {
							closePending = true;
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									closePending = false;
									try {
										releaseResources();
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
							});

							return;
						}
					}
				}
			} else {
				// A close already claimed is ignored. Any other state falls through to an
				// immediate release.
				if (closeState == 1) {
					return;
				}
			}
		}

		try {
			releaseResources();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** Release all resources required by the plugin **/
	protected void releaseResources() {
		if (null != wizardPanel) {
			// Callbacks are detached first so the panel cannot call back into this object while it
			// is torn down.
			wizardPanel.setFinishCallback(null);
			wizardPanel.removeActionListener(closeListener);
		}

		destroyConfigurationPanel();
		destroyPanels();
		// Disposal happens before the fields are nulled, because once nulled the objects cannot be
		// reached to dispose them.
		Disposer.dispose(new Object[] { configurationManager, storedConfiguration, wizardPanel });

		configurationManager = null;
		storedConfiguration = null;
		activeConfiguration = null;
		storedBackup = null;

		wizard = null;
		wizardPanel = null;
		panelWindow = null;
	}

	@Override
	public void showProperties(JFrame frame) {
		if (false == isWindowedService()) {
			return;
		}

		wizardMode = false;
		// A new properties session re-arms the close guard, as a wizard session does.
		closeState = 0;

		// First open, or an open after resources were released, loads and snapshots the
		// configuration. Reopening otherwise only tears down the old panels and keeps the current
		// stored data.
		if (panel == null || configurationManager == null) {
			initConfiguration();
			storeConfigurationCopy();
		} else {
			destroyPanels();
		}

		if (storedConfiguration != null) {
			try {
				// This backup is what componentHidden restores when the user dismisses the window
				// without finishing.
				storedBackup = (GuiConfiguration) storedConfiguration.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		panelWindow = createPanelWindow(frame);
		panelController = new SkinWizardAdapter(panelWindow);
		panel = createConfigurationPanel(panelController, panelWindow, 2);
		panelController.getFrame().getWindow().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				// The listener is one-shot: it removes itself so each window open registers
				// exactly one handler.
				panelController.getFrame().getWindow().removeComponentListener(this);

				// Restore the backup when the window was closed without finishing
				if (false == panel.isFinished() && storedBackup != null) {
					storedConfiguration = storedBackup;
					storedBackup = null;

					updateStore();
				}
			}
		});

		panelController.resetWizard();
	}

	protected abstract void updateStore();

	protected void setStoredConfiguration(GuiConfiguration configuration) {
		storedConfiguration = configuration;
	}

	@Override
	public boolean showWizardConfiguration(Wizard wizard, CreateWizard createWizard) {
		if (false == isWindowedService()) {
			return true;
		}

		super.showWizardConfiguration(wizard, createWizard);

		// A new wizard session re-arms the close guard and forces a fresh manager, so state from
		// an earlier session is not reused.
		closeState = 0;
		this.wizard = createWizard;
		wizardMode = true;
		configurationManager = null;

		initConfiguration();
		storeConfigurationCopy();
		wizardPanel = createConfigurationPanel(new SkinWizardAdapter(wizard), createWizard, 3);
		// The configuration manager serves as the finish callback, so finishing the wizard can
		// persist through it.
		wizardPanel.setFinishCallback(configurationManager);
		wizardPanel.addActionListener(closeListener);
		wizardPanel.setFinishListener(saveListener);
		String panelName = wizardPanel.getPanelTree().getRoot().getDefaultPanel();
		String userObject;
		try {
			// The wizard may hold a panel name to open, stored under "PLWIZARDPanelToSet" +
			// serviceKey. A non-String value is treated as absent.
			userObject = (String) wizard
					.getUserObject("PLWIZARDPanelToSet" + getConstant().getServiceKey());
		} catch (ClassCastException e) {
			userObject = null;
		}

		if (null == userObject) {
			userObject = panelName;
		}

		// If the requested panel does not exist in the tree, the tree's default panel is shown
		// instead.
		if (false == wizardPanel.goToPanel(userObject)) {
			wizardPanel.goToPanel(panelName);
		}

		return true;
	}

	/** Create configuration data manager **/
	protected StateHandlerBase createConfigurationManager() {
		return new XmlStateHandler(this, getClientServerConfigParams(), getServerConfigParams());
	}

	/**
	 * Creates the configuration panel with structure and callbacks.
	 * 
	 * @param wizardWindow
	 *            Host of the panel
	 * @param wizard
	 *            Wizard the panel belongs to
	 * @param mode
	 *            Interface mode: 3 for the wizard, 2 for the separate window
	 * @return ConfigurationWizardPanel
	 */
	protected ConfigurationWizardPanel createConfigurationPanel(WizardHost wizardWindow,
			CreateWizard wizard, int mode) {
		PanelNode panelRoot = PanelNode.createRoot();
		createPanelTree(panelRoot);
		PanelTree panelTree = new PanelTree(panelRoot);
		ConfigurationWizardPanel panel;
		// Mode 3 is the creation wizard and mode 2 the separate window. Any other value throws.
		// ENABLED picks TitledWizard over ConfigWizardBase in both modes.
		if (3 == mode) {
			if (true == ENABLED) {
				panel = new TitledWizard(wizardWindow, wizard, panelTree, storedConfiguration, mode,
					getAPI().skin, getConstant());
			} else {
				panel = new ConfigWizardBase(wizardWindow, wizard, panelTree, storedConfiguration,
					mode, getAPI().skin, getConstant());
			}
		} else {
			if (2 != mode) {
				throw new IllegalArgumentException("Invalid interface mode");
			}
			if (true == ENABLED) {
				panel = new TitledWizard(wizardWindow, wizard, panelTree, storedConfiguration, mode,
					getAPI().skin, getConstant());
			} else {
				panel = new ConfigWizardBase(wizardWindow, wizard, panelTree, storedConfiguration,
					mode, getAPI().skin, getConstant());
			}
		}

		try {
			// An initialization failure is only printed, and the panel is still returned partly
			// initialized.
			panel.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return panel;
	}

	/**
	 * Create the window used to display the wizard panel
	 * 
	 * @param parentFrame
	 *            Reference to parent frame
	 * @return Window which will show GUI
	 */
	protected SkinWizard createPanelWindow(JFrame parentFrame) {
		// Dimension index 0, 1 and 2 give the minimum, default and maximum window size for
		// interface 1.
		Dimension minimumSize = getConstant().getDimension(getAPI().skin.getSkin(), 1, 0);
		Dimension defaultSize = getConstant().getDimension(getAPI().skin.getSkin(), 1, 1);
		Dimension maximumSize = getConstant().getDimension(getAPI().skin.getSkin(), 1, 2);
		return new SkinWizard(getAPI().skin.getSkin(), parentFrame, getPanelTitle(),
			minimumSize, defaultSize, maximumSize, false, true);
	}

	/**
	 * Get the title for the wizard panel
	 * 
	 * @return String for the panel title
	 */
	protected String getPanelTitle() {
		return getName();
	}

	/**
	 * Overriding configurations should create their panels here in tree
	 * structure.
	 * 
	 * @param base
	 *            Base for the tree (root of the tree)
	 */
	protected abstract void createPanelTree(DefaultMutableTreeNode base);

	/**
	 * Returns the constant provider for this object
	 * 
	 * @return Object's constant provider
	 */
	@Override
	public abstract ExtensionConstants getConstant();

	/** Get client side configuration parameters **/
	protected abstract ConfigurationParams getClientServerConfigParams();

	/** Get server side configuration parameters **/
	protected abstract ConfigurationParams getServerConfigParams();

	@Override
	public void setClientServerData(String data) {
		// In wizard mode, data goes to the create wizard rather than this object's fields, so the
		// same accessors serve both modes.
		if (true == wizardMode) {
			wizard.setData(data);
		} else {
			this.data = data;
		}
	}

	@Override
	public String getClientServerData() {
		if (true == wizardMode) {
			return wizard.getData();
		}
		return data;
	}

	@Override
	public void setServerData(String serverData) {
		if (true == wizardMode) {
			wizard.setServerData(serverData);
		} else {
			this.serverData = serverData;
		}
	}

	@Override
	public String getServerData() {
		if (true == wizardMode) {
			return wizard.getServerData();
		}
		return serverData;
	}

	/**
	 * We're in wizard mode, as opposed to configuration mode
	 * 
	 * @return in wizard mode if true
	 */
	public boolean isWizardMode() {
		return wizardMode;
	}

	@Override
	public void setCookieData(String cookieData) {
		// Cookie data is not supported by configuration services. Any call throws.
		throw new IllegalStateException();
	}

	@Override
	public String getCookieData() {
		throw new IllegalStateException();
	}

	/**
	 * Makes sure the skin text support is initialized.
	 */
	private final void initializeSkinApi() {
		TextMeasure.initialize(api);
	}

	// instanced content
	@Override
	public void initializeContentShare(InstancePanel panel) {
		try {
			super.initializeContentShare(panel);
			// Content sharing is always outside wizard mode, so data accessors use the local
			// fields.
			wizardMode = false;

			contentPanel = panel;

			initConfiguration();
			doInitializeContentShare();
		} catch (Throwable e) {
			Debug.logException(e);
		}
	}

	protected void doInitializeContentShare() {
	}

	@Override
	public void closeContentShare(boolean closing) {
		try {
			doCloseContentShare(closing);
		} catch (Throwable e) {
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}

		// The panel reference is cleared even when the subclass hook throws.
		contentPanel = null;
		super.closeContentShare(closing);
	}

	protected void doCloseContentShare(boolean closing) {
	}

	@Override
	public String[] getContentShareData() {
		try {
			// Saves first so data and serverData hold the latest configuration before they are
			// packed.
			saveConfiguration();
		} catch (Throwable e) {
			Debug.logException(e, Debug.ErrorLevel.WARNING);
		}

		// The save still runs when sharing is disabled. Only the return value is suppressed.
		if (contentShareDisabled) {
			return null;
		}

		if ((null == data || data.length() <= 0)
				&& (null == serverData || serverData.length() <= 0)) {
			Debug.printMessage("Content Share Data is empty for " + this, Debug.ErrorLevel.INFO, false);
		}
		int initNumber = 0;

		// initNumber is always 1 here, so the result always has two entries.
		initNumber = Math.max(1, initNumber);

		String[] shares = new String[initNumber + 1];

		// index 1 holds the client data, index 0 the server data
		shares[1] = null != data ? data : "";
		// Null values become empty strings, so both entries are never null.
		shares[0] = null != serverData ? serverData : "";

		return shares;
	}
}
