package qnext.external.services.common.gui.skin;

import qnext.external.services.common.ExtensionConstants;

/**
 * MenuItemSkin Base skin definition that builds the key prefixes of a dialog
 */
public abstract class MenuItemSkin extends SkinBase {
	/**
	 * First type for skin naming
	 */
	public final static int TYPE_ONE = 1;

	/**
	 * Second type for skin naming
	 */
	public final static int TYPE_TWO = 2;

	/**
	 * Third type for skin naming
	 */
	public final static int TYPE_THREE = 3;

	/**
	 * Key part for menu items
	 */
	private final static String MENU_ITEM_PREFIX = "MenuItem.";

	/**
	 * Kind 1, 2 or 3
	 */
	private final int kind;

	/**
	 * Base Skin name
	 */
	private final String baseName;

	/**
	 * Prefix for getting values from the skin
	 */
	private final String prefix;

	/**
	 * Prefix for getting menu item(s) values from the skin
	 */
	private final String menuItemPrefix;

	/**
	 * Constructor
	 * 
	 * @param skinKind
	 *            Which derivative of skin to use
	 */
	protected MenuItemSkin(int skinKind) {
		super(skinKind);
		// Any kind other than TYPE_ONE or TYPE_TWO falls back to the three-prefix.
		kind = skinKind;

		if (TYPE_TWO == kind) {
			// Called from the constructor, so subclass overrides run before the subclass fields
			// are initialized.
			baseName = getSkinSource().getSecondarySkinPrefix() + getSkinSuffix();
		} else if (TYPE_ONE == kind) {
			baseName = getSkinSource().getPrimarySkinPrefix() + getSkinSuffix();
		} else {
			baseName = getSkinSource().getDefaultSkinPrefix() + getSkinSuffix();
		}

		prefix = baseName + ".";

		// Built from the root name only, and does not depend on kind or suffix.
		menuItemPrefix = getSkinSource().getMenuSkinPrefix() + "." + MENU_ITEM_PREFIX;
	}

	protected abstract ExtensionConstants getSkinSource();

	protected ExtensionConstants getSkinProvider() {
		return getSkinSource();
	}

	protected String getSkinName() {
		return getSkinSuffix();
	}

	public String getBaseName() {
		return baseName;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * The default empty suffix makes the base name just the source prefix.
	 */
	protected String getSkinSuffix() {
		return "";
	}

	protected String getMenuItemPrefix() {
		return menuItemPrefix;
	}
}
