package qnext.external.services.file.common.data.message;

import java.io.Serializable;

/**
 * Kind of an operation on files, compared with equals (type-safe constants). The three file-system
 * operations are declared here; the others in OperationType.
 */
public class KOperationBase implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final OperationType CREATE = new OperationType(1, "create");
    public static final OperationType DELETE = new OperationType(2, "delete");
    public static final OperationType MOVE = new OperationType(3, "move");

    private final int code;
    private final String name;

    protected KOperationBase(int code, String name) {
        this.code = code;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by code alone, so constants sharing a code (READ and DOWNLOAD, both 20) are
        // equal though their names differ.
        return obj instanceof KOperationBase && ((KOperationBase) obj).code == code;
    }

    @Override
    public int hashCode() {
        // Same code, same hash, to match equals in hash tables.
        return code;
    }

    @Override
    public String toString() {
        // Equal operations may print differently, because the name is not part of equality.
        return name;
    }
}
