/*
 * Turns one line of chat input, given as HTML, into the commands to deliver. parse loads the line
 * into a shared HtmlMessageDocument, which scrubs it. splitArguments then matches the plain text
 * against the command patterns. applyCommandType picks the reply text. buildActionMessage makes
 * the main command, and buildCommandResults adds feedback to the sender for /msg and /nick. A
 * ParsedCommand carries the state between these steps. Any CommandParseException thrown along the
 * way replaces the whole result with a single error command addressed back to the sender.
 */
package qnext.external.services.gtc.chat.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qnext.external.services.core.text.html.template.TemplateFiller;
import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.chat.ChatResources;
import qnext.external.services.gtc.chat.ChatUserLookup;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.external.services.gtc.common.core.GtcItemList;

public final class ChatMessageBuilder
{
    public static final int KIND_HELP = 0;
    public static final int KIND_SEND = 1;
    public static final int KIND_MSG = 2;
    public static final int KIND_ME = 3;
    public static final int ROLE_SENDER = 0;
    /**
     * ROLE_TARGET serves as the index of the target list in parsed.arguments, which for /msg holds
     * the command name, the targets and the message, in that order.
     */
    static final int ROLE_TARGET = 1;

    private static final boolean STRICT_MODE = false;
    /**
     * With this true, the quote tracker in splitArguments starts outside quotes, and a quote left
     * open is an error.
     */
    private static final boolean ALLOW_QUOTED = true;

// BEGIN Patterns

    private static final String MSG_REGEX   = "^(/msg)(\\s+(.*))?";

    private static final String ME_REGEX    = "^(/me)(\\s+(.*))?";

    private static final String NICK_REGEX  = "^(/nick)(\\s+(.*))?";

    private static final String HELP_REGEX  = "^(/help)(\\s+(.*))?";

    private static final String CLEAR_REGEX = "^(/clear)(\\s+(.*))?";

    private static final int GROUP_TEXT = 1;
    private static final int GROUP_VALUE = 3;

    /**
     * Group 1 is a signed number; group 3 is the text inside the double quotes.
     */
    private static final String TARGET_TOKEN_REGEX = "(-?\\d+)|(\"([^\"]+)\")";


    /**
     * A whole target list is tokens joined by commas with no spaces, for example 12,"Ann Lee",-3.
     * A bare word such as bob does not match, so names must be quoted.
     */
    private static final String TARGET_LIST_REGEX = "((-?\\d+)|(\"([^\"]+)\"))(,((-?\\d+)|(\"([^\"]+)\")))*";

    private static final int GROUP_PREFIX = 1;
    private static final int GROUP_QUOTED = 3;
    private static final int GROUP_ARG    = 2;

    private static final Pattern MSG_PATTERN   = Pattern.compile(MSG_REGEX, Pattern.CASE_INSENSITIVE);
    private static final Pattern TARGET_TOKEN_PATTERN = Pattern.compile(TARGET_TOKEN_REGEX, Pattern.CASE_INSENSITIVE);
    private static final Pattern TARGET_LIST_PATTERN  = Pattern.compile(TARGET_LIST_REGEX, Pattern.CASE_INSENSITIVE);
    private static final Pattern ME_PATTERN    = Pattern.compile(ME_REGEX, Pattern.CASE_INSENSITIVE);
    private static final Pattern NICK_PATTERN  = Pattern.compile(NICK_REGEX, Pattern.CASE_INSENSITIVE);
    private static final Pattern HELP_PATTERN  = Pattern.compile(HELP_REGEX, Pattern.CASE_INSENSITIVE);
    private static final Pattern CLEAR_PATTERN = Pattern.compile(CLEAR_REGEX, Pattern.CASE_INSENSITIVE);

// END Patterns

    private final ChatResources context;
    private final ChatUserLookup chatSession;

    /**
     * Reused by every parse call, which clears and refills it, so calls on one builder share this
     * document.
     */
    private final HtmlMessageDocument htmlDocument;
    private final MessageFormatter formatter;

    /**
     * Characters that a new nickname may not contain.
     */
    private static final char[] SPECIAL_CHARS = { '"', '\'', '%', '$' };

    public ChatMessageBuilder(ChatResources context, ChatUserLookup session)
    {
        this.context = context;
        this.chatSession = session;

        htmlDocument = new HtmlMessageDocument(context);
        formatter = new MessageFormatter(context);
    }

    /**
     * A CommandParseException is logged and turned into one error reply to the sender. A null
     * sender raises IllegalArgumentException, which is not caught here.
     */
    public List parse(String htmlText, GtcItem sender)
    {
        try {
            return parseInput(htmlText, sender);
        } catch(CommandParseException e) {
            GtcLog.log(10, e.toString(), false);

            return errorResult(e, sender);
        }
    }

