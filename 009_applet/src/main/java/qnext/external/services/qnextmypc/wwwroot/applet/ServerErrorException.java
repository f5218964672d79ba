package qnext.external.services.qnextmypc.wwwroot.applet;

/**
 * The server reported an error with its code; the session cannot go on.
 */
public class ServerErrorException extends ConnectionException {

    /**
     * code is the error code the server sent.
     */
    public ServerErrorException(int code) {
        super(code);
    }
}
