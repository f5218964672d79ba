package qnext.external.services.irc.qnext.gui;

/**
 * Hears the activity of a session start, pause and finish.
 */
public interface ActivityListener {

    /**
     * Each method is one event of the session; none carries data.
     */
    void onStart();

    void onPause();

    void onFinish();
}
