package qnext.external.services.file.common.data.message;

/**
 * The operations the client and server tell each other about. The server answers a download
 * request as a READ, which the client knows as DOWNLOAD: that pair is the same operation, and so
 * are a created folder and a CREATE.
 */
public class OperationType extends KOperationBase {

    private static final long serialVersionUID = 1L;

    public static final OperationType BROWSE = new OperationType(10, "browse");
    public static final OperationType LIST = new OperationType(11, "list");
    public static final OperationType QUERY = new OperationType(12, "query");
    public static final OperationType CONNECT = new OperationType(13, "connect");
    public static final OperationType CHECK_PATH = new OperationType(14, "checkPath");
    public static final OperationType CHECK_SELECTION = new OperationType(15, "checkSelection");
    public static final OperationType READ = new OperationType(20, "read");
    /**
     * Code 20, like READ, so READ.equals(DOWNLOAD) is true, yet they print as "read" and
     * "download".
     */
    public static final OperationType DOWNLOAD = new OperationType(20, "download");
    public static final OperationType COPY = new OperationType(21, "copy");
    /**
     * Code 4 sits beside the file-system codes 1 to 3, apart from the 20-and-up transfer codes,
     * and equals no other constant.
     */
    public static final OperationType UPLOAD = new OperationType(4, "upload");
    /**
     * Code 1, like CREATE, so CREATE.equals(CREATE_FOLDER) is true.
     */
    public static final OperationType CREATE_FOLDER = new OperationType(1, "createFolder");
    public static final OperationType WRITE = new OperationType(30, "write");
    public static final OperationType REPLACE = new OperationType(31, "replace");
    public static final OperationType ADD = new OperationType(40, "add");
    public static final OperationType UPDATE = new OperationType(41, "update");
    public static final OperationType FAILED = new OperationType(99, "failed");

    /**
     * Package-private, so new operations can only be declared in this package.
     */
    OperationType(int code, String name) {
        super(code, name);
    }
}
