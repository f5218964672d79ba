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

import qnext.external.services.common.ServiceConstant;
import qnext.external.services.common.config.ConfigurableService;
import qnext.external.services.common.config.ConfigurationStore;
import qnext.external.services.common.config.DefaultConfigurationStore;
import qnext.external.services.common.config.ServiceConfigParams;
import qnext.external.services.common.gui.config.ConfigDialog;
import qnext.external.services.common.gui.config.ConfigPanel;
import qnext.external.services.common.gui.config.legacy.LegacyConfigPanel;
import qnext.external.services.common.gui.config.navigation.ConfigPanelImpl;
import qnext.external.services.common.gui.config.tree.PanelTreeBuilder;
import qnext.external.services.common.gui.config.tree.PanelTreeModel;
import qnext.external.services.common.gui.config.window.ConfigDialogImpl;
import qnext.external.services.common.gui.config.window.ConfigWindow;
import qnext.external.services.common.gui.skin.SkinHelper;
import qnext.external.services.common.gui.skin.ZoneConfig;
import qnext.external.services.common.gui.skin.ZoneConfigFactory;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

/**
 * Configuration side of a service. It builds the properties dialog or the wizard page over a
 * ConfigurationStore and a ZoneConfig, and releases them all again when the configuration closes.
 */