    private List errorResult(CommandParseException e, GtcItem sender)
    {
        // If parsing failed we will return friendly error info back to sender.
        String baseMessage = e.getMessage(context);
        // Fills the parser error resource (id 1, severity 0) with the exception's message and the
        // sender's key.
        String formatted = formatResource(0, 1, new Object[] { baseMessage, sender.getKey() });

        List targets = new ArrayList(1);

        targets.add(sender);

        ChatCommand command = new ChatCommand(ChatCommand.NONE, baseMessage, false, targets, formatted);

        List result = new ArrayList(1);
        result.add(command);

        return result;
    }

    private List parseInput(String htmlText, GtcItem sender) throws CommandParseException
    {
        if(null == sender)
            throw new IllegalArgumentException("The sending user has to be not NULL!");

        if(null == htmlText || 0 == htmlText.length())
            return new ArrayList();

        // The document keeps its content between calls, so it is emptied first; otherwise text
        // from an earlier line would remain.
        htmlDocument.clear();
        htmlDocument.insertMessage(htmlText);

        // These are two forms of the same scrubbed line. The plain form is matched against the
        // command patterns, and the HTML form becomes the reply for ordinary text.
        String scrubbedHtml = htmlDocument.getAllText();
        String scrubbedPlain = htmlDocument.getPlainText();

        // Input that is only markup scrubs to no text and yields no commands.
        if(null == scrubbedPlain || 0 == scrubbedPlain.length())
            return new ArrayList();

        List result = new ArrayList();

        // The scrubbed HTML goes into the field named commandName and the plain text into
        // argument.
        ParsedCommand parsed = new ParsedCommand(scrubbedHtml, scrubbedPlain);

        splitArguments(parsed);

        applyCommandType(parsed);

        ChatCommand actionCommand = buildActionMessage(parsed, sender);

        // The action command always comes before any sender feedback in the result.
        if(null != actionCommand)
            result.add(actionCommand);

        List commandResults = buildCommandResults(parsed, sender);

        if(null != commandResults)
            result.addAll(commandResults);

        return result;
    }

    /**
     * Tries /msg, /me, /nick, /help and /clear in that order. It fills parsed.arguments with the
     * name as typed followed by the command's values, and sets position to where the reply text
     * starts in the plain text, or -1 when there is none. Anything else, including "/send ..." or
     * an unknown slash word, is plain text with position 0.
     */
    private static void splitArguments(ParsedCommand parsed) throws CommandParseException
    {
        String commandName = null;

        Matcher matcher = null;

        int type = ChatCommand.NONE;
        int argumentStart = -1;

        if((matcher = MSG_PATTERN.matcher(parsed.argument)).matches()) {

            type = ChatCommand.MSG;
            commandName = matcher.group(GROUP_PREFIX);

            String text = matcher.group(GROUP_VALUE);

            if(!isNotEmpty(text))
                throw new CommandParseException(5);

            int targetsEnd = -1;
            int index = 0;
            boolean quoted = !ALLOW_QUOTED;

            // The target list ends at the first whitespace outside quotes.
            for(; index < text.length(); index++) {

                char ch = text.charAt(index);

                if('"' == ch) {

                    quoted = !quoted;

                    continue;
                }
                else if(Character.isWhitespace(ch)) {

                    if(!quoted) {
                        targetsEnd = index;
                        break;
                    }
                }

                targetsEnd = -1;
            }

            // An odd number of quotes means the target list never closed.
            if(ALLOW_QUOTED && quoted)
                throw new CommandParseException(4);

            // No whitespace outside quotes means there are targets but no message.
            if(-1 == targetsEnd)
                throw new CommandParseException(8);

            String targets = text.substring(0, targetsEnd);

            // Skips the one separating character, so the message starts right after it.
            String message = text.substring(targetsEnd + 1);

            if(!TARGET_LIST_PATTERN.matcher(targets).matches() && ALLOW_QUOTED)
                throw new CommandParseException(4);

            if(!isNotEmpty(message))
                throw new CommandParseException(8);

            parsed.arguments.add(targets);
            parsed.arguments.add(message);

            // For "/msg 5,"Ann Lee" hi there", the value starts at 5 and the first unquoted space
            // is at index 11 of the value, so position is 5 + 11 + 1 = 17, the index of "hi" in
            // the plain text.
            argumentStart = matcher.start(GROUP_VALUE) + index + 1;
        }
        else if((matcher = ME_PATTERN.matcher(parsed.argument)).matches()) {

            type = ChatCommand.ME;
            commandName = matcher.group(GROUP_PREFIX);

            String argument = matcher.group(GROUP_VALUE);

            if(!isNotEmpty(argument))
                throw new CommandParseException(3);

            parsed.arguments.add(argument);
            argumentStart = matcher.start(GROUP_VALUE);
        }
        else if((matcher = NICK_PATTERN.matcher(parsed.argument)).matches()) {

            type = ChatCommand.NICK;
            commandName = matcher.group(GROUP_PREFIX);

            String argument = matcher.group(GROUP_VALUE);

            if(!isNotEmpty(argument))
                throw new CommandParseException(1);

            parsed.arguments.add(argument);
            argumentStart = matcher.start(GROUP_VALUE);
        }
        else if((matcher = HELP_PATTERN.matcher(parsed.argument)).matches()) {

            type = ChatCommand.HELP;
            commandName = matcher.group(GROUP_PREFIX);

            String argument = matcher.group(GROUP_VALUE);

            // The topic after /help is optional; without one, position stays -1 and arguments
            // holds only the name.
            if(isNotEmpty(argument)) {
                parsed.arguments.add(argument);
                argumentStart = matcher.start(GROUP_VALUE);
            }
        }
        else if((matcher = CLEAR_PATTERN.matcher(parsed.argument)).matches()) {

            // /clear takes no value, and any text after it is dropped.
            type = ChatCommand.CLEAR;
            commandName = matcher.group(GROUP_PREFIX);
        }
        else {

            type = ChatCommand.SEND;
            commandName = null;

            parsed.arguments.add(parsed.argument);
            argumentStart = 0;
        }

        parsed.type = type;

        // The name goes in front exactly as typed, so "/MSG" keeps its case.
        if(null != commandName)
            parsed.arguments.add(0, commandName);

        parsed.position = argumentStart;
    }

