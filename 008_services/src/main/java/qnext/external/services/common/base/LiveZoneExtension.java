/*
 * Base for live zone plug-ins, which take their identification, name and version from the
 * ServiceConstant and appear as an item in the skin menu. On initialize it reads the stored
 * configuration string and passes it to the loadZone hook, showing an error label in the zone
 * panel if loading throws. close stores back whatever string getConfigurationToSave returns. The
 * nested LiveZoneMenuListener opens the zone by reusing the first existing instance, or by closing
 * and creating it again when that instance is not initialized or cannot be activated. A newly
 * created instance is marked as initializing until its initialize or close ends, and menu clicks
 * during that time are ignored.
 */
package qnext.external.services.common.base;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.SkinMenu;
import com.qnext.skin.SkinWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.JComponent;

import qnext.client.implement.LiveZonePanel;
import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.diagnostics.reporting.ErrorReporter.ErrorLevel;
import qnext.external.services.common.ServiceConstant;
import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.services.DefaultLiveZoneExtension;
import qnext.services.api.LiveExtensionAPI;

public abstract class LiveZoneExtension extends DefaultLiveZoneExtension {

    protected static final boolean debugMode = false;

    /**
     * For an identification of Notes, getMenuKey gives Menu.HTTP.LiveExtension.Notes.
     */
    protected static final String menuPrefix = "Menu.HTTP.LiveExtension.";

    /**
     * Tag set on the error label built by showLoadError.
     */
    private static final String errorLabelTag = "Live.Zone.Label.Error.Message";

    /**
     * Set only after loadZone returns without throwing; volatile because the menu listener reads
     * it.
     */
    private volatile boolean initialized = false;

    /**
     * True from creation by the menu listener until initialize or close finishes.
     */
    private volatile boolean initializing = false;

    /**
     * Created once by createMenu and shared with serverInitialized.
     */
    private LiveZoneMenuListener menuListener = null;

    /*
    ========================================================
        Service Interface API implementation
    ========================================================
    */

    public String getIdentification() {
        return getConstant().getLiveIdentification();
    }

    public String getName() {
        return getConstant().getLabel(4);
    }

    public String getVersion() {
        return getConstant().getLiveVersion();
    }

    /*
    ========================================================
        Live Zone Extension API implementation
    ========================================================
    */

    public String getTitle() {
        return (getName());
    }

    public String getURL() {
        return (getName());
    }

    public final void createMenu(JComponent parent) {

        // Do not expose menu if plugin is not enabled...
        if (false == isEnabled()) return;

        SkinMenu skinMenu = api.skin.getSkin().skinMenu;

        String menuKey = getMenuKey();
        String menuTitle = getMenuTitle();
        int priority = getMenuPriority();

        synchronized (this) {
            // Creating the listener under the lock keeps one listener per extension even with
            // concurrent calls.
            if (null == menuListener) menuListener = new LiveZoneMenuListener(api, getIdentification());
        }

        skinMenu.constructMenuItem(menuKey, menuTitle, menuListener, parent, priority);
    }

    /*
    ========================================================
        Extensions/Overrides...
    ========================================================
    */

    @Override
    public final void initialize(boolean isOpening, Hashtable configParameters) {

        // The inherited initialization completes before the stored configuration is read.
        super.initialize(isOpening, configParameters);

        try {
            String zoneId = getIdentification();
            String configuration = api.getConfiguration(zoneId);

            loadZone(getZonePanel(), configuration);

            // Only mark as initialized when done loading the plugin
            initialized = true;
        }

        catch (Throwable e) {
            ErrorReporter.report(e, ErrorLevel.ERROR);
            // On failure, initialized stays false, so the next menu click closes this instance and
            // creates a new one.
            showLoadError(this);
        }

        // Cleared whether loading succeeded or failed, so the menu listener is no longer blocked.
        setInitializing(false);
    }

    @Override
    public final void close() {

        try {
            // A null string means the subclass stores nothing; failures are reported, and the
            // inherited close runs in any case.
            String configuration = getConfigurationToSave();

            // No configuration storage needed if this service does not override the method...
            if (null != configuration) api.setConfiguration(getIdentification(), configuration);
        }

        catch (Throwable e) {
            ErrorReporter.report(e, ErrorLevel.ERROR);
        }

        super.close();

        setInitializing(false);
    }

    @Override
    public final void serverInitialized() {

        // Do not open plugin if not enabled
        if (false == isEnabled()) return;

        super.serverInitialized();

        // Auto-load the plugin on startup if flag set...
        String configuration = api.getConfiguration(getIdentification());
        // The stored configuration decides auto-opening; the default implementation never opens.
        boolean open = shouldOpenOnStart(configuration);

        if (true == open) menuListener.open();
    }

    protected boolean shouldOpenOnStart(String configuration) {
        return (false);
    }

    protected String getMenuTitle() {
        return (getTitle());
    }

    protected int getMenuPriority() {
        // Uses the hash code of the Class object as the item's priority.
        return (getClass().hashCode());
    }

    protected String getMenuKey() {
        return (menuPrefix + getIdentification());
    }

    /**
     * Subclasses fill the container; anything thrown here makes initialize show the error label.
     */
    protected synchronized void loadZone(JComponent container, String configuration) throws Throwable {
    }

    protected String getConfigurationToSave() throws Throwable {
        return (null);
    }

    public abstract ServiceConstant getConstant();

