/*
 * Gives an editable service its configuration window, shown either as a standalone properties
 * frame (showProperties) or as a page of a creation wizard (showWizardConfiguration).
 * Identification, version, flags and localized strings come from the ServiceConstant returned by
 * getConstant() and the skin string table, with fallbacks when a lookup fails. Both display paths
 * call initConfiguration to obtain the ConfigurationData, clone the live GuiConfiguration as a
 * snapshot, and build a panel through createConfigPanel from the subclass's panel tree. In wizard
 * mode the client and server data accessors go to the CreateWizard instead of the inherited
 * fields. closeConfiguration tears all of this down on the Swing thread through destroyResources,
 * guarded by closeState and closeScheduled.
 */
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

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.diagnostics.reporting.ErrorReporter.ErrorLevel;
import qnext.external.services.common.ServiceConstant;
import qnext.external.services.common.config.ClientServerConfiguration;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.config.ConfigurationContract;
import qnext.external.services.common.config.ConfigurationData;
import qnext.external.services.common.gui.config.ConfigWindow;
import qnext.external.services.common.gui.config.ConfigurationPanel;
import qnext.external.services.common.gui.config.tree.PanelTree;
import qnext.external.services.common.gui.config.tree.PanelTreeModel;
import qnext.external.services.common.gui.config.list.ListConfigPanel;
import qnext.external.services.common.gui.config.tabbed.TabbedConfigPanel;
import qnext.external.services.common.gui.config.window.ConfigWindowImpl;
import qnext.external.services.common.gui.config.window.WindowConfiguration;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinPanelFactory;
import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.external.services.lib.external.util.cleanup.ObjectCleaner;
import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

