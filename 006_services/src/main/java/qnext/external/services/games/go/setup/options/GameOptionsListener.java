/*
 * Callbacks for an options panel: apply the chosen settings, or reset them.
 */
package qnext.external.services.games.go.setup.options;

import qnext.external.services.ui.dialog.PanelHandler;

public interface GameOptionsListener extends PanelHandler {

    void applySettings();


    void onReset();

}