    private void onConfigurationChanged(String configuration) {
    }

    /**
     * Tells whether the plugin was initialized.
     */
    protected final boolean isInitialized() {
        return (initialized);
    }

    protected boolean isEnabled() {
        return (true);
    }

    private final boolean isInitializing() {
        return initializing;
    }

    private final void setInitializing(boolean set) {
        initializing = set;
    }

    private final void showLoadError(final LiveZonePanel panel) {

        // The zone panel content is replaced on the UI thread, and failures are only reported.
        SkinUtil.invokeLater(new Runnable() {

            public void run() {
                try {
                    JComponent content = panel.getZonePanel();

                    content.removeAll();

                    InstanceLabel label = api.skin.getUtility().createTemplateLabel();

                    label.getFrameComponent().setTag(errorLabelTag);

                    String message = api.skin.getSkin().findStringTableEntry("IDS_MESSAGE_CANNOT_LOAD_LIVE_PLUGIN");

                    // A built-in message is used when the string table has no entry; {0} is
                    // replaced by the zone title.
                    if (null == message) message = "The live plug-in {0} cannot be loaded.";

                    label.setText(MessageFormat.format(message, new Object[] { getTitle() }));

                    content.add(label);

                    // The skin content pane is laid out again, so the label that replaced the old
                    // content is sized.
                    SkinWindow.getSkinFrame(content).getSkinContentPane().resizeComponents();
                }

                catch (Throwable e) {
                    ErrorReporter.report(e, ErrorLevel.ERROR);
                }
            }
        });
    }

    /* --------------- Classes ------------------- */

    /**
     * Listener on the menu item that activates the live zone instance, or creates a new one.
     */
    private static class LiveZoneMenuListener implements ActionListener {

        /**
         * Instances are found, created, activated, closed and removed through this API.
         */
        private final LiveExtensionAPI api;

        private final String identification;

        private static final boolean verbose = false;

        LiveZoneMenuListener(LiveExtensionAPI api, String identification) {
            this.api = api;
            this.identification = identification;
        }

        public final void actionPerformed(ActionEvent e) {
            open();
        }

        /**
         * Synchronized, so concurrent clicks cannot create two instances.
         */
        final synchronized void open() {

            LiveZonePanel instance = findInstance(identification);

            // If found instance, then try to activate it and if failed to, then attempt to re-create the Live Zone...
            if (null != instance) {

                /*
                 * Never re-load the plugin while it is initializing, so the same Live Zone is not loaded twice.
                 */
                if (true == ((LiveZoneExtension) instance).isInitializing()) {
                    ErrorReporter.report("Currently initializing live plugin: " + instance.getName(),
                        ErrorLevel.WARNING, false);

                    return;
                }

                boolean isInit = true;

                // Instances that are not LiveZoneExtension are treated as initialized.
                if (instance instanceof LiveZoneExtension) isInit = ((LiveZoneExtension) instance).isInitialized();

                /*
                 * If instance is not initialized, then close it before re-creating the instance.
                 */
                if (false == isInit) {
                    instance.close();
                    instance = null;
                }

                /*
                 * Otherwise try to activate the panel; on failure the panel is removed and re-created below.
                 */
                else instance = activatePanel(instance);
            }

            // So if we need to create the plugin, then we will do that here...
            if (null == instance) {

                // If creation fails, an error is reported; otherwise the new instance is marked as
                // initializing until its initialize or close runs.
                instance = api.create(identification, null);

                if (null == instance) ErrorReporter.report("Cannot create instance of: " + identification,
                    ErrorLevel.ERROR, true);

                else ((LiveZoneExtension) instance).setInitializing(true);
            }
        }

        private final LiveZonePanel activatePanel(LiveZonePanel instance) {

            try {

                // An invisible panel after activation only causes a warning; an exception closes
                // and removes the panel and returns null, so open creates a new one.
                api.activate(instance);

                if (false == instance.getZonePanel().isVisible())
                    ErrorReporter.report("After activation live panel is not visible: " + instance,
                        ErrorLevel.WARNING, true);
            }

            catch (Exception e) {
                ErrorReporter.report(e, ErrorLevel.ERROR);
                closePanel(instance);
                instance = null;
            }

            return (instance);
        }

        private final LiveZonePanel findInstance(String identification) {

            LiveZonePanel panel = null;

            // Returns the first of the instances for the identification, or null if there are
            // none.
            LiveZonePanel[] panels = api.getInstances(identification);

            // Pick first instance found from the list...
            if (null != panels && panels.length > 0) panel = panels[0];

            return (panel);
        }

        private final void closePanel(LiveZonePanel instance) {

            // Close the instance...
            try {
                // A failing close is reported, and the instance is still removed from the API.
                api.close(instance);
            }

            catch (Throwable e) {
                ErrorReporter.report(e, ErrorLevel.ERROR);
            }

            // Remove the instance from API...
            api.remove(instance);

            // The instance list is checked again, and an error is reported if the instance is
            // still present.
            LiveZonePanel[] instances = api.getInstances(identification);

            // Check that the instance was removed...
            if (null != instances && instances.length > 0) for (int i = 0; i < instances.length; i++)
                // If found any, then report error...
                if (instances[i] == instance) {
                    ErrorReporter.report("Cannot remove instance: " + instance, ErrorLevel.ERROR, false);
                    break;
                }
        }
    }
}
