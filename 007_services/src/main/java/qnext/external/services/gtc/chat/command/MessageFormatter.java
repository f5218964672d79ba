/*
 * Builds the styled HTML strings for chat output from resource keys. Each public entry point picks
 * a resource key and a style name, fills the resource text with parameters, turns newline entities
 * into line breaks and wraps the result in the style. Whisper output takes a different path that
 * inserts its last parameter through HtmlFormatter with the style's attributes. The help listing
 * reuses ChatCommand's name table, so its description rows are indexed by command type.
 */
package qnext.external.services.gtc.chat.command;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;

import qnext.external.services.gtc.chat.ChatResources;
import qnext.external.services.gtc.common.htmldoc.HtmlFormatter;

final class MessageFormatter
{
    /**
     * Indexed by severity 0 to 3, and all four map to the same style.
     */
    private static final String[] ERROR_STYLES = {
        "Gtc.Style.Error",
        "Gtc.Style.Error",
        "Gtc.Style.Error",
        "Gtc.Style.Error"
    };
    /**
     * Indexed by message id; ChatMessageBuilder uses id 1 for parse errors.
     */
    private static final String[] ERROR_KEYS = {
        "IDS_GTC_CLNT_ERROR_GOODBYE",
        "IDS_GTC_CLNT_ERROR_PARSER"
    };

    /**
     * Selectors for format(); any other value throws IllegalArgumentException.
     */
    static final int HELP_FORMAT = 0;
    static final int ME_FORMAT = 1;
    static final int NICK_FORMAT = 2;
    static final int NICK_YOU_FORMAT = 3;
    static final int WHISPER_FORMAT = 4;
    static final int WHISPER_YOU_FORMAT = 5;

    /**
     * Indexed like the ChatCommand types, so row i describes COMMAND_NAMES[i]. The null row at
     * SEND keeps /send out of the help listing.
     */
    private static final String[][] COMMAND_DESCRIPTIONS = {
        { "IDS_GTC_CLNT_CMD_DESC_HELP", "Gtc.Style.Cmd.Help" },
        null,
        { "IDS_GTC_CLNT_CMD_DESC_WHISPER", "Gtc.Style.Cmd.Whisper" },
        { "IDS_GTC_CLNT_CMD_DESC_ME", "Gtc.Style.Cmd.Me" },
        { "IDS_GTC_CLNT_CMD_DESC_NICK", "Gtc.Style.Cmd.Nick" },
        { "IDS_GTC_CLNT_CMD_DESC_CLEAR", "Default" }
    };

    private final ChatResources resources;

    /**
     * Matches the literal "&#x0A;" entity in resource text, which becomes "<br>".
     */
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("(&#x0A;)");

    public MessageFormatter(ChatResources resources)
    {
        this.resources = resources;
    }

// Formatting.

    public String formatResource(int severity, int messageId, Object[] parameters)
    {
        return formatStyled(ERROR_KEYS[messageId], parameters, ERROR_STYLES[severity]);
    }

    public String formatWelcome(int totalUsers, int friendsOnline, int group)
    {
        String commandName = ChatCommand.COMMAND_NAMES[ChatCommand.HELP];

        // The welcome resource gets the zone name, the count and "/help" as parameters 0, 1 and 2.
        Object[] parameters = { resources.getZoneName(), totalUsers, commandName };
        return formatStyled("IDS_GTC_CLNT_MSG_WELCOME", parameters, "Gtc.Style.Init");
    }

    public String formatUserConnect(String userName)
    {
        return formatStyled("IDS_GTC_CLNT_MSG_USER_CONNECT", new Object[] { userName }, "Gtc.Style.User.Connect");
    }

    public String formatUserDisconnect(String userName)
    {
        return formatStyled("IDS_GTC_CLNT_MSG_USER_DISCONNECT", new Object[] { userName }, "Gtc.Style.User.Disconnect");
    }

