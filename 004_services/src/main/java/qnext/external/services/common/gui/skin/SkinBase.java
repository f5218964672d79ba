/*
 * Subclasses supply the provider and the skin name, and the constructor builds baseKey, keyPrefix
 * and the menu item prefix once, storing them in final fields.
 */
package qnext.external.services.common.gui.skin;

import qnext.external.services.common.ExtensionConstants;

/**
 * Builds skin key prefixes; the provider prefix is chosen by kind, and any kind other than primary
 * or secondary gets the default prefix.
 */
public abstract class SkinBase extends SkinElement
{
	public static final int KIND_PRIMARY = 0x1;
	public static final int KIND_SECONDARY = 0x2;
	public static final int KIND_DEFAULT = 0x3;

	private final int kind;

	private static final String MENU_ITEM_PREFIX = "MenuItem.";
	
	private final String baseKey;
	private final String keyPrefix;
	private final String skinMenuPrefix;

	/**
	 * Calls the overridable getSkinProvider and getSkinName before subclass fields are set, so
	 * those overrides must not read subclass fields. For example, a provider prefix "P" and name
	 * "Dlg" give baseKey "PDlg" and keyPrefix "PDlg.".
	 */
	protected SkinBase( int kind )
	{
		this.kind = kind;
		
		if ( KIND_SECONDARY == this.kind )
			baseKey = getSkinProvider().getSecondarySkinPrefix() + getSkinName();
		else if ( KIND_PRIMARY == this.kind )
			baseKey = getSkinProvider().getPrimarySkinPrefix() + getSkinName();
		else
			baseKey = getSkinProvider().getDefaultSkinPrefix() + getSkinName();

		keyPrefix = baseKey + ".";

		// Built from the menu skin prefix plus ".MenuItem.", and the same for every kind.
		skinMenuPrefix = getSkinProvider().getMenuSkinPrefix() + "." + MENU_ITEM_PREFIX;
	}

	public String getBaseKey()
	{
		return baseKey;
	}

	public String getKeyPrefix()
	{
		return keyPrefix;
	}

	protected String getSkinName()
	{
		// With the empty default, baseKey equals the provider prefix alone.
		return "";
	}

	protected String getMenuItemPrefix()
	{
		return skinMenuPrefix;
	}

	protected abstract ExtensionConstants getSkinProvider();
}
