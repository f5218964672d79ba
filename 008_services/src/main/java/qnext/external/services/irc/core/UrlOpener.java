package qnext.external.services.irc.core;

/**
 * Opens the links of the chat.
 */
public interface UrlOpener {

    /**
     * Opens the link, naming where it should be shown.
     */
    void openUrlInTarget(String url, String target);

    void openUrl(String url);

    /**
     * Takes no link; the opener picks the page itself.
     */
    void openDefaultUrl();
}
