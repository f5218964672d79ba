package qnext.external.services.qnextmypc.wwwroot.applet;

/**
 * The server reported an error with its code.
 */
public class ServerErrorException extends Exception {

    private final int code;

    public ServerErrorException(int code) {
        super("Server error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
