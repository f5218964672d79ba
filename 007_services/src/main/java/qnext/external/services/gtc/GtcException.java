package qnext.external.services.gtc;

/**
 * Chat failure with a code: 3 user already connected, 4 no session id left, 5 unknown web session.
 */
public class GtcException extends Exception
{
    private final int code;

    public GtcException(int code)
    {
        // Example: code 4 gives the message "GTC error 4".
        super("GTC error " + code);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
