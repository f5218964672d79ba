package qnext.external.services.ui.dialog;

import qnext.external.services.ui.MenuContext;

/**
 * Basic implementation of the menu item: calculates item keys.
 */
public abstract class MenuItemBase extends MenuKeyProvider {
	/**
	 * Long menu item type. Use it as constructor parameter.
	 */
	public static final int TYPE_LONG = 1;

	/**
	 * Medium menu item type. Use it as constructor parameter.
	 */
	public static final int TYPE_MEDIUM = 2;

	/**
	 * Short menu item type. Use it as constructor parameter.
	 */
	public static final int TYPE_SHORT = 3;

	private static final String KEY_PREFIX = "MenuItem.";

	private final int kind;
	private final String key;
	private final String keyPrefix;
	private final String nullKeyPrefix;

	protected MenuItemBase(int kind) {
		this.kind = kind;

		// Medium and long kinds pick their own context keys; any other value, including
		// TYPE_SHORT, falls back to the short key.
		if (TYPE_MEDIUM == this.kind) {
			// getContext and getSuffix are called from the constructor, so overrides run before
			// subclass fields are set and must not rely on them.
			this.key = getContext().getMediumKey() + getSuffix();
		} else if (TYPE_LONG == this.kind) {
			this.key = getContext().getLongKey() + getSuffix();
		} else {
			this.key = getContext().getShortKey() + getSuffix();
		}

		// With key "A.b" the prefix is "A.b.", used to build child keys.
		this.keyPrefix = this.key + '.';

		// Combines the context base key with "MenuItem.", e.g. base "X" gives "X.MenuItem.".
		this.nullKeyPrefix = getContext().getBaseKey() + '.' + KEY_PREFIX;
	}

	/**
	 * Retrieves view key.
	 */
	public String getKey() {
		return this.key;
	}

	/**
	 * Retrieves prefix for this item.
	 */
	public String getKeyPrefix() {
		return this.keyPrefix;
	}

	/**
	 * Retrieves menu item key suffix.
	 */
	protected String getSuffix() {
		return "";
	}

	/**
	 * Retrieves the menu item key prefix of the context.
	 */
	protected String getNullKeyPrefix() {
		return this.nullKeyPrefix;
	}

	/**
	 * Retrieves current context.
	 */
	protected abstract MenuContext getContext();
}