    /**
     * Sets replyText and usesTarget. When usesTarget is true, the reply is HTML and is passed on
     * as is; when false, it is plain text that formatCommandText escapes. /clear leaves replyText
     * null and usesTarget false.
     */
    private void applyCommandType(ParsedCommand parsed) throws CommandParseException
    {
        if(parsed.type == ChatCommand.SEND) {

            // For plain text, commandName holds the whole scrubbed HTML line.
            parsed.replyText = parsed.commandName;
            parsed.usesTarget = true;
        }
        else if(parsed.type == ChatCommand.HELP) {

            // The list has size 2 only when a topic followed /help.
            if(parsed.arguments.size() == 2)
                parsed.replyText = (String) parsed.arguments.get(1);

            parsed.usesTarget = false;
        }
        else if(parsed.type == ChatCommand.NICK) {

            parsed.replyText = (String) parsed.arguments.get(1);
            parsed.usesTarget = false;
        }
        else if(parsed.type == ChatCommand.CLEAR) {
            // Nothing to prepare for CLEAR.
        }
        else if(parsed.type == ChatCommand.ME || parsed.type == ChatCommand.MSG) {

            // position is an index into the plain text; getTextFrom shifts it into document
            // offsets and returns HTML from there, so markup inside the message survives.
            parsed.replyText = htmlDocument.getTextFrom(parsed.position);
            parsed.usesTarget = true;
        }
    }

    /**
     * /msg gets its resolved target list, /clear is addressed only to the sender, and every other
     * type gets a null target list. The text is formatted with the sender's key.
     */
    private ChatCommand buildActionMessage(ParsedCommand parsed, GtcItem sender) throws CommandParseException
    {
        List targets = null;

        if(parsed.type == ChatCommand.MSG)
            targets = parseTargets((String) parsed.arguments.get(1));
        else if(parsed.type == ChatCommand.CLEAR) {
            targets = new ArrayList(1);
            targets.add(sender);
        }
        else if(parsed.type == ChatCommand.NICK && false == isPlainText(parsed.replyText))
            throw new CommandParseException(2);

        String formattedText = formatCommandText(parsed, sender.getKey(), false);

        return new ChatCommand(parsed.type, parsed.replyText, parsed.usesTarget, targets, formattedText);
    }

    /**
     * Only /msg and /nick produce a second command, addressed to the sender alone. For /nick it is
     * formatted with the sender's key; for /msg it uses the comma-joined keys of the resolved
     * targets, for example "5,7". It returns null for every other type.
     */
    private List buildCommandResults(ParsedCommand parsed, GtcItem sender) throws CommandParseException
    {
        List results = null;

        if((parsed.type == ChatCommand.MSG) || (parsed.type == ChatCommand.NICK)) {

            // Prepare feedback
            List targets = new ArrayList(1);
            targets.add(sender);

            String targetValue = sender.getKey();

            if(parsed.type == ChatCommand.MSG)
                targetValue = ChatCommand.formatTargets(parseTargets((String) parsed.arguments.get(ROLE_TARGET)));

            if(isNotEmpty(targetValue)) {

                String formattedText = formatCommandText(parsed, targetValue, true);

                ChatCommand command = new ChatCommand(parsed.type, parsed.replyText, parsed.usesTarget, targets, formattedText);

                results = new ArrayList(1);
                results.add(command);
            }
        }

        return results;
    }

