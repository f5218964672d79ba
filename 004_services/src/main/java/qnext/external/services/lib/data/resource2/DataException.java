package qnext.external.services.lib.data.resource2;

/**
 * Data error with a numeric code
 */
public class DataException
extends Exception {
    /** Success has no exception */
    public static final int SUCCESS = 0;

    /** Unknown exception thrown */
    public static final int UNKNOWN = -1;

    /** General Not Found exception */
    public static final int NOT_EXIST = -2;

    /** General Invalid given type error */
    public static final int INVALID_TYPE = -3;

    /** General Invalid initialization error */
    public static final int INVALID_INIT = -4;

    /** General deserialization error */
    public static final int CORRUPTED_DATA = -5;
    /**
     * Same code as CORRUPTED_DATA, so the two cannot be told apart.
     */
    public static final int CORRUPTED_ALIAS = CORRUPTED_DATA;

    private static final String MESSAGES[] =
    {
            "Success",
            "Unknown",
            "Not exist",
            "Invalid type",
            "Invalid initialization",
            "Corrupted data"
    };

    private static final String buildMessage(int id, String info)
    {
        String message;

        // Codes 0 down to -5 index MESSAGES by their negation, for example -4 gives "Invalid
        // initialization". Any other code loses its info text.
        if (0 >= id && CORRUPTED_DATA <= id)
            message = "Error " + MESSAGES[-id] + " " + info;
        else
            message = "Unknown id";

        return message;
    }

    private DataException(int id, String info)
    {
        super(buildMessage(id, info));
        code = id;
    }

    public DataException(int id, Object object)
    {
        // The object is appended to the message through its toString(), so passing a String also
        // lands here.
        this(id, " for data: " + object);
    }

    public DataException(int id)
    {
        this(id, "");
    }

    private int code;

    public int getCode()
    {
        return code;
    }
}
