/*
 * Contract shared by gtc resource providers: style key constants plus the zone name and log path
 * lookups that GtcProvider implements.
 */
package qnext.external.services.gtc.common.core;

import qnext.external.services.ui.ResourceProvider;

public interface GtcStyle extends ResourceProvider {
    String DEFAULT_STYLE = "Default";
    String STYLE_PREFIX = "Gtc.Style.";

    /**
     * Each style key is the prefix plus a suffix, for example "Gtc.Style.Cmd.Help".
     */
    String HELP_CMD_STYLE = STYLE_PREFIX + "Cmd.Help";
    String ME_CMD_STYLE = STYLE_PREFIX + "Cmd.Me";
    String WHISPER_CMD_STYLE = STYLE_PREFIX + "Cmd.Whisper";
    String NICK_CMD_STYLE = STYLE_PREFIX + "Cmd.Nick";
    String WHO_CMD_STYLE = STYLE_PREFIX + "Cmd.Who";
    String WHOIS_CMD_STYLE = STYLE_PREFIX + "Cmd.Whois";
    String USER_CONNECT_STYLE = STYLE_PREFIX + "User.Connect";
    String USER_DISCONNECT_STYLE = STYLE_PREFIX + "User.Disconnect";
    String INIT_STYLE = STYLE_PREFIX + "Init";
    String ERROR_STYLE = STYLE_PREFIX + "Error";

    String USER_DESCRIPTION_ID = "IDS_GTC_USER_DESCP_WEB";
    int STYLE_FLAG = 1;

    /**
     * GtcProvider throws IllegalStateException rather than return a null or empty name.
     */
    String getZoneName();

    String getLogPath(final int type);
}
