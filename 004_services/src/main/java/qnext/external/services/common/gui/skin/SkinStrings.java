package qnext.external.services.common.gui.skin;

/**
 * Gives primary, secondary and tertiary text, matching VALUE_ONE to VALUE_THREE.
 */
public interface SkinStrings
{
	public static final int VALUE_ONE = 0x1;
	public static final int VALUE_TWO = 0x2;
	public static final int VALUE_THREE = 0x3;

	public abstract String getPrimaryText();

	public abstract String getSecondaryText();

	public abstract String getTertiaryText();
}
