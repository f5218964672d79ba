/*
 * Derives a menu item's name from a context prefix chosen by its kind plus a subclass suffix, and
 * a key prefix of the form keyRoot.MenuItem.; both are fixed at construction.
 */
package qnext.external.services.common.gui.menu;

import qnext.external.services.common.MenuContext;

public abstract class MenuItemBase extends MenuBase {
	public static final int KIND_LONG = 1;

	public static final int KIND_MEDIUM = 2;

	public static final int KIND_BYTE = 3;

	private static final String MENU_ITEM_PREFIX = "MenuItem.";

	private final int kind;

	private final String name;

	private final String namePrefix;

	private final String keyPrefix;

	/**
	 * getContext and getSuffix are called here, before subclass field initializers run, so
	 * overrides must not rely on subclass instance fields. Any kind other than KIND_MEDIUM or
	 * KIND_LONG, including an unknown value, uses the byte prefix.
	 */
	protected MenuItemBase(int kind) {
		this.kind = kind;

		if (KIND_MEDIUM == this.kind) {
			this.name = getContext().getMediumPrefix() + getSuffix();
		} else if (KIND_LONG == this.kind) {
			this.name = getContext().getLongPrefix() + getSuffix();
		} else {
			this.name = getContext().getBytePrefix() + getSuffix();
		}

		this.namePrefix = this.name + ".";
		this.keyPrefix = new StringBuilder().append(getContext().getKeyRoot()).append(".").append(MENU_ITEM_PREFIX)
				.toString();
	}

	public String getName() {
		return this.name;
	}

	public String getNamePrefix() {
		return this.namePrefix;
	}

	protected String getSuffix() {
		return "";
	}

	protected String getKeyPrefix() {
		return this.keyPrefix;
	}

	protected abstract MenuContext getContext();

}
