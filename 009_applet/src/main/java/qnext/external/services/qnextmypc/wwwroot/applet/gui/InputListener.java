package qnext.external.services.qnextmypc.wwwroot.applet.gui;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Receives the viewer's input: mouse, keys, toolbar buttons.
 */
public interface InputListener {

    /**
     * isPressed tells a press of buttonID from a release.
     */
    void onMouseEvent(MouseEvent event, int buttonID, boolean isPressed);

    void onKeyEvent(KeyEvent event);

    /** Action 1 disconnects, 4 sends the workstation id. */
    void onButtonAction(int action, long workstationID, boolean isTrusted);

    void onKeyState(int keyCode, boolean isPressed);

    void onScreenSelected(int screenID, int sessionID);
}
