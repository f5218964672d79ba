/*
 * Board button callbacks fired at the game screen, one per control, added to PanelHandler.
 */
package qnext.external.services.games.go.session;

import qnext.external.services.ui.dialog.PanelHandler;

public interface GameScreenListener extends PanelHandler {
	void onPass();
	
	void onToggleSound();
	
	void onResign();

	void onSave();

	void onFinishGame();

	void onPlay();

    void onClick();		
}
