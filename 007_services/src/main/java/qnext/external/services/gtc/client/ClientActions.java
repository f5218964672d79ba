package qnext.external.services.gtc.client;

import qnext.external.services.gtc.client.gui.UserCommand;

/**
 * What the chat window asks of the client service: sending a typed line.
 */
public interface ClientActions {
	/**
	 * The command holds the line as HTML.
	 */
	void sendCommand(UserCommand command);
}