    /**
     * Any token that parses as an int, quoted or not, is looked up by uid and skipped if unknown.
     * Other tokens are looked up by name: more than one match raises error 7, and no match is
     * skipped. Duplicate tokens give duplicate entries, and if nothing resolves the result is
     * error 6.
     */
    private List parseTargets(String targetValues) throws CommandParseException
    {
        List result = new ArrayList();

        Matcher matcher = TARGET_TOKEN_PATTERN.matcher(targetValues);

        while(matcher.find()) {

            // Group 1 is null for a quoted token, so its content comes from group 3.
            String value = matcher.group(GROUP_PREFIX);

            if(null == value)
                value = matcher.group(GROUP_QUOTED);

            if(isNotEmpty(value)) {
                try {
                    // A quoted "42" also lands here as a uid. An unquoted number beyond int range,
                    // such as 99999999999, throws and falls through to the name lookup.
                    int uid = Integer.parseInt(value);

                    GtcItem target = chatSession.getUserByUid(uid);

                    if(null != target)
                        result.add(target);
                } catch(NumberFormatException e) {

                    GtcItemList namedTarget = chatSession.findUsersByName(value);

                    if(null != namedTarget) {
                        if(namedTarget.size() > 1)
                            throw new CommandParseException(7);

                        Iterator names = namedTarget.iterator();

                        while(names.hasNext())
                            result.add(names.next());
                    }
                }
            }
        }

        if(result.isEmpty())
            throw new CommandParseException(6);

        return result;
    }

    /**
     * value must be non-null; /nick always supplies a non-empty argument.
     */
    private static boolean isPlainText(String value)
    {
        for(int i = 0; i < SPECIAL_CHARS.length; i++)
            if(-1 != value.indexOf(SPECIAL_CHARS[i]))
                return false;

        return true;
    }

    private static boolean isNotEmpty(String value)
    {
        return null != value && value.length() > 0;
    }

    /**
     * Escapes replyText when it is plain text, that is, when usesTarget is false. HELP ignores
     * both text and target, while SEND and CLEAR fall through and return the text itself. The
     * formatter gets the text in its target parameter and the key in its command parameter, and
     * these end up as resource parameters 1 and 0.
     */
    private final String formatCommandText(ParsedCommand parsed, String target, boolean feedback)
    {
        String message = parsed.replyText;

        if(false == parsed.usesTarget)
            message = TemplateFiller.escapeText(message);

        switch(parsed.type) {

        case ChatCommand.HELP:
            return formatter.format(MessageFormatter.HELP_FORMAT, null, null);

        case ChatCommand.MSG:

            if(feedback)
                return formatter.format(MessageFormatter.WHISPER_YOU_FORMAT, message, target);

            return formatter.format(MessageFormatter.WHISPER_FORMAT, message, target);

        case ChatCommand.ME:
            return formatter.format(MessageFormatter.ME_FORMAT, message, target);

        case ChatCommand.NICK:

            if(feedback)
                return formatter.format(MessageFormatter.NICK_YOU_FORMAT, message, target);

            return formatter.format(MessageFormatter.NICK_FORMAT, message, target);
        }

        return message;
    }

    public String formatActionFor(int role, GtcItem target, GtcItem sender)
    {
        // role reaches the welcome resource as its second parameter.
        return formatter.formatWelcome(role, target.getId(), sender.getId());
    }

    public String formatConnect(GtcItem sender)
    {
        return formatter.formatUserConnect(sender.getKey());
    }

    public String formatDisconnect(GtcItem sender)
    {
        return formatter.formatUserDisconnect(sender.getKey());
    }

    /**
     * severity must be 0 to 3 and id 0 or 1; other values throw ArrayIndexOutOfBoundsException.
     */
    public String formatResource(int severity, int id, Object[] args)
    {
        return formatter.formatResource(severity, id, args);
    }

    /**
     * Scratch state for one parse: type defaults to SEND, position is an index into the plain
     * text, and arguments starts with the command name when there is one.
     */
    private static class ParsedCommand
    {
        final String commandName;
        final String argument;
        final List arguments = new ArrayList();

        int type = ChatCommand.SEND;
        int position = 0;

        String replyText;
        boolean usesTarget = false;

        ParsedCommand(String commandName, String argument)
        {
            this.commandName = commandName;
            this.argument = argument;
        }
    }
}
