package qnext.external.services.common.gui.skin;

/**
 * Names of a configurator's skin: its file, its frame and the prefix of its component keys.
 */
public abstract class ConfiguratorSkin {

    /** The prefix of the keys of the skin's components, ending with a dot. */
    public abstract String getPrefix();

    /** The frame of the skin file that the configurator shows. */
    public abstract String getFrameName();

    /** The name of the skin file without its extension, ending with a dot. */
    public abstract String getFileBase();
}
