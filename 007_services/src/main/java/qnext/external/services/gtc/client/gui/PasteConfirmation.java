/*
 * Asks the user, through a confirmation dialog with a "do not show again" checkbox, whether to go
 * ahead with a multi-line paste, and keeps the answer once that box is ticked. confirm shows the
 * dialog only while no answer is kept; hideDialogs closes the dialogs shown over the parent.
 */
package qnext.external.services.gtc.client.gui;

import com.qnext.common.dialog.base.AbstractShowable;
import com.qnext.common.dialog.common.CommonDialog;

import java.awt.Component;

import qnext.external.services.gtc.GtcLog;

final class PasteConfirmation {

	private final ClientContext resources;

	private final Component parent;

	/**
	 * Null until the user ticks the checkbox; from then on, confirm returns the kept answer
	 * without a dialog for the life of this object.
	 */
	private Boolean rememberedChoice = null;

	public PasteConfirmation(ClientContext resources, Component parent) {
		this.resources = resources;

		this.parent = parent;
		// A null parent still makes the constructor throw, so no instance is ever created without
		// a parent.
		if (parent == null) {
			throw new NullPointerException("dialogs' parent");
		}
	}

	private final CommonDialog createDialog(Object[] args) {
		final String title = resources.getString("IDS_GTC_CLNT_TITLE_DIALOGS", null);

		final String message = resources.getString("IDS_GTC_CLNT_LABEL_MULTILINE_PASTE", args);

		final String checkbox = resources.getString("IDS_GTC_CLNT_CHECKBOX_MULTILINE_PASTE", null);

		final CommonDialog dlg = CommonDialog.createConfirmationDialog(resources.getClientApi().skin, parent, title, message);

		dlg.setNotShowAgainMessage(checkbox);
		return dlg;
	}

	public boolean confirm(Object[] args) {
		GtcLog.checkState();

		boolean returnValue;
		if (rememberedChoice == null) {
			final CommonDialog dlg = createDialog(args);

			dlg.show(0);

			// Only a result of -2 counts as yes; every other result gives false.
			returnValue = dlg.getResult() == -2;
			if (dlg.isNotShowAgain()) {
				// Both a yes and a no are kept, as long as the checkbox was ticked.
				rememberedChoice = returnValue;
			}
		} else {
			returnValue = rememberedChoice;
		}
		GtcLog.trace(22, "Confirm: " + returnValue + "; actionDefault: " + rememberedChoice);
		return returnValue;
	}

	public void hideDialogs() {
		AbstractShowable.hideAll(parent);
	}
}
