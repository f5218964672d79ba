/*
 * Turns a skin action into a call on the ShareCommands controller, chosen by matching the first
 * action parameter against fixed tokens, while the skin key is the name given to the constructor.
 */
package qnext.external.services.file.configurator.virtualfolders;

import com.qnext.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.SkinActionHandler;
import qnext.external.services.file.configurator.share.ShareCommands;
import qnext.external.services.logging.DebugLog;

public class VirtualFoldersActionHandler extends SkinActionHandler {

	private static final String SHARE_TOKEN = "share";

	private static final String REMOVE_TOKEN = "remove";

	private static final String RENAME_TOKEN = "rename";

	private static final String OK_TOKEN = "ok";

	private static final Object CANCEL_TOKEN = "cancel";

	private static final String SINGLE_FILE_TOKEN = "singlefile";
	
	private static final boolean SHOW_DETAILS = false;

	private String name;

	public VirtualFoldersActionHandler(String name) {
		this.name = name;
	}

	@Override
	protected void handleAction(InstanceQuery sender, Collection params) {
		// Returns without any action when no controller is set; the cast assumes that any
		// controller that is set implements ShareCommands.
		final ShareCommands commands = (ShareCommands) getController();
		if (commands == null) {
			return;
		}

		String sName = "";
		Iterator it = params.iterator();
		// Only the first parameter is read and extra ones are ignored; an empty collection makes
		// next() throw, and the catch turns that into a silent no-op.
		try {
			Object item = it.next();
			if (item.equals(SHARE_TOKEN)) {
				commands.refreshMenu();
			} else if (item.equals(REMOVE_TOKEN)) {
				commands.removeSelected();
			} else if (item.equals(RENAME_TOKEN)) {
				commands.clearAll();
			} else if (item.equals(OK_TOKEN)) {
				commands.selectAll();
			} else if (item.equals(CANCEL_TOKEN)) {
				commands.refreshView();
			} else if (item.equals(SINGLE_FILE_TOKEN)) {
				commands.enableDetails();
			} else {
				// A first parameter that matches no token only logs a warning, with SHOW_DETAILS
				// passed as the third argument.
				DebugLog.log("Unknown token", DebugLog.Level.WARNING, SHOW_DETAILS);
			}
		} catch (NoSuchElementException ne) {
		}
	}

	@Override
	protected String getSkinKey() {
		// Each instance answers to the key it was built with.
		return this.name;
	}
}
