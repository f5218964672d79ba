package qnext.external.services.common.gui.menu;

/**
 * Base of the skin key sets: names of the toolbar's standard components and state properties.
 */
public abstract class MenuBase {

	/**
	 * Skin tag keys; changing a value loses the component the skin defines under the old one.
	 */
	public static final String STATE_BUTTON = "Button.State";

	public static final String MENU_BUTTON = "Button.Menu";

	public static final String CONNECT_BUTTON = "Button.Connect";

	public static final String ONLINE_ICON = "Icon.Online";

	public static final String DISCONNECTED_ICON = "Icon.Disconnected";

	public static final String PROXY_ICON = "Icon.Proxy";

	/**
	 * Name of a state property, not a component key.
	 */
	public static final String FLAGGED_PROPERTY = "Flagged";
}
