package qnext.external.services.file.common.data.message;

import qnext.external.services.lib.external.util.path.KPath;

/**
 * An answer asking whether the file may be overwritten.
 */
public class OverwriteResponse extends OperationCallback {

    private static final long serialVersionUID = 1L;

    private final boolean overwrite;

    public OverwriteResponse(int command, Long packetUID, KOperationBase operation, KPath path, boolean overwrite) {
        super(command, packetUID, operation, path);
        this.overwrite = overwrite;
    }

    @Override
    public boolean isAnswer() {
        // Overrides OperationCallback's false, so a caller checking isAnswer treats this answer as
        // a question.
        return true;
    }

    public boolean isOverwrite() {
        return overwrite;
    }
}
