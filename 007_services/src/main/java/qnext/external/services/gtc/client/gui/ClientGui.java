package qnext.external.services.gtc.client.gui;

import javax.swing.JTextPane;

import qnext.external.services.gtc.client.gui.userlist.UserListPanel;
import qnext.services.api.ClientAPI;

/**
 * The parts of one chat window: history, command editor and user list, and the client API whose
 * skin its dialogs use.
 */
public class ClientGui
{
	private final ClientAPI api;
	/**
	 * Package-private and not final so code in this package can fill them in; each is null until
	 * assigned.
	 */
	JTextPane history;
	JTextPane command;
	UserListPanel users;

	ClientGui(ClientAPI api)
	{
		this.api = api;
	}

	/**
	 * The client API; its field skin is the skin of the window's dialogs.
	 */
	public ClientAPI getSkinContext()
	{
		return this.api;
	}

	/**
	 * Returns null while command has not been assigned.
	 */
	public JTextPane getCommand()
	{
		return this.command;
	}
}
