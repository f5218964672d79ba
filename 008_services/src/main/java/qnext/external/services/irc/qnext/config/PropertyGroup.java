package qnext.external.services.irc.qnext.config;

/**
 * A group of properties: its name prefix and its defaults.
 */
public interface PropertyGroup {

    String getPrefix();

    /**
     * The parameters of this group, with their default values.
     */
    ParamSet getDefaults();
}
