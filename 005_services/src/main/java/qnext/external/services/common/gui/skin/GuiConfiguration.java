package qnext.external.services.common.gui.skin;

/**
 * The settings a skinned configuration window edits (see SkinHost.getConfiguration).
 */
public interface GuiConfiguration extends Cloneable {

    /** A copy of the settings, taken before they are edited (008 ConfigurationService). */
    Object clone() throws CloneNotSupportedException;
}
