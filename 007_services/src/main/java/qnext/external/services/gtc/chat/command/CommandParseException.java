package qnext.external.services.gtc.chat.command;

import qnext.external.services.gtc.chat.ChatResources;

/**
 * A line that cannot be parsed. The code selects the message shown to the sender.
 */
final class CommandParseException extends Exception
{
    /**
     * Indexed by code: 0 internal, 1 no nick, 2 illegal nick, 3 no emotion, 4 wrong whisper
     * format, 5 no receivers, 6 illegal receivers, 7 duplicate receivers, 8 no message.
     */
    private static final String[] KEYS = {
        ChatResources.ERROR_INTERNAL,
        ChatResources.ERROR_NICK_NO_NICK,
        ChatResources.ERROR_NICK_ILLEGAL,
        ChatResources.ERROR_ME_NO_EMOTION,
        ChatResources.ERROR_WHISPER_FORMAT,
        ChatResources.ERROR_WHISPER_NO_RECEIVERS,
        ChatResources.ERROR_WHISPER_ILLEGAL_RECEIVERS,
        ChatResources.ERROR_WHISPER_DUPLICATE_RECEIVERS,
        ChatResources.ERROR_WHISPER_NO_MESSAGE
    };

    private final int code;

    /**
     * The code must be 0 to 8. getMessage indexes KEYS with it, and any other code throws
     * ArrayIndexOutOfBoundsException.
     */
    CommandParseException(int code)
    {
        super("Command parse error " + code);
        this.code = code;
    }

    int getCode()
    {
        return code;
    }

    String getMessage(ChatResources resources)
    {
        // The text is looked up when asked, in the resources the caller passes.
        return resources.getString(KEYS[code]);
    }
}
