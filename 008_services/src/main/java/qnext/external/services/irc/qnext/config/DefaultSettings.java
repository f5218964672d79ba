/*
 * Declares the default value and export mode of each configuration key the settings dialog can
 * set. Settings creates one lazily in getDefaults, and its getText reads a key's default from
 * here, falling back to the defaults of child groups. getText lowercases the key before the
 * lookup, so each key here is lower case. Each default is a String, Boolean or Integer, the only
 * three types getText turns into text; any other type would be reported as an error and come back
 * as an empty string.
 */
package qnext.external.services.irc.qnext.config;

/**
 * This class contains all the known user configuration parameters which can be set from the configuration dialog.
 */
public class DefaultSettings extends ParamSet implements ParamKeys {
    /**
     * Creates a new defaults set.
     */
    public DefaultSettings() {
    }

    /**
     * Each define call pairs a key with the export mode handed on to PropertyIO and with its
     * default value.
     */
    @Override
    protected void initDefaults() {
        define("nick", PropertyIO.ExportMode.CONFIG, "");
        define("name", PropertyIO.ExportMode.CONFIG, "");
        define("host", PropertyIO.ExportMode.CONFIG, "");
        define("password", PropertyIO.ExportMode.CONFIG, "");
        // The port is stored as the text "6667" and returned unchanged by getText. identport and
        // coding below are Integers that getText turns into decimal text, so both forms read back
        // as the same kind of string.
        define("port", PropertyIO.ExportMode.CONFIG, Integer.toString(6667));
        define("email", PropertyIO.ExportMode.CONFIG, "");
        define("invisible", PropertyIO.ExportMode.CONFIG, Boolean.FALSE);
        // defaultchannel is the only key given CONFIG_ONLY.
        define("defaultchannel", PropertyIO.ExportMode.CONFIG_ONLY, "");
        define("alternatenick", PropertyIO.ExportMode.CONFIG, "");
        // asl and autostart below are the only keys given CLIENT.
        define("asl", PropertyIO.ExportMode.CLIENT, Boolean.TRUE);
        define("aslmale", PropertyIO.ExportMode.NEVER, "m");
        define("aslfemale", PropertyIO.ExportMode.NEVER, "f");
        define("aslunknown", PropertyIO.ExportMode.NEVER, "x");
        define("aslseparatorstring", PropertyIO.ExportMode.NEVER, "");
        define("useinfo", PropertyIO.ExportMode.NEVER, Boolean.FALSE);
        define("disablequeries", PropertyIO.ExportMode.NEVER, Boolean.FALSE);
        define("userid", PropertyIO.ExportMode.NEVER, "");
        define("usersystem", PropertyIO.ExportMode.NEVER, "");
        define("useidentserver", PropertyIO.ExportMode.NEVER, Boolean.TRUE);
        define("identport", PropertyIO.ExportMode.NEVER, 113);
        define("quitmessage", PropertyIO.ExportMode.NEVER, "Chatware IRC - www.chatware.example ");
        define("soundbeep", PropertyIO.ExportMode.NEVER, "Irc.Beep");
        define("soundquery", PropertyIO.ExportMode.NEVER, "Irc.Query");
        define("fingerreply", PropertyIO.ExportMode.NEVER, "CHATWARE IRC CLIENT USER");
        define("userinforeply", PropertyIO.ExportMode.NEVER, "CHATWARE IRC CLIENT USER");
        define("authorizedjoinlist", PropertyIO.ExportMode.NEVER, "");
        define("authorizedleavelist", PropertyIO.ExportMode.NEVER, "");
        define("authorizedcommandlist", PropertyIO.ExportMode.NEVER, "");
        define("allowdccchat", PropertyIO.ExportMode.NEVER, Boolean.TRUE);
        define("allowdccfile", PropertyIO.ExportMode.NEVER, Boolean.TRUE);
        define("autoconnection", PropertyIO.ExportMode.NEVER, Boolean.TRUE);
        define("multiserver", PropertyIO.ExportMode.NEVER, Boolean.TRUE);
        define("serveralias", PropertyIO.ExportMode.NEVER, "");
        define("coding", PropertyIO.ExportMode.NEVER, 2);
        define("righttoleft", PropertyIO.ExportMode.NEVER, Boolean.FALSE);
        define("soundwords", PropertyIO.ExportMode.NEVER, "");
        define("commands", PropertyIO.ExportMode.NEVER, "");
        define("pluginmode", PropertyIO.ExportMode.NEVER, Boolean.FALSE);
        define("autostart", PropertyIO.ExportMode.CLIENT, Boolean.FALSE);
        define("qnextaccountdir", PropertyIO.ExportMode.NEVER, "");
        define("qnextdir", PropertyIO.ExportMode.NEVER, "");
        define("qnextuid", PropertyIO.ExportMode.NEVER, "");
        define("qnextnick", PropertyIO.ExportMode.NEVER, "");
        define("thirdpartyalwaysconnect", PropertyIO.ExportMode.NEVER, Boolean.TRUE);
        define("thirdpartyhost", PropertyIO.ExportMode.NEVER, "");
        // thirdpartyport holds the same text default as port.
        define("thirdpartyport", PropertyIO.ExportMode.NEVER, Integer.toString(6667));
        define("thirdpartypassword", PropertyIO.ExportMode.NEVER, "");
        define("thirdpartychannel", PropertyIO.ExportMode.NEVER, "");
    }

}
