/*
 * Operations a session panel exposes for activation, joining and parting channels, the connection,
 * clearing the log, and status and notify display.
 */
package qnext.external.services.irc.qnext.gui;

public interface SessionControls {

    void activate();

    void deactivate();

    void joinChannel();

    void partChannel();

    void reconnect();

    void disconnect();

    void clearLog();

    void setShowStatus(boolean bshow);

    void setNotify(boolean bnotify);
};
