package qnext.external.services.irc.qnext.gui.qnext.notify;

/**
 * Hears changes of the notify list configuration.
 */
public interface NotifyConfigListener {

    /**
     * Receives the whole notify configuration, not a single changed entry.
     */
    void configChanged(NotifyConfig config);
}