public abstract class ConfigurationService extends DefaultConfiguration implements ConfigurationHost,
    ConfigurationContract {

    protected static final boolean verboseLogging = false;

    protected static final boolean forceSkinReload = true;

    /**
     * Panel of the standalone properties window; the wizard page is kept separately in
     * wizardPanel.
     */
    protected ConfigurationPanel configPanel;

    /**
     * Persistent data built by createConfigParams; saveConfiguration writes through it.
     */
    protected ConfigurationData configParams;

    /**
     * Clone of configuration taken by copyConfigurationSnapshot; set to null when cloning is not
     * supported.
     */
    protected GuiConfiguration workingConfiguration;

    /**
     * Live configuration handed to every panel built by createConfigPanel; replaced by
     * savedConfiguration when the properties window is hidden without applying.
     */
    protected GuiConfiguration configuration;

    protected WindowConfiguration frameConfiguration;

    protected ConfigWindow panelContainer;

    /** Wizard mode is set when creating a new Zone using a wizard. */
    protected boolean wizardMode;

    /**
     * Target of the client and server data accessors while wizardMode is set.
     */
    protected CreateWizard createWizard;

    protected ConfigurationPanel wizardPanel;

    /**
     * Set by initializeContentShare and cleared by closeContentShare.
     */
    protected InstancePanel instancePanel;

    /**
     * 0 while a close may still start, 1 once one has started; showProperties and
     * showWizardConfiguration reset it to 0.
     */
    private int closeState = 0;

    /**
     * Set when a close was queued with invokeLater from a thread other than the event dispatch
     * thread.
     */
    private boolean closeScheduled = false;

    /**
     * Clone taken when the properties window opens, restored when it is hidden; applyConfiguration
     * clears it so applied edits are kept.
     */
    private GuiConfiguration savedConfiguration;

    /**
     * Added to the wizard panel so closing the wizard page closes the configuration;
     * destroyResources removes it.
     */
    private ActionListener closeListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            closeConfiguration();
        }
    };

    private ActionListener saveListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            onSave();
        }
    };

    /**
     * When set, getContentShareData still saves but returns null instead of the data.
     */
    protected boolean noContentShare;

    /*
    ========================================================
        Service Interface API implementation
    ========================================================
    */

    public String getIdentification() {

        String identification = null;

        // Any failure in getConstant() is reported, and null is returned instead of being thrown.
        try {
            identification = getConstant().getIdentification();
        }

        catch (Throwable e) {
            ErrorReporter.report(e, ErrorLevel.ERROR);
        }

        return identification;
    }

    public String getVersion() {

        String version = null;

        try {
            version = getConstant().getVersion();
        }

        catch (Throwable e) {
            ErrorReporter.report(e, ErrorLevel.ERROR);
        }

        return version;
    }

    public final boolean isMainService() {
        return getConstant().hasFlag(1);
    }

    public final boolean isSupportingService() {
        return getConstant().hasFlag(2);
    }

    public final boolean isInstancedService() {
        return getConstant().hasFlag(4);
    }

    public boolean isInstancedContentService() {
        return getConstant().hasFlag(8);
    }

    public final boolean isEditableService() {
        // Only editable services open a properties window or add a wizard page; the other services
        // return from those calls at once.
        return getConstant().hasFlag(16);
    }

    /*
    ========================================================
        Service Localization API implementation
    ========================================================
    */

    private final String lookupString(String key) {

        String string = null;

        // Returns null with a warning when the skin API is missing or the key is absent; every
        // caller supplies its own fallback.
        if (null != api && null != api.skin) {
            initSkinApi();

            string = api.skin.getSkin().findStringTableEntry(key, true);

            if (null == string) ErrorReporter.report("Cannot find string: " + key, ErrorLevel.WARNING, false);
        }

        else ErrorReporter.report("Skin API is not initialized when try to get string: " + key,
            ErrorLevel.WARNING, false);

        return string;
    }

    private String buildStringKey(String name) {
        // For a constant key of NOTES and the name DESCR_SHORT, the key is IDS_NOTES_DESCR_SHORT.
        return "IDS_" + getConstant().getKey() + '_' + name;
    }

    @Override
    public final String getInstancedCategory() {

        String category = null;

        // Services that are not instanced skip the string lookup and always take the inherited
        // category.
        if (true == isInstancedService()) category = lookupString(buildStringKey("CATEGORY"));

        if (null == category) category = super.getInstancedCategory();

        return category;
    }

    public String getShortDescription() {

        String description = lookupString(buildStringKey("DESCR_SHORT"));

        // When no string table entry exists, a placeholder is built from the constant's label,
        // such as "Notes Short Description" for a label of "Notes".
        if (null == description) description = getConstant().getLabel(3)
            + " Short Description";

        return description;
    }

    public String getLongDescription() {

        String description = lookupString(buildStringKey("DESCR_LONG"));

        if (null == description) description = getConstant().getLabel(3)
            + " Long Description";

        return description;
    }

    @Override
    public String getContentTooltip() {

        String description = null;

        if (true == isInstancedContentService()) description = lookupString(buildStringKey("DESCR_CONTENT"));

        if (null == description) description = super.getContentTooltip();

        return description;
    }

    public String getName() {
        return (getConstant().getLabel(1));
    }

    public Insets getDefaultLocation() {
        return getConstant().getLocation();
    }

    protected static final void ignoreMessage(String message) {
        // Ignore...
    }

    public boolean initializeConfiguration(JPanel content, String panelName, String frameName) {

        boolean initialized = true;

        // The content is wrapped in a skinned panel tied to its skin frame, and the result comes
        // from the initConfigurationPanel hook.
        if (true == initialized) initialized = initConfigurationPanel(SkinPanelFactory.create(content, api.skin,
            SkinWindow.getSkinFrame(content)));

        return initialized;
    }

    protected boolean initConfigurationPanel(JPanel panel) {
        return true;
    }

    protected void onBeforeClose() {
        // Override...
    }

    protected void releasePanels() {
        // Called before new panels are built when the window is reopened, and during teardown.
        if (null != panelContainer) panelContainer.release();

        if (null != configPanel) configPanel.close();
    }

    public void applyConfiguration() {
        if (null != configPanel) {
            // The panel's edits are committed first, so that the save below includes them.
            configPanel.commit();
            saveConfiguration();
            // The applied configuration is kept: the copy taken on open is not restored on hide.
            savedConfiguration = null;
            panelContainer.hide();
        }
    }

    public void onSave() {
        // User Friendly Override Method
    }

    public void saveConfiguration() {
        // The snapshot is taken before the onSave hook and before configParams persists the data.
        copyConfigurationSnapshot();
        onSave();

        if (null != configParams) configParams.save();

        else ErrorReporter.report("Attempt to save configuration was performed, but data are not set",
            ErrorLevel.WARNING, false);
    }

    protected void copyConfigurationSnapshot() {
        if (null == configuration) reportNotInitialized();

        else {
            try {
                workingConfiguration = (GuiConfiguration) configuration.clone();
            }

            catch (CloneNotSupportedException e) {
                // A configuration that cannot be cloned leaves no snapshot rather than a stale
                // one.
                workingConfiguration = null;
            }
        }
    }

    private void reportNotInitialized() {
        ErrorReporter.report("Trying to store not initialyzed zoneConfiguration", ErrorLevel.WARNING, false);
    }

    protected void initConfiguration() {

        // Existing data are reused and only re-initialized; showWizardConfiguration clears
        // configParams first so that it gets a fresh instance.
        if (null == configParams) {
            ConfigurationData data;

            try {
                data = createConfigParams();
            }

            catch (Throwable e) {
                e.printStackTrace();
                data = null;
            }

            configParams = data;
        }

        configParams.initialize();
    }

    @Override
    public void closeConfiguration() {

        // The inherited close runs on every call, before the guard below decides whether to tear
        // anything down.
        super.closeConfiguration();

        // Release resources on the Swing thread, asynchronously when called from another thread...
        if (true == SwingUtilities.isEventDispatchThread() && true == closeScheduled) closeScheduled = false;

        else if (closeState == 0) synchronized (this) {
            // Checked again under the lock, so that only one caller moves closeState from 0 to 1.
            if (closeState == 0) {
                closeState = 1;

                // Schedule the close...
                if (false == SwingUtilities.isEventDispatchThread()) {
                    // Off the event dispatch thread the teardown is queued and this call returns;
                    // if closeConfiguration is then called on the event dispatch thread while the
                    // task is pending, it clears the flag and tears down at once.
                    closeScheduled = true;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                destroyResources();
                            }

                            catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }
            }
        }

        // Close already in progress...
        else if (closeState == 1) return;

        // On the event dispatch thread the teardown runs inline, and any failure is printed, not
        // rethrown.
        try {
            destroyResources();
        }

        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void destroyResources() {

        // The wizard panel is detached from its data and close listener first, so tearing it down
        // does not trigger closeConfiguration again.
        if (null != wizardPanel) {
            wizardPanel.setData(null);
            wizardPanel.removeCloseListener(closeListener);
        }

        // The subclass hook runs while the panels and data are still in place.
        onBeforeClose();

        releasePanels();

        // The data, configuration and wizard panel are handed to ObjectCleaner before the
        // references are dropped.
        ObjectCleaner.clear(new Object[] { configParams, configuration, wizardPanel });

        configParams = null;
        configuration = null;
        workingConfiguration = null;
        savedConfiguration = null;
        createWizard = null;
        wizardPanel = null;
        frameConfiguration = null;
    }

    public void showProperties(JFrame frame) {

        if (false == isEditableService()) return;

        // A properties window is never in wizard mode, and resetting closeState lets the next
        // close proceed.
        wizardMode = false;
        closeState = 0;

        // The first open, or an open after teardown (configParams null), builds the data and
        // snapshot; otherwise the previous panels are released before new ones replace them.
        if (configPanel == null || null == configParams) {
            initConfiguration();
            copyConfigurationSnapshot();
        }

        else releasePanels();

        if (null != configuration) {
            try {
                // This copy is what componentHidden restores if the user closes the window without
                // applying.
                savedConfiguration = (GuiConfiguration) configuration.clone();
            }

            catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        frameConfiguration = createFrameConfiguration(frame);

        // set up our internal frame panel
        panelContainer = new ConfigWindowImpl(frameConfiguration);

        // Type 2 selects the window mode of createConfigPanel; the wizard path passes 3.
        configPanel = createConfigPanel(panelContainer, null, 2);

        /*
         * Restores the original configuration when the window is closed without applying changes.
         */
        panelContainer.getContainer().getWindow().addComponentListener(new ComponentAdapter() {

            @Override
            public void componentHidden(ComponentEvent e) {
                // One-time listener
                panelContainer.getContainer().getWindow().removeComponentListener(this);

                // A restore happens only when the panel is no longer showing and
                // applyConfiguration has not cleared savedConfiguration; onConfigurationHidden
                // then lets the subclass react to the restored value.
                if (false == configPanel.isShowing() && savedConfiguration != null) {

                    // Restore the saved configuration
                    configuration = savedConfiguration;
                    savedConfiguration = null;

                    onConfigurationHidden();
                }
            }
        });

        panelContainer.display();
    }

    protected abstract void onConfigurationHidden();

    protected void setConfiguration(GuiConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public boolean showWizardConfiguration(Wizard container, CreateWizard wizard) {

        // A service that is not editable adds no page but still reports success to the wizard.
        if (false == isEditableService()) return (true);

        super.showWizardConfiguration(container, wizard);

        closeState = 0;

        createWizard = wizard;
        wizardMode = true;
        // Dropping the data forces initConfiguration to create a new ConfigurationData for this
        // wizard.
        configParams = null;

        initConfiguration();
        copyConfigurationSnapshot();

        // continue with skin creation
        wizardPanel = createConfigPanel(new ConfigWindowImpl(container), wizard, 3);
        wizardPanel.setData(configParams);

        wizardPanel.addCloseListener(closeListener);
        wizardPanel.addSaveListener(saveListener);

        String defaultPanel = wizardPanel.getPageSet().getDefaultPage().getName();
        String savedPanel;

        try {
            // The wizard container may hold, under a key per service, the name of the page to
            // reopen; a value that is not a String is treated as absent.
            savedPanel = (String) container.getUserObject("PLWIZARDPanelToSet" + getConstant().getKey());
        }

        catch (ClassCastException e) {
            savedPanel = null;
        }

        if (null == savedPanel) savedPanel = defaultPanel;

        // If the remembered page no longer exists, the default page of the page set is selected
        // instead.
        if (false == wizardPanel.selectPanel(savedPanel)) wizardPanel.selectPanel(defaultPanel);

        return (true);
    }

    protected ConfigurationData createConfigParams() {
        return new ClientServerConfiguration(this, getClientServerConfigParams(), getServerConfigParams());
    }

    protected ConfigurationPanel createConfigPanel(ConfigWindow pContainer, CreateWizard pWizard, int type) {

        // A new tree is filled by the subclass on each call, so every panel gets its own model.
        PanelTree tree = PanelTree.create();

        // let zone add panels
        createPanelTree(tree);
        PanelTreeModel treeModel = new PanelTreeModel(tree);

        ConfigurationPanel panel;

        // Both modes use constant conditions that always build a TabbedConfigPanel; any type other
        // than 2 or 3 throws IllegalArgumentException.
        if (3 == type) {
            // to simplify control of false/true, just replace the "if" statement below with the desired value
            if (true == true) panel = new TabbedConfigPanel(pContainer, pWizard, treeModel, configuration, type,
                getAPI().skin, getConstant());

            else panel = new ListConfigPanel(pContainer, pWizard, treeModel, configuration, type, getAPI().skin,
                getConstant());
        }

        else if (2 == type) {
            if (true == true) panel = new TabbedConfigPanel(pContainer, pWizard, treeModel, configuration, type,
                getAPI().skin, getConstant());

            else panel = new ListConfigPanel(pContainer, pWizard, treeModel, configuration, type, getAPI().skin,
                getConstant());
        }

        else throw new IllegalArgumentException("Invalid interface mode");

        try {
            // An initialization failure is printed and the panel is still returned.
            panel.initialize();
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        return (panel);
    }

    protected WindowConfiguration createFrameConfiguration(JFrame frame) {

        // Minimum, initial and maximum sizes are read from the constant with the last argument 0,
        // 1 and 2 in turn.
        Dimension minimalSize = getConstant().getDimension(getAPI().skin.getSkin(), 1, 0);

        Dimension initialSize = getConstant().getDimension(getAPI().skin.getSkin(), 1, 1);

        Dimension maximalSize = getConstant().getDimension(getAPI().skin.getSkin(), 1, 2);

        return (new WindowConfiguration(getAPI().skin.getSkin(), frame, getFrameTitle(), minimalSize, initialSize,
            maximalSize, false, true));
    }

    protected String getFrameTitle() {
        return getName();
    }

    protected abstract void createPanelTree(DefaultMutableTreeNode root);

    public abstract ServiceConstant getConstant();

    protected abstract ConfigParams getClientServerConfigParams();

    protected abstract ConfigParams getServerConfigParams();

    public void setClientServerData(String data) {
        // In wizard mode the value goes to the wizard, which createWizard must hold, and the
        // inherited field is left unchanged.
        if (true == wizardMode) createWizard.setData(data);

        else this.data = data;
    }

    public String getClientServerData() {
        if (true == wizardMode) return (createWizard.getData());
        return (data);
    }

    public void setServerData(String data) {
        if (true == wizardMode) createWizard.setServerData(data);

        else this.serverData = data;
    }

    public String getServerData() {
        if (true == wizardMode) return (createWizard.getServerData());
        return (serverData);
    }

    public boolean isWizardMode() {
        return (wizardMode);
    }

    public void setCookieData(String data) {
        // Cookie data are not supported, and both accessors always throw.
        throw new IllegalStateException();
    }

    public String getCookieData() {
        throw new IllegalStateException();
    }

    private final void initSkinApi() {
        SkinUtil.initSkin(api);
    }


    @Override
    public void initializeContentShare(InstancePanel instance) {

        try {
            super.initializeContentShare(instance);

            // Content sharing always runs outside wizard mode, so the data accessors use the
            // inherited fields.
            wizardMode = false;
            instancePanel = instance;
            initConfiguration();
            onContentShareInit();
        }

        catch (Throwable e) {
            ErrorReporter.report(e);
        }
    }

    protected void onContentShareInit() {
        // User-Friendly Override Method
    }

    @Override
    public void closeContentShare(boolean shuttingDown) {

        try {
            // A failing hook is reported, so the panel reference is still cleared and the
            // inherited close still runs.
            onContentShareClose(shuttingDown);
        }

        catch (Throwable e) {
            ErrorReporter.report(e, ErrorLevel.ERROR);
        }

        instancePanel = null;

        super.closeContentShare(shuttingDown);
    }

    protected void onContentShareClose(boolean shuttingDown) {
        // User-Friendly Override Method
    }

    public String[] getContentShareData() {

        String[] data = null;

        try {
            // Saving happens even when sharing is turned off, and its failures are reported rather
            // than stopping the data from being returned.
            saveConfiguration();
        }

        catch (Throwable e) {
            ErrorReporter.report(e, ErrorLevel.ERROR);
        }

        // Now return data only if we want content to be shared...
        if (true == noContentShare) return (null);

        if ((null == this.data || this.data.length() <= 0) &&
            (null == this.serverData || this.serverData.length() <= 0))
            ErrorReporter.report("Content Share Data is empty for "+ this,
                ErrorLevel.WARNING, false);

        // The array always has length Math.max(1, 0) + 1 = 2: server data at index 0, client data
        // at index 1, with null replaced by an empty string.
        data = new String[Math.max(1, 0) + 1];
        data[1] = null != this.data ? this.data : "";
        data[0] = null != serverData ? serverData : "";

        return (data);
    }
}
