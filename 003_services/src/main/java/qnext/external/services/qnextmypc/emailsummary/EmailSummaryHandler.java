/*
 * Holds the account editor behind the email summary step and answers the GUI's queries about
 * editing state, the source account and the recipient account, with empty XML persistence methods.
 * setGui must be called before onEnabledChanged(false), which writes into the GUI.
 */
package qnext.external.services.qnextmypc.emailsummary;

import org.w3c.dom.Element;

import qnext.external.services.common.state.ConfigurationState;
import qnext.external.services.qnextmypc.auth.Account;
import qnext.external.services.qnextmypc.auth.AccountEditor;

public class EmailSummaryHandler extends ConfigurationState {

	private EmailSummaryGui gui;
	private AccountEditor settings;
	
	public EmailSummaryHandler(AccountEditor emailSettings) {
		this.settings = emailSettings;
	}
	
	public void onEnabledChanged(boolean checked) {
		// Only unchecking acts, placing the editor's description into the email field.
		if (false == checked) {
			String description = settings.getDescription();
			
			gui.setEmailText(description);
		}
	}

	public void readFromXml(Element toRestoreFrom) {
	}

	public void writeToXml(Element toPersistTo) {
	}

	public void setGui(EmailSummaryGui gui) {
		this.gui = gui;
	}

	Account getSource() {
		Account source = null;
		
		if (false == settings.isEditing()) {
			source = settings.getEditedAccount();
		}
		
		return source;
	}

	public boolean isEditing() {
		return settings.isEditing();
	}

	Account getRecipientList() {
		return settings.getCurrentAccount();
	}

}
