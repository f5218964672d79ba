package qnext.external.services.irc.qnext.commands;

/**
 * A user alias: the command typed and the command text it stands for.
 */
public class AliasPair {

    private final String command;

    private final String match;

    /**
     * Both values are kept as given; nothing here checks them for null or form.
     */
    public AliasPair(String command, String match) {
        this.command = command;
        this.match = match;
    }

    public String getCommand() {
        return command;
    }

    public String getMatch() {
        return match;
    }
}
