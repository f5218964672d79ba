package qnext.external.services.common.base;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.SkinMenu;
import com.qnext.skin.SkinWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.client.implement.LiveZonePanel;
import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.gui.skin.TextMeasure;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.develop.logging.Debug.ErrorLevel;
import qnext.services.DefaultLiveZoneExtension;
import qnext.services.api.LiveExtensionAPI;

/**
 * Base class for a live plugin.
 * All settings are passed to the server side implementation to the server side configuration.
 */
public abstract class LiveExtensionBase extends DefaultLiveZoneExtension {
	protected static final boolean 	 verbose = false;
	protected static final String	menuKeyPrefix = "Menu.HTTP.LiveExtension.";
	private static final String     errorLabelTag = "Live.Zone.Label.Error.Message";

	// Signals that the live plug-in is initialized (e.g. no error).
	//
	private volatile boolean pluginInitialized = false;
	
	// Signals that the live plug-in is initializing. While it is set, activating
	// the live plug-in from the menu does nothing.
	//
	private volatile boolean initializing = false;

	
	// Each live plugin is activated by menu and works with instance that maintained
	// this menu action.
	//
	private InstanceActivator menuAction = null;
	
	
	public String getIdentification() {
		// Default implementation that delegates to the extension constants.
		//
		ExtensionConstants ctt = getConstant();
		return(ctt.getIdentification());
	}


	public String getName() {
		// Default implementation that delegates to the extension constants.
		//
		ExtensionConstants ctt = getConstant();
		// Index 4 is taken as the display name; getTitle, getURL and the default menu title all
		// come from this value.
		return(ctt.getString(4));
	}


	public String getVersion() {
		// Default implementation that delegates to the extension constants.
		//
		ExtensionConstants ctt = getConstant();
		return(ctt.getVersion());
	}


	public String getTitle() {
		return(getName());
	}
	
	
	public final void createMenu(JComponent treeMenu) {
		// A disabled extension gets no menu item and no activator, which also leaves
		// serverInitialized with nothing to activate.
		if (isEnabled() == false) {
			return;
		}
		
		// Create menu item for the service panel.
		//
		SkinMenu skinMenu = api.skin.getSkin().skinMenu;
		String menuKey = getMenuKey();
		String menuTitle = getMenuTitle();
		int menuId = getMenuId();
		
		// Guards lazy creation so concurrent createMenu calls share one activator instead of each
		// building its own.
		synchronized (this) {
			if (null == this.menuAction) {
				// Create instance activator for selected instance name.
				//
				String extensionName = getIdentification();
				this.menuAction = new InstanceActivator(api, extensionName);
			}
		}
	
		// The same activator object is reused as the listener on every call, so repeated menu
		// construction always activates the same extension name.
		skinMenu.constructMenuItem(menuKey, menuTitle, menuAction, treeMenu, menuId);
	}


	/**
	 * @see DefaultLiveZoneExtension#initialize(boolean, Hashtable)
	 */
	@Override
	public final void initialize(boolean noframe, Hashtable properties) {
		// Initialize member variables.
		//
		super.initialize(noframe, properties);
		
		// Any Throwable from the configuration lookup or the subclass hook is caught here, so
		// pluginInitialized stays false and the next menu activation closes this instance and
		// creates a new one.
		try {
			// Get server side setup of live plugin.
			//
			String id = getIdentification();
			String setup = this.api.getConfiguration(id);
			JComponent zone = getZonePanel();
			initializeLivePlugin(zone, setup);
			// Set only after initializeLivePlugin returns normally; InstanceActivator reads this
			// flag to decide between reactivating and recreating.
			this.pluginInitialized = true;
		}
		catch (Throwable tx) {
			// Writes message to log. Even no one is listening.
			//
			Debug.logException(tx, ErrorLevel.WARNING);
			
			// Shows something to the user.
			//
			showLoadError(this);
		}
		
		// Signal that plugin finished with loading.
		//
		setInitializing(false);
	}

	
	/**
	 * @see DefaultLiveZoneExtension#close()
	 */
	@Override
	public final void close() {
		// Get works of the live plugin but catch possible exceptions 
		// that can prevent to close live plugin instance.
		//
		try {
			// Collect work of the live plugin.
			//
			String setup = closeLivePlugin();

			// Save settings of the live plugin to the server side.
			//
			if (null != setup) {
				// Save server side.
				//
				String id = getIdentification();
				// A null setup from closeLivePlugin means nothing is written, so the server keeps
				// its previous configuration.
				this.api.setConfiguration(id, setup);
			}
		}
		catch (Throwable tx) {
			// Writes message to log.
			//
			Debug.logException(tx, ErrorLevel.WARNING);
		}
		
		// General close operations.
		//
		super.close();
		
		// Make sure initializing flag is reset to false.
		//
		setInitializing(false);
	}


