package qnext.external.services.qnextmypc.wwwroot.applet.view;

/**
 * The image cache cannot hold what the server sent.
 */
public class CacheException extends Exception {

    /**
     * message says what the cache could not hold.
     */
    public CacheException(String message) {
        super(message);
    }
}
