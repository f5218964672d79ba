package qnext.external.services.common.gui.skin;

/**
 * Names of the standard parts of a skinned window: its buttons, its icons and the property that
 * says whether it is enabled.
 */
public final class SkinModel {

    /**
     * Only holds constants, so no instance is made.
     */
    private SkinModel() {
    }

    /**
     * These are the names as the skin reads them, so a changed value no longer matches the skin's
     * entries.
     */
    public static final String STATE_BUTTON = "Button.State";
    public static final String PRIMARY_BUTTON = "Button.Primary";
    public static final String SECONDARY_BUTTON = "Button.Secondary";
    public static final String LARGE_ICON = "Icon.Large";
    public static final String SMALL_ICON = "Icon.Small";
    public static final String DISABLED_ICON = "Icon.Disabled";
    public static final String ENABLED = "Enabled";
}
