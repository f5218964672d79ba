package qnext.external.services.file.common.connection;

/**
 * Sends a browser's commands (browse, search) to the contact's server.
 */
public interface CommandSender {

    public void sendCommand(int operationType, Object data);
}
