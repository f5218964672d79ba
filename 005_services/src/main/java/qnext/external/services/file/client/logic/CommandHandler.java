package qnext.external.services.file.client.logic;

/**
 * One link of the chain of numeric commands between the client's views, its logic and the
 * transport: each handler runs the commands it knows and may pass others on.
 */
public interface CommandHandler {
    Object execute(int command, Object data);
}
