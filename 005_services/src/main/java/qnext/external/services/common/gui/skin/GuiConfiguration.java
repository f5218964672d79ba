package qnext.external.services.common.gui.skin;

/**
 * The settings a skinned configuration window edits (see SkinHost.getConfiguration).
 */
public interface GuiConfiguration extends Cloneable {

    /** A copy of the settings, taken before they are edited (008 ConfigurationService). */
    Object clone() throws CloneNotSupportedException;

    /**
     * Moves the settings between the configuration and its panels: true takes the panels'
     * values, false shows the settings in the panels. Settings without panels keep this no-op.
     */
    default void update(boolean fromPanel) {
    }
}
