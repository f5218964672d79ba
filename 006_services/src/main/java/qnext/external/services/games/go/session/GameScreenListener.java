package qnext.external.services.games.go.session;

import qnext.external.services.ui.dialog.PanelHandler;

/**
 * Button events from the game screen; each method is called once for each user action.
 */
public interface GameScreenListener extends PanelHandler {
	void onNewGame();
	
	void onToggleHints();
	
	void onSaveGame();

	void onLoadGame();

	void onResign();

	void onQuit();

    void onShowBoard();		
}