public abstract class AbstractConfigurationService extends DefaultConfiguration
		implements ConfigurationApi, ConfigurableService {

	protected static final boolean debugEnabled = false;
	protected static final boolean traceEnabled = true;

	protected ZoneConfig zoneConfig;
	protected ZoneConfig savedConfig;
	protected ConfigWindow configWindow;
	protected ConfigDialog dialog;
	protected ConfigPanel configPanel;
	protected boolean wizardMode;
	protected CreateWizard createWizard;
	protected ConfigurationStore configStore;
	protected ConfigPanel wizardPanel;
	protected InstancePanel contentSharePanel;

	/**
	 * Return the identification of this service, or null if it cannot be read.
	 */
	public String getIdentification() {
		// Any failure while reading the constant is logged and turned into a null return, so
		// callers must handle null.
		String tmpIdentification = null;
		try {
			tmpIdentification = getConstant().getConfigurationIdentification();
		} catch (Throwable t1) {
			ErrorLog.log(t1, ErrorLog.ErrorLevel.ERROR);
		}
		return tmpIdentification;
	}
	/**
	 * Return the version of this service.
	 * @return The version of the service, or null if it cannot be read
	 */
	public String getVersion() {
		String tmpVersion = null;
		try {
			tmpVersion = getConstant().getConfigurationVersion();
		} catch (Throwable t1) {
			ErrorLog.log(t1, ErrorLog.ErrorLevel.ERROR);
		}
		return tmpVersion;
	}

	/**
	 * This method allows services to indicate if they should be treated as a Main
	 * Service at runtime.
	 */
	public final boolean isMainService() {
		// Role flags are bits of one value: 1 main, 2 supporting, 4 instanced, 8 instanced with
		// content, 16 configurable. A service may carry several at once.
		return getConstant().hasFlag(1);
	}

	/**
	 * This method allows services to indicate if they should be treated as a
	 * Supporting Service at runtime.
	 */
	public final boolean isSupportingService() {
		return getConstant().hasFlag(2);
	}

	/**
	 * Check if service is instanced service
	 * @return true if this is instanced service, false otherwise
	 */
	public final boolean isInstancedService() {
		return getConstant().hasFlag(4);
	}

	/**
	 * Check if service is instanced service and has a content
	 * @return true if this is instanced service, and has a content false otherwise
	 */
	public boolean isInstancedContentService() {
		return getConstant().hasFlag(8);
	}

	public final boolean isConfigurable() {
		return getConstant().hasFlag(16);
	}

	/**
	 * Returns null when the skin API is missing or the key has no entry. Both cases only log a
	 * warning, so every caller supplies its own fallback text.
	 */
	private final String getSkinString(String stringId) {
		String outString = null;
		if (null != api && null != api.skin) {
			// The skin is initialized before the lookup so the string table is loaded.
			ensureSkinInitialized();
			outString = api.skin.getSkin().findStringTableEntry(stringId, true);
			if (null == outString) {
				ErrorLog.log("Cannot find string: " + stringId, ErrorLog.ErrorLevel.WARNING, false);
			}
		} else {
			ErrorLog.log("Skin API is not initialized when try to get string: " + stringId,
					ErrorLog.ErrorLevel.WARNING, false);
		}
		return outString;
	}

	/**
	 * With a service key of "CHAT" and the postfix "CATEGORY", this gives "IDS_CHAT_CATEGORY".
	 */
	private String buildStringKey(final String aPostFix) {
		return "IDS_" + getConstant().getServiceKey() + '_' + aPostFix;
	}

	@Override
	public final String getInstancedCategory() {
		String ret = null;
		// Only instanced services look up their own category. Others, and instanced ones with no
		// skin entry, fall back to the superclass value.
		if (true == isInstancedService()) {
			ret = getSkinString(buildStringKey("CATEGORY"));
		}
		if (null == ret) {
			ret = super.getInstancedCategory();
		}
		return ret;
	}

	public String getShortDescription() {
		String ret = getSkinString(buildStringKey("DESCR_SHORT"));
		if (null == ret) {
			// If the skin has no entry, a generated text is used, so this method never returns
			// null through this path.
			ret = getConstant().getStringForType(3) + " Short Description";
		}
		return ret;
	}

	public String getLongDescription() {
		String ret = getSkinString(buildStringKey("DESCR_LONG"));
		if (null == ret) {
			ret = getConstant().getStringForType(3) + " Long Description";
		}
		return ret;
	}

	@Override
	public String getContentTooltip() {
		String ret = null;
		// Only content services have a content tooltip key. Otherwise the superclass tooltip is
		// used.
		if (true == isInstancedContentService()) {
			ret = getSkinString(buildStringKey("DESCR_CONTENT"));
		}
		if (null == ret) {
			ret = super.getContentTooltip();
		}
		return ret;
	}

	public String getName() {
		return getConstant().getStringForType(1);
	}

	public Insets getDefaultLocation() {
		return getConstant().getDefaultLocation();
	}


	protected static final void ignoreMessage(final String msg) {
		// Do-nothing
	}

	public boolean initializeConfiguration(JPanel aConfigUI, String aHelpFileName, String aServiceName) {
		boolean enabled = true;

		// enabled is always true here, so the panel is always initialized.
		if (true == enabled) {
			enabled = initializePanel(
					ZoneConfigFactory.create(aConfigUI, api.skin, SkinWindow.getSkinFrame(aConfigUI)));
		}
		return enabled;
	}

	protected boolean initializePanel(JPanel configPanel) {
		return true;
	}

	protected void releaseResources() {
	}

	/**
	 * The dialog is disposed before the panel is destroyed. Both fields keep their references
	 * afterwards.
	 */
	protected void disposeViews() {
		if (null != dialog) {
			dialog.dispose();
		}
		if (null != configPanel) {
			configPanel.destroy();
		}
	}

	/**
	 * Applies the configuration
	 */
	public void applyConfiguration() {
		// Commit comes before the save so the store writes the values just entered. With no panel
		// open there is nothing to commit, and the dialog is not touched.
		if (null != configPanel) {
			configPanel.commit();
			saveConfiguration();
			dialog.close();
		} else {
			// Nothing to apply
		}
	}

	/**
	 * Allow subclass to modify anything before save call
	 * of the ConfigurationStore.save() method
	 */
	public void onSaveConfiguration() {
		// Do nothing here
	}

	/**
	 * Save the configuration for this service.
	 */
	public void saveConfiguration() {
		// The backup is taken first, so savedConfig holds the state that is about to be written.
		// The subclass hook then runs before the store saves.
		backupZoneConfig();
		onSaveConfiguration();
		if (null != configStore) {
			configStore.save();
		} else {
			ErrorLog.log("Attempt to save configuration was performed, but data are not set",
					ErrorLog.ErrorLevel.WARNING, false);
		}
	}

	///------------------ Helper method ---------------------------------------
	protected void backupZoneConfig() {
		if (null == zoneConfig) {
			reportUninitialized();
		} else {
			try {
				// The copy is a clone, so later edits to zoneConfig do not reach savedConfig. A
				// failed clone leaves no backup at all.
				savedConfig = (ZoneConfig) zoneConfig.clone();
			} catch (CloneNotSupportedException e) {
				// Something went wrong
				savedConfig = null;
			}
		}
	}

	private void reportUninitialized() {
		ErrorLog.log("Trying to store not initialyzed zoneConfiguration", ErrorLog.ErrorLevel.WARNING,
				false);
	}

	/**
	 * The store is created only once per session and kept until releaseAll clears it. init is run
	 * on every call, including when the store already exists.
	 */
	protected void initConfiguration() {
		if (null == configStore) {
			ConfigurationStore store = null;

			try {
				// Any failure while creating the store is printed, and the field stays null.
				store = createConfigStore();
			} catch (Throwable t) {
				t.printStackTrace();
				store = null;
			}

			configStore = store;
		}

		if (null != configStore) {
			configStore.init();
		}
	}

	// 0: no close in progress, 1: release pending
	private int closeState = 0;

	/**
	 * closePending is set when a release was handed to the event thread, and cleared when it runs.
	 * A close call made on that thread meanwhile consumes the flag instead of releasing a second
	 * time.
	 */
	private boolean closePending;

	private ZoneConfig snapshotConfig;


	/**
	 * Function called when the zone's configuration window is closed. This method
	 * should be overriden if needed.
	 */
	@Override
	public void closeConfiguration() {
		// The superclass is always notified first, even when this call ends up releasing nothing.
		super.closeConfiguration();
		if ((true == SwingUtilities.isEventDispatchThread()) && (true == closePending)) {
			closePending = false;
			return;
		} else {
			// Off the event thread, the first caller to claim state 0 defers releaseAll to the
			// event thread and returns. On the event thread, the claim falls through to an
			// immediate release. Once the state is 1, later calls return without releasing again.
			if ((0 == closeState)
					|| ((0 == closeState) && (true == SwingUtilities.isEventDispatchThread()))) {
				// The state is checked again under the lock, so two threads closing at once claim
				// the release only once.
				synchronized (this) {
					if (0 == closeState) {
						closeState = 1;
						if (false == SwingUtilities.isEventDispatchThread()) {
							closePending = true;
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									closePending = false;
									try {
										releaseAll();
									} catch (Throwable t) {
										t.printStackTrace();
									}
								}
							});
							return;
						}
					} else {
						// Nothing to do
					}
				}
			} else {
				if (1 == closeState) {
					return;
				}
			}
		}
		try {
			releaseAll();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * The wizard panel is detached from the store and the close listener before the resources go.
	 * This keeps a late close event from calling back into a half-released service.
	 */
	protected void releaseAll() {
		if (null != wizardPanel) {
			wizardPanel.setConfigurationStore(null);
			wizardPanel.removeCloseListener(closeListener);
		}
		releaseResources();
		disposeViews();

		// Everything is handed to RM before the fields are cleared, because the array needs the
		// live references.
		Disposer.dispose(new Object[] { configStore, zoneConfig, wizardPanel });

		// After this, the configuration must be set up again by showProperties or
		// showWizardConfiguration before it can be used.
		configStore = null;
		zoneConfig = null;
		savedConfig = null;
		snapshotConfig = null;

		createWizard = null;
		wizardPanel = null;
		configWindow = null;
	}

	/**
	 * Allow the user to specify the properties for this service.
	 */
	public void showProperties(JFrame parent) {
		if (false == isConfigurable()) {
			return;
		}

		// Dialog mode routes the data accessors to this service's own fields rather than to the
		// create wizard.
		wizardMode = false;
		// Resetting the state lets this dialog's close run a fresh release, even after an earlier
		// one.
		closeState = 0;

		// The store and backup are built for the first dialog and again after a release. Otherwise
		// a reopen reuses them and only throws away the old views.
		if ((configPanel == null) || (configStore == null)) {
			initConfiguration();
			backupZoneConfig();
		} else {
			disposeViews();
		}
		if (zoneConfig != null) {
			try {
				// This snapshot lets a dialog closed without changes roll zoneConfig back to its
				// state at opening.
				snapshotConfig = (ZoneConfig) zoneConfig.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		configWindow = createConfigWindow(parent);

		dialog = new ConfigDialogImpl(configWindow);
		configPanel = createConfigPanel(dialog, configWindow, 2);

		// The listener removes itself on the first hide, so each dialog restores from the snapshot
		// at most once.
		dialog.getContainer().getWindow().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				dialog.getContainer().getWindow().removeComponentListener(this);
				// The snapshot is restored only when the panel reports no changes and a snapshot
				// exists. It is then cleared so it cannot be applied twice.
				if (false == configPanel.hasChanges() && null != snapshotConfig) {
					zoneConfig = snapshotConfig;
					snapshotConfig = null;
					updateStore();
				}
			}
		});

		dialog.show();
	}

	/**
	 * Used for update config store with new config
	 */
	protected abstract void updateStore();

	/**
	 * Used for set new config
	 *
	 */
	protected void setZoneConfig(final ZoneConfig aZoneConfig) {
		zoneConfig = aZoneConfig;
	}

	/**
	 * Optional method to handle a user defined wizard option.
	 * @param wizard The wizard the was created by the call to
	 *               createWizardConfiguration.
	 * @param createWizard The create wizard this wizard was created from.
	 * @return always true
	 */
	@Override
	public boolean showWizardConfiguration(Wizard wizard, CreateWizard createWizard) {
		// Services that are not configurable add no page, but still report success to the wizard.
		if (false == isConfigurable()) {
			return true;
		}
		super.showWizardConfiguration(wizard, createWizard);
		// Resetting the state lets this wizard's close run a fresh release, even after an earlier
		// one.
		closeState = 0;

		this.createWizard = createWizard;
		wizardMode = true;
		// The store is dropped so initConfiguration builds a new one for this wizard, not the
		// dialog's.
		configStore = null;

		initConfiguration();
		backupZoneConfig();

		wizardPanel = createConfigPanel(new ConfigDialogImpl(wizard), createWizard, 3);

		wizardPanel.setConfigurationStore(configStore);
		wizardPanel.addCloseListener(closeListener);
		wizardPanel.addSaveListener(saveListener);

		String defaultPanelName = wizardPanel.getNavigation().getCurrentPage().getDefaultPageName();
		String panelNameToSet;
		try {
			// The wizard may name a starting page per service key. A value that is not a String is
			// treated as absent.
			panelNameToSet = (String) wizard.getUserObject("PLWIZARDPanelToSet" + getConstant().getServiceKey());
		} catch (ClassCastException ee) {
			panelNameToSet = null;
		}
		if (null == panelNameToSet) {
			panelNameToSet = defaultPanelName;
		}
		// If the named page cannot be selected, the wizard falls back to the navigation's default
		// page.
		if (false == wizardPanel.selectPage(panelNameToSet)) {
			wizardPanel.selectPage(defaultPanelName);
		}
		return true;
	}

	private ActionListener closeListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			closeConfiguration();
		}
	};

	private ActionListener saveListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			onSaveConfiguration();
		}
	};

	/**
	 *
	 * @return ConfigurationStore or null
	 */
	protected ConfigurationStore createConfigStore() {
		// Both parameter sets come from the subclass, which decides what is stored on each side.
		return new DefaultConfigurationStore(this, getClientServerConfigParams(), getServerConfigParams());
	}

	/**
	 * Builds the configuration panel; mode 3 is the wizard, mode 2 the dialog.
	 */
	protected ConfigPanel createConfigPanel(ConfigDialog aDialog, CreateWizard aCreateWizard,
			int aMode) {
		final PanelTreeBuilder ptBuilder = PanelTreeBuilder.getInstance();

		createPanelTree(ptBuilder);

		PanelTreeModel ptModel = new PanelTreeModel(ptBuilder);
		ConfigPanel result = null;
		// Modes 3 (wizard) and 2 (dialog) both build ConfigPanelImpl here. Any other mode throws.
		if (3 == aMode) {
			final boolean useNavigation = 1 == 1;
			if (true == useNavigation) {
				result = new ConfigPanelImpl(aDialog, aCreateWizard, ptModel, zoneConfig, aMode, getAPI().skin,
						getConstant());
			} else {
				result = new LegacyConfigPanel(aDialog, aCreateWizard, ptModel, zoneConfig, aMode, getAPI().skin,
						getConstant());
			}
		} else {
			if (2 == aMode) {
				final boolean useNavigationInDialog = 1 == 1;
				if (true == useNavigationInDialog) {
					result = new ConfigPanelImpl(aDialog, aCreateWizard, ptModel, zoneConfig, aMode, getAPI().skin,
							getConstant());
				} else {
					result = new LegacyConfigPanel(aDialog, aCreateWizard, ptModel, zoneConfig, aMode, getAPI().skin,
							getConstant());
				}
			} else {
				throw new IllegalArgumentException("Invalid interface mode");
			}
		}

		// A failed initialize is only printed, and the panel is still returned and used.
		try {
			result.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected ConfigWindow createConfigWindow(JFrame parent) {
		// The last argument picks which size to read: 0 minimum, 1 maximum, 2 preferred.
		Dimension min = getConstant().getDimension(getAPI().skin.getSkin(), 1, 0);
		Dimension maximum = getConstant().getDimension(getAPI().skin.getSkin(), 1, 1);
		Dimension preferred = getConstant().getDimension(getAPI().skin.getSkin(), 1, 2);

		return new ConfigWindow(getAPI().skin.getSkin(), parent, getTitleProperties(), min, maximum, preferred, false,
				true);
	}

	protected String getTitleProperties() {
		return getName();
	}

	protected abstract void createPanelTree(DefaultMutableTreeNode aTreeNode);

	public abstract ServiceConstant getConstant();

	protected abstract ServiceConfigParams getClientServerConfigParams();

	protected abstract ServiceConfigParams getServerConfigParams();

	public void setConfigurationData(String configData) {
		// In wizard mode the data lives in the create wizard, so createWizard must be set whenever
		// wizardMode is true.
		if (true == wizardMode) {
			createWizard.setData(configData);
		} else {
			data = configData;
		}
	}

	public String getConfigurationData() {
		if (true == wizardMode) {
			return createWizard.getData();
		}
		return data;
	}

	public void setServerConfigData(String serverConfigData) {
		if (true == wizardMode) {
			createWizard.setServerData(serverConfigData);
		} else {
			serverData = serverConfigData;
		}
	}

	public String getServerConfigData() {
		if (true == wizardMode) {
			return createWizard.getServerData();
		}
		return serverData;
	}

	public boolean isWizardMode() {
		return wizardMode;
	}

	public void setLegacyData(String legacyData) {
		throw new IllegalStateException();
	}

	public String getLegacyData() {
		throw new IllegalStateException();
	}

	private final void ensureSkinInitialized() {
		SkinHelper.initialize(api);
	}

	/**
	 * Initialize the GUIs needed for thumbnail and conference display.
	 * @param contentSharePanel The InstancePanel component that will be used to
	 *                          display this content.
	 */
	@Override
	public void initializeContentShare(InstancePanel contentSharePanel) {
		try {
			super.initializeContentShare(contentSharePanel);

			wizardMode = false;
			this.contentSharePanel = contentSharePanel;
			initConfiguration();
			doInitializeContentShare();
		} catch (Throwable tw) {
			ErrorLog.log(tw);
		}
	}

	/**
	 * Default implementation, ma be overriden
	 */
	protected void doInitializeContentShare() {
		// Do nothing
	}

	/**
	 * Function called when the conference display or thumbnail is closed.
	 * @param closed passed on to doCloseContentShare and the superclass
	 */
	@Override
	public void closeContentShare(boolean closed) {
		try {
			doCloseContentShare(closed);
		} catch (Throwable t) {
			ErrorLog.log(t, ErrorLog.ErrorLevel.ERROR);
		}

		contentSharePanel = null;
		super.closeContentShare(closed);
	}

	/**
	 * Default implementation, may be overriden
	 * @param closed
	 */
	protected void doCloseContentShare(boolean closed) {
		// Do nothing
	}

	protected boolean contentShareDisabled;

	/**
	 * Saves the configuration and returns the service data: [0] server data,
	 * [1] client data. Returns null when content share is disabled.
	 */
	public String[] getContentShareData() {

		// The save runs first so the returned strings reflect the latest edits. A failed save is
		// logged and the old data is still returned.
		try {
			saveConfiguration();
		} catch (Throwable tr1) {
			ErrorLog.log(tr1, ErrorLog.ErrorLevel.ERROR);
		}
		String[] result = null;
		if (contentShareDisabled) {
			result = null;
		} else {
			// Empty data is only logged as a warning. The array is still returned.
			if ((null == data || data.length() <= 0) && (null == serverData || serverData.length() <= 0)) {
				ErrorLog.log("Content Share Data is empty for " + this, ErrorLog.ErrorLevel.WARNING,
						false);
			}
			/* Result looks like this
			 * [0]     Server Data
			 * [1]     Client Data
			 */
			result = new String[Math.max(1, 0) + 1];

			// This is always a two-element array, and null fields become empty strings.
			result[1] = (null != data ? data : "");

			result[0] = (null != serverData ? serverData : "");
		}
		return result;
	}
}
