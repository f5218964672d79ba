package qnext.external.services.common.application;

import java.awt.event.ActionEvent;
import java.net.Socket;

import javax.swing.JComponent;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.base.config.wizard.navigation.ConfigUtils;
import qnext.external.services.common.MenuContext;
import qnext.services.DefaultHTTPApplication;

/**
 * Base class for implementing HTTP applications. A standard way of defining and constructing applications
 * based on the skin is provided. The application can be deactivated by overriding {@link #isActive()}.
 * The constraints to access the application can be verified by overriding {@link #isPublic()} which
 * returns true by default.
 */
public abstract class ApplicationBase extends DefaultHTTPApplication {

	/** The application menu prefix used as menu item key part. */
	protected static final String MENU_PREFIX = "Menu.HTTP.Application.";
	
	/** 
	 * Whether the credentials check for GET/POST methods of application requests is skipped.
	 */
	protected static final boolean SKIP_VALIDATION = false;
	
	
	/** Flag indicating whether the connector can process requests. */
	private volatile boolean initialized;
	
	/** The current configuration data. */
	private String configData;
	
	/**
	 * Creates new instance of the application.
	 */
	protected ApplicationBase(){}

	/**
	 * Returns the application name. The name is taken from the context returned by {@link #getMenuContext()}.
	 * @return the application name e.g. "Video recorder".
	 */
	public final String getName(){
		// Attribute index 5 of the skin context is used as the name.
		return getMenuContext().getAttribute(MenuContext.ATTR_DISPLAY_NAME);
	}
	
	/**
	 * Returns the id of the application.
	 * The id is taken from the context returned by {@link #getMenuContext()}.
	 * @return the application id.
	 */
	public final String getIdentification(){
		return getMenuContext().getIdentification();
	}
	
	/**
	 * Returns the version of the application.
	 * The version is taken from the context returned by {@link #getMenuContext()}.
	 * @return the application version.
	 */
	public final String getVersion(){
		return getMenuContext().getVersion();
	}

	/**
	 * Default implementation returns true meaning that anybody can access the application without password.
	 * Web Applications usually can be accessed by public web pages so applications should override this.
	 */
	public boolean isPublic(){
		return true;
	}

	/**
	 * Returns true if this application can be used. By default this method returns true, but you can
	 * override it to implement conditional retrieval of the application.
	 * Requests are processed only when this method returns true.
	 * @return true if the application should be available. Default impl. returns true.
	 */
	public boolean isActive(){
		return true;
	}
	
	/**
	 * Called when credential validation is failed. Applications can do some custom work in this case.
	 * The method takes care of isPublic flag. The application should not override this method.
	 * @param msg the request message as described in {@link HTTPApplication#processGet(HTTPConnect)}.
	 * @return false for public applications, otherwise the result of handling the request.
	 */
	public final boolean processValidationFailure(HTTPConnect msg){
		// Public applications never take the validation path; the call is logged as an error and
		// refused.
		if(true==isPublic()){
			//should not be here...
			AppLogger.log("Service is public. No validation", AppLogger.LogLevel.ERROR, true);
			return false;
		}
		// Still subject to isActive, like GET and POST.
		return checkAndProcess(msg, VALIDATE_ACTION);
	}

	/**
	 * Main entry point of HTTP get request.
	 * If the application is active (@see method isActive())
	 * the application handles the request with implementation in method {@link #handleRequest(HTTPConnect, int)}.
	 * In case of any error result is false.
	 * @param msg the request message as described in {@link HTTPApplication#processGet(HTTPConnect)}.
	 * @return {@inheritDoc} 
	 */
	public final boolean processGet(HTTPConnect msg) {
		return checkAndProcess(msg, GET_ACTION);
	}

	/**
	 * Main entry point of HTTP post request.
	 * If the application is active (@see method isActive())
	 * the application handles the request with implementation in method {@link #handleRequest(HTTPConnect, int)}.
	 * In case of any error result is false.
	 * @param msg the request message as described in {@link HTTPApplication#processGet(HTTPConnect)}.
	 * @return {@inheritDoc} 
	 */
	public final boolean processPost(HTTPConnect msg) {
		return checkAndProcess(msg, POST_ACTION);
	}
	
