/*
 * Contract for a share list row: a cell value with a system path, a virtual path, a permission,
 * and whether it may be renamed.
 */
package qnext.external.services.file.configurator.share.view;

import qnext.external.services.common.gui.cell.CellValue;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.lib.external.util.path.SystemPath;

public interface SharedItem extends CellValue {
    boolean isRenamable();
    boolean setPermission(KFSPermission perm);
    KFSPermission getPermission();
    SystemPath getSystemPath();
    VirtualPath getVirtualPath();
}
