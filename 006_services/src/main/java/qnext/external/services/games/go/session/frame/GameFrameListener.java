/*
 * Callback for storing setup choices, implemented by GameFrame, added to PanelHandler.
 */
package qnext.external.services.games.go.session.frame;

import qnext.external.services.ui.dialog.PanelHandler;

public interface GameFrameListener extends PanelHandler {
	void saveSettings();
}