	/**
	 * Entry point for processing a raw connection. 
	 * This method is for advanced HTTP applications. NOT recommended for usual Web applications.
	 * @param conn {@inheritDoc}
	 * @param client {@inheritDoc}
	 * @param socket {@inheritDoc}
	 */
	@Override
	public void processChildConnection(HTTPConnect conn, int client, Socket socket) {
		super.processChildConnection(conn, client, socket);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long serverAuthenticationRequest(String aLoginCookie, String aTicket) {
		return super.serverAuthenticationRequest(aLoginCookie, aTicket);
	}
	
	/**
	 * Initialization method of the HTTP application.
	 * Base implementation makes the following:
	 * <ol>
	 * 	<li> Checks for duplicated init.</li>
	 * 	<li> Initializes the configuration utilities.</li>
	 * 	<li> Checks/validates the specified configuration data if any.</li>
	 * </ol>
	 * @param aCfgData {@inheritDoc} 
	 * @see #checkConfig(String)
	 */
	@Override
	public final synchronized void initialize(String aCfgData) {
		// A second call is only logged; initialization continues and overwrites the earlier state.
		if(true==initialized){
			AppLogger.log("HTTP application is alredy initialized", AppLogger.LogLevel.ERROR, true);
		}
		// The parent is initialized and ConfigUtils prepared before the config is checked, so
		// checkConfig may rely on both.
		super.initialize(aCfgData);
		ConfigUtils.init();
		try{
			// The data is stored even when validation fails, so getConfigurationData returns it
			// either way.
			configData = aCfgData;
			//validate the cfg data
			initialized = checkConfig(aCfgData);
		} catch (Throwable generalError){
			AppLogger.log(generalError, AppLogger.LogLevel.ERROR);
			// Any exception from checkConfig leaves the application uninitialized instead of
			// propagating.
			initialized = false;
		}
	}
	
	/**
	 * Deactivates the application by setting an internal flag
	 * so any new requests will not be processed. 
	 * This method calls also method 
	 * {@link #snapshotConfiguration()} so implementations have chance to
	 * update the current HTTP application configuration data.
	 */
	public final synchronized void close(){
		try{
			// A failing snapshot is logged and the old config kept; the flag is still cleared
			// below.
			String newCfg = snapshotConfiguration();
			if((null!=newCfg)){
				this.configData = newCfg;
			}
		} catch (Throwable t){
			AppLogger.log(t, AppLogger.LogLevel.ERROR);
		}
		// Cleared last so deactivation happens even if the snapshot failed.
		initialized = false;
	}

	/**
	 * Returns the configuration data known to this application.
	 * The initial configuration data is specified with method initialize(String) and can 
	 * be modified by method {@link #snapshotConfiguration()}.
	 * @return null or string.
	 */
	public final String getConfigurationData() {
		return configData;
	}
	
	/**
	 * Constructs the menu item in the application's desktop menu.
	 * @param aMenu the host container.
	 * @throws NullPointerException if the api, its skin or aMenu is null. 
	 */
	public void createMenu(JComponent aMenu) throws NullPointerException {
		//check params
		if(null==api) {
			throw new NullPointerException("The http api is not initialized");
		}
		if(null==api.skin) {
			throw new NullPointerException("The skin is not initialized");
		}
		if(null==aMenu){
			throw new NullPointerException("Invalid menu component");
		}
		// All three parts are required; a zero flag value or a null title or key means no menu
		// item is built.
		int flags = getMenuFlags();
		String title = getMenuTitle();
		String key  = getMenuKey();
		//rebuild menu item:
		if(0!=flags && null!=title && null!=key){
			api.skin.getSkin().skinMenu.constructMenuItem(key, title, this, aMenu, flags);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		super.actionPerformed(event);
	}	
	
	/**
	 * Startup hook. Does nothing.
	 * @param configData the configuration data
	 */
	protected final void onStartup(String configData){
	}
	
	/**
	 * Returns the context providing the name, id and version of the application.
	 * @return non-null instance.
	 */
	protected abstract MenuContext getMenuContext();

	/**
	 * Entry point for processing requests. This method performs the needed job for decomposing
	 * requests and performing actions.
	 * @param msg the current request message description
	 * @param action the action to be performed. 
	 * @return false if the request could not be processed.
	 */
	protected abstract boolean handleRequest(HTTPConnect msg, int action);
	
	/**
	 * Checks and processes the specified request.
	 * Invocation of method {@link #handleRequest(HTTPConnect, int)} is done only
	 * in case the application is active.
	 * @param msg the current msg description
	 * @param action the action to be performed.
	 * @return false if the request could not be processed.
	 */
	private boolean checkAndProcess(HTTPConnect msg, int action){
		// Uninitialized or inactive applications refuse every action without calling handleRequest.
		if(false==initialized || false==isActive()){
			return false;
		}
		try{
			return handleRequest(msg, action);
		} catch(Throwable t){
			// Any throwable from the subclass is logged and reported as false, so it never reaches
			// the HTTP layer.
			AppLogger.log(t, AppLogger.LogLevel.ERROR);
			return false;
		}
	}
	
	/**
	 * Validates the specified configuration data. Default implementation always passes validation.
	 * Sub-classes can override the method return false in case of invalid config data.
	 * @param aJSONCfg the configuration data to be checked.
	 * @return true if the configuration data is fine and can be used for this application.
	 */
	protected boolean checkConfig(String aJSONCfg){
		return true;
	}
	
	/**
	 * Creates new configuration data for this application.
	 * This method is the tail part of HTTPApplication lifecycle. If sub-class returns new snapshot of
	 * the configuration data it override the one returned by {@link #getConfigurationData()}.
	 * Sub-classes may decide either do this or keep the configuration. 
	 * Default implementation does nothing and always leaves the old config as is.
	 * @return null if the configuration data should be kept otherwise new non-null data for the application.
	 */
	protected String snapshotConfiguration(){
		return null;
	}

	/** Get action request. */
	protected static final int GET_ACTION = 1;
	/** Post action request. */
	protected static final int POST_ACTION = 2;
	/** Get action with validation failure request. */
	protected static final int VALIDATE_ACTION = 3;

	/**
	 * Returns the title of the menu item. Default impl. returns the name of the application
	 * triggered by getName().
	 * @return never null string.
	 */
	protected String getMenuTitle(){
		return getName();
	}

	/**
	 * Returns the hash number of the application menu item in the owner's skin (desktop) menu panel.
	 * @return the hash of this application's class.
	 */
	protected int getMenuFlags() {
		// A class hash code of zero would skip menu creation in createMenu.
		return getClass().hashCode();
	}
	
	/**
	 * Returns the key assigned to the respective menu item.
	 * @return non-null string with the menu prefix followed by the application id.
	 */
	protected String getMenuKey(){
		// Example: id "rec" gives "Menu.HTTP.Application.rec".
		return MENU_PREFIX+getIdentification();
	}
}