    public String format(int format, String target, String command)
    {
        switch(format) {

        case HELP_FORMAT:
            return formatHelp();

        case ME_FORMAT:
            return formatMe(target, command);

        case NICK_FORMAT:
            return formatNick(target, command);

        case NICK_YOU_FORMAT:
            return formatNickYou(target, command);

        case WHISPER_FORMAT:
            return formatWhisper(target, command);

        case WHISPER_YOU_FORMAT:
            return formatWhisperToYou(target, command);

        default:
            throw new IllegalArgumentException("Unknown formatting reguest");
        }
    }

    /**
     * Six rows, one of them null, give five styled description lines, each filled with its command
     * name and followed by "<br>".
     */
    private String formatHelp()
    {
        Object[] parameters = new Object[1];

        StringBuilder block = new StringBuilder(128);

        for(int i = 0; i < COMMAND_DESCRIPTIONS.length; i++) {
            if(null != COMMAND_DESCRIPTIONS[i]) {
                parameters[0] = ChatCommand.COMMAND_NAMES[i];

                block.append(formatStyled(COMMAND_DESCRIPTIONS[i][0], parameters, COMMAND_DESCRIPTIONS[i][1]));
                block.append("<br>");
            }
        }

        return block.toString();
    }

    private String formatWhisper(String target, String message)
    {
        Object[] parameters = { message, target };

        return formatWithStyle("IDS_GTC_CLNT_CMD_WHISPER", parameters, "Gtc.Style.Cmd.Whisper");
    }

    private String formatWhisperToYou(String target, String message)
    {
        Object[] parameters = { message, target };

        return formatWithStyle("IDS_GTC_CLNT_CMD_WHISPER_YOU", parameters, "Gtc.Style.Cmd.Whisper");
    }

    private String formatMe(String target, String message)
    {
        Object[] parameters = { message, target };

        return formatStyled("IDS_GTC_CLNT_CMD_ME", parameters, "Gtc.Style.Cmd.Me");
    }

    private String formatNick(String target, String message)
    {
        Object[] parameters = { message, target };

        return formatStyled("IDS_GTC_CLNT_CMD_NICK", parameters, "Gtc.Style.Cmd.Nick");
    }

    private String formatNickYou(String target, String message)
    {
        Object[] parameters = { message, target };

        return formatStyled("IDS_GTC_CLNT_CMD_NICK_YOU", parameters, "Gtc.Style.Cmd.Nick");
    }

    /**
     * Looks up and fills the resource, replaces newline entities, applies the style, and wraps the
     * result only when paragraphs is true.
     */
    private String formatAndStyle(String key, Object[] parameters, String style, boolean paragraphs)
    {
        String text = resources.getString(key, parameters);

        Matcher matcher = NEWLINE_PATTERN.matcher(text);

        text = matcher.replaceAll("<br>");

        text = HtmlFormatter.wrapWithStyle(text, resources.getStyle(style));

        if(paragraphs)
            text = HtmlFormatter.wrapOriginal(text);

        return text;
    }

    private String formatStyled(String key, Object[] parameters, String style)
    {
        return formatAndStyle(key, parameters, style, true);
    }

    // Formats all but the last parameter into the template, then lets the last one be inserted with the style.
    private String formatWithStyle(String key, Object[] parameters, String style)
    {
        // With no parameters there is nothing to split off, so this is an ordinary styled format.
        if(parameters.length < 1)
            return formatStyled(key, parameters, style);

        Object[] template = new Object[parameters.length - 1];

        System.arraycopy(parameters, 0, template, 0, parameters.length - 1);

        String text = formatAndStyle(key, template, style, false);

        AttributeSet attributes = resources.getStyle(style);

        // For {key, text}, the resource is filled with the key alone, parameters becomes {null,
        // text}, and HtmlFormatter inserts the text with the style's attributes. The caller's
        // array is overwritten, which is why each caller passes a fresh one.
        Arrays.fill(parameters, 0, parameters.length - 1, null);

        return HtmlFormatter.wrapOriginal(HtmlFormatter.formatWithStyle(text, attributes, parameters));
    }
}
