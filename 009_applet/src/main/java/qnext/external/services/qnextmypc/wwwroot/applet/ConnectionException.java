package qnext.external.services.qnextmypc.wwwroot.applet;

/**
 * The viewer's session with the server failed or ended; the code tells why (20003 tunnel failure,
 * 1021 version mismatch, 30007 unknown command, 30008 end of session).
 */
public class ConnectionException extends Exception {

    private final int code;

    /**
     * The message carries only the number, for example "Error 30008".
     */
    public ConnectionException(int code) {
        super("Error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
