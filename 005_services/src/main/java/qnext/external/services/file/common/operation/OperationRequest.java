/*
 * Holds one operation, its target path and a recursive flag. OperationHandler sends it as the
 * payload of command 5001 to ask for a permission check. The fields are set only in the
 * constructor and afterwards only read.
 */
package qnext.external.services.file.common.operation;

import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.lib.external.util.path.KPath;

public class OperationRequest {
  private KOperationBase operation;
  private KPath path;
  private boolean recursive;

  public OperationRequest(final KOperationBase operation, final KPath path, final boolean recursive) {
    this.operation = operation;
    this.path = path;
    this.recursive = recursive;
  }

  public KOperationBase getOperation() {
    return operation;
  }

  public KPath getPath() {
    return path;
  }

  public boolean isRecursive() {
    return recursive;
  }
}