	/**
	 * Core client has completed its startup operations.
	 * At this place you can examine server side setup and if selected you can 
	 * trigger initialization of the live plugin (or it's instantiation). 
	 * To get information if live plugin must be initialized use 
	 * toInitOnStartup().
	 * 
	 * @see DefaultLiveZoneExtension#serverInitialized()
	 */
	@Override
	public final void serverInitialized() {
		if (isEnabled() == false) {
			return;
		}

		super.serverInitialized();
		
		// If external service (e.g. live plug-in) is selected to 
		// create/activate at startup create instance.
		//
		String id = getIdentification();
		String setup = this.api.getConfiguration(id);
		boolean init = this.toInitOnStartup(setup);
		if (init) {
			// This creates instance if no exists.
			//
			this.menuAction.activateInstance();
		}
	}
	

	/**
	 * Returns the URL for the extension in the tree panel server path.
	 */
	public String getURL() {
		return(getName());
	}
	

	/**
	 * Returns flag if this plugin should be initialized at startup of the
	 * client. By default this function returns false.
	 * 
	 * @return true if it can be initialized on startup else false.
	 * @param setup setup of the external service
	 */
	protected boolean toInitOnStartup(String setup) {
		return(false);
	}
	
	
	/**
	 * Returns the title of the menu item. By default the title of the extension.
	 */
	protected String getMenuTitle() {
		return(getTitle());
	}
	

	/**
	 * Returns menu id.
	 * By default this method returns hash code of the class implementing this extension.
	 * 
	 * @return menu id.
	 */
	protected int getMenuId() {
		// Class hash codes are not guaranteed unique, so two extension classes may end up with the
		// same menu id.
		return(this.getClass().hashCode());
	}

	
	/**
	 * Returns unique menu key used for initialization.
	 * By default this method returns Menu.HTTP.LiveExtension. followed by the identification.
	 * 
	 * @return unique menu key for the string from the language file.
	 */
	protected String getMenuKey() {
		// Create the unique ID for the key.
		//
		String id = this.getIdentification();
		// For example, identification "Notes" gives the key "Menu.HTTP.LiveExtension.Notes".
		return(menuKeyPrefix + id);
	}

	
	/**
	 * Returns the constants of this extension (identification, name and version).
	 * 
	 * @return constants of the extension.
	 */
	public abstract ExtensionConstants getConstant();
	
	
	/**
	 * Initializes the live plugin.
	 * 
	 * @param currentSetup current setup of the selected external service (e.g. at server)
	 * @param livePanel live panel of the live plugin
	 */
	protected synchronized void initializeLivePlugin(JComponent livePanel, String 
			currentSetup) throws Throwable {
		// No implementation here.
		return;
	}
	
	
	/**
	 * Called during close to collect data that should be saved into the server side.
	 * 
	 * @return setup (or null if no longer saved).
	 */
	protected String closeLivePlugin() throws Throwable {
		// No implementation here.
		return(null);
	}
	
	
	/**
	 * Handles a message send to this live plug-in. By default this
	 * method does noting.
	 * 
	 * @param message the message
	 */
	private void handleMessage(String message) {
		// No implementation here.
		return;
	}
	
	
	/**
	 * Returns true if plug-in initialized.
	 */
	protected final boolean isPluginInitialized() {
		return(this.pluginInitialized);
	}
	
	
	/**
	 * Returns flag if extension is enabled - default the enabled. If 
	 * the extension is disabled then the extension must enable it selfs by 
	 * overriding this method - no application traces are written. 
	 * 
	 * @return true if extension is activated else false
	 */
	protected boolean isEnabled() {
		return(true);
	}

	
	/**
	 * Show a label error when the launcher cannot load the live plug-in.
	 * 
	 * @param livePanel
	 */
	private final void showLoadError(final LiveZonePanel livePanel) {
		// The panel is rebuilt inside a Runnable passed to runOnEventThread, because initialize
		// may be called off the event thread.
		Runnable showLabelError = new Runnable() {
			public void run() {
				try {
					JComponent zonePanel = livePanel.getZonePanel();
					zonePanel.removeAll();
					
					// Create a label to display user friendly error.
					//
					InstanceLabel label = api.skin.getUtility().createTemplateLabel();
					label.getFrameComponent().setTag(errorLabelTag);
					
					// If the skin has no entry for this id, the English fallback below is used; in
					// both cases {0} is replaced by the title.
					String errorMessage = api.skin.getSkin().findStringTableEntry("IDS_MESSAGE_CANNOT_LOAD_LIVE_PLUGIN");
					if (null == errorMessage) {
						errorMessage = "The live plug-in {0} cannot be loaded.";
					}
					
					Object[] params = new Object[1];
					params[0] = getTitle();
					// MessageFormat treats single quotes as escapes, so a localized string
					// containing an apostrophe must double it.
					errorMessage = MessageFormat.format(errorMessage, params);
					label.setText(errorMessage);
					zonePanel.add(label);
				
					SkinWindow.getSkinFrame(zonePanel).getSkinContentPane().resizeComponents();
				}
				catch (Throwable tx) {
					Debug.logException(tx, ErrorLevel.WARNING);
				}
			}
		};

		TextMeasure.runOnEventThread(showLabelError);
	}

	
	/**
	 * Returns true if live plugin is initializing (or expect to initialize).
	 */
	private final boolean isInitializing() {
		return(this.initializing);
	}
	

