/*
 * Holds one parsed chat command as ChatMessageBuilder produces it: a type code, the reply text
 * wrapped in a MessageText, an optional read-only list of target items and the display-ready
 * formatted text. The type codes double as indices into COMMAND_NAMES, and MessageFormatter's help
 * table uses the same indices, so the constant values and the array order must stay aligned.
 */
package qnext.external.services.gtc.chat.command;

import java.util.Collections;
import java.util.List;

import qnext.external.services.gtc.client.gui.MessageText;
import qnext.external.services.gtc.common.core.GtcItem;

public final class ChatCommand
{
    /**
     * Separator between target keys in formatTargets; it matches the comma used between tokens in
     * the /msg target list.
     */
    private static final char SEPARATOR = ',';

    /**
     * NONE marks an error reply; it has no entry in COMMAND_NAMES, so toString prints "none" for
     * it instead of indexing the array.
     */
    public static final int NONE = -1;
    public static final int HELP = 0;
    public static final int SEND = 1;
    public static final int MSG = 2;
    public static final int ME = 3;
    public static final int NICK = 4;
    public static final int CLEAR = 5;

    private static final String PREFIX = "/";
    /**
     * Indexed by the type constants above, so HELP 0 gives "/help" and CLEAR 5 gives "/clear";
     * reordering this array or the constants breaks toString and the help listing.
     */
    static final String[] COMMAND_NAMES = { "/help", "/send", "/msg", "/me", "/nick", "/clear" };

    private final int type;
    private final MessageText text;
    private final List targets;
    private final String formattedText;

    ChatCommand(int type, String text, boolean usesTarget, List targets, String formattedText)
    {
        this.type = type;
        this.text = new MessageText(text, usesTarget);

        // The list is wrapped in a read-only view, and a null list stays null.
        this.targets = null != targets ? Collections.unmodifiableList(targets) : null;

        this.formattedText = formattedText;
    }

    public int getType()
    {
        return type;
    }

    public List getTargets()
    {
        return targets;
    }

    public MessageText getText()
    {
        return text;
    }

    public String getFormattedText()
    {
        return formattedText;
    }

    /**
     * Type of a line that carries no command: plain text.
     */
    public static int getDefaultType()
    {
        return SEND;
    }

    public static String[] getCommandNames()
    {
        return COMMAND_NAMES;
    }

    /**
     * Joins the keys of the items with the separator; for keys a, b and c the result is "a,b,c", a
     * single item gives its key alone, and an empty or null list gives "". Every element must be a
     * GtcItem, or the cast fails.
     */
    static String formatTargets(List targets)
    {
        if(null == targets)
            return "";

        StringBuilder result = new StringBuilder();

        int count = targets.size();

        for(int i = 0; i < count - 1; i++) {
            result.append(((GtcItem) targets.get(i)).getKey());
            result.append(SEPARATOR);
        }

        if(count > 0)
            result.append(((GtcItem) targets.get(count - 1)).getKey());

        return result.toString();
    }

    @Override
    public String toString()
    {
        return "action: " + (NONE == type ? "none" : COMMAND_NAMES[type]) + "; " +
               "text: " + text + "; " +
               "formatted_text: " + text + "; " +
               "to: " + formatTargets(targets);
    }
}