	/**
	 * Set flag that shows that live plugin is initializing (or not).
	 * 
	 * @param initializing true if initializing else false
	 */
	private final void setInitializing(boolean initializing) {
		this.initializing = initializing;
	}


	/**
	 * This class looks for an instance and activates it, or creates a new one.
	 */
	private static class InstanceActivator implements ActionListener {
		private final LiveExtensionAPI extensionApi;
		private final String extensionName;
		private static final boolean verbose = false;
	
		
		/**
		 * Creates instance activator for specified live extension instance.
		 * 
		 * @param extensionApi extension api used to maintain instances
		 * @param extensionName extension name
		 */
		InstanceActivator(LiveExtensionAPI extensionApi, String extensionName) {
			this.extensionApi = extensionApi;
			this.extensionName = extensionName;
		}
		
		
		/**
		 * When user select menu item with this class instance as action listener
		 * this method will be used for activating instance of selected type.
		 * 
		 * @param event action event
		 */
		public final void actionPerformed(ActionEvent event) {
			activateInstance();
		}
		
		
		/**
		 * Reactivate instance or creates new one for selected extension name.
		 */
		final synchronized void activateInstance() {
			// Look for selected instance.
			//
			LiveZonePanel instance = findInstance(this.extensionName);
			if (null != instance) {
				// Instance available.
				//
				if (true == ((LiveExtensionBase)instance).isInitializing()) {
					// Instance is expected to initialize then do nothing here.
					//
					String errorMessage = "Currently initializing live plugin: " + instance.getName();
					// Returning here keeps a second menu click from starting another instance
					// while the first one is still loading.
					Debug.printMessage(errorMessage, ErrorLevel.INFO, false);
					
					return;
				}
				
				boolean pluginInitialized = true;
				if (instance instanceof LiveExtensionBase) {
					// Get flag that signals that live plugin was initialized successful.
					//
					LiveExtensionBase extension = (LiveExtensionBase)instance;
					pluginInitialized = extension.isPluginInitialized();
				}
				
				if (false == pluginInitialized) {
					// Previous initialization failed then close this instance,
					// a new instance is created below.
					//
					instance.close();
					instance = null;
				}
				else {
					// Reactivated and discard if failed to initialize.
					//
					instance = reactivate(instance);
				}
			}
			
			if (null == instance) {
				instance = this.extensionApi.create(this.extensionName, null);
				if (null == instance) {
					String message = "Cannot create instance of: " + this.extensionName;
					Debug.printMessage(message, ErrorLevel.WARNING, true);
				}
				else {
					LiveExtensionBase extension = (LiveExtensionBase)instance;
					// Set right after creation so clicks that arrive before initialize completes
					// are ignored; initialize clears the flag again.
					extension.setInitializing(true);
				}
			}
		}
		
		
		/**
		 * Reactive live plugin.
		 * 
		 * @param instance the instance
		 */
		private final LiveZonePanel reactivate(LiveZonePanel instance) {
			try {
				this.extensionApi.activate(instance);
				
				// Verify that panel is really visible.
				//
				JPanel zonePanel = instance.getZonePanel();
				boolean visible = zonePanel.isVisible();
				if (false == visible) {
					String errorMessage = "After activation live panel is not visible: " + instance;
					Debug.printMessage(errorMessage, ErrorLevel.INFO, true);
				}
			
				return(instance);
			}
			catch (Exception ex) {
				Debug.logException(ex, ErrorLevel.WARNING);
			}
			
			// Something failed. 
			//
			discardInstance(instance);
			instance = null;
			return(instance);
		}
		
		
		/**
		 * Finds instance by specified key.
		 * 
		 * @param extensionName extension name of the instance we are looking for
		 */
		private final LiveZonePanel findInstance(String extensionName) {
			LiveZonePanel[] instances = this.extensionApi.getInstances(extensionName);
			if (null == instances || instances.length == 0) {
				return(null);
			}
			
			// Only the first instance is used.
			//
			return(instances[0]);
		}
		
		
		/**
		 * Closes instance and remove it from tree panel.
		 * 
		 * @param instance instance
		 */
		private final void discardInstance(LiveZonePanel instance) {
			try {
				this.extensionApi.close(instance);
			}
			catch (Throwable tx) {
				// Write message to log.
				//
				Debug.logException(tx, ErrorLevel.WARNING);
			}

			// Remove from tree.
			//
			this.extensionApi.remove(instance);
			
			// Now verify that instance are not in list of alive instances.
			//
			LiveZonePanel[] instances = this.extensionApi.getInstances(this.extensionName);
			if (null != instances && instances.length > 0) {
				// Checks object identity; finding the same object still listed means removal did
				// not take effect, which is only logged.
				for (int i = 0; i < instances.length; i++ ) {
					if (instances[i] == instance) {
						String errorMessage = "Cannot remove instance: " + instance;
						Debug.printMessage(errorMessage, ErrorLevel.WARNING, false);
						return;
					}
				}
			}
		}
	}
}
