/*
 * Carries out create, delete and rename requests on virtual paths and returns an int reason, where
 * 0 means success. Each method first asks the PermissionManager for access, except that move skips
 * this when perm is false. It then maps the virtual path to a SystemPath through the PathMapper
 * and runs the matching FileOperations call. Permission failures return the manager's reason
 * unchanged. Results from delete and move are translated by mapErrorCode, while a failed create is
 * always reported as 3.
 */
package qnext.external.services.file.common.operation;

import java.io.File;

import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.path.PathMapper;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.lib.io.file.FileOperations;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.logging.DebugLog;

public class PermissionChecker {
  public static final boolean DEBUG = false;

  private PathMapper pathStore;
  private PermissionManager permissions;

  public PermissionChecker(final PathMapper pathStore, final PermissionManager permissions) {
    this.pathStore = pathStore;
    this.permissions = permissions;
  }

  public int create(final VirtualPath listItem, final boolean recursive) {
    final KMessageStatus request = this.permissions.checkAccess(KOperationBase.CREATE, listItem, null);

    // The manager's reason is returned as is; a missing reason or path is only logged, not
    // replaced.
    if (false == request.isSucceed()) {
      if (Config.LOG_ERRORS && (0 == request.getReason() || null == request.getPath())) {
        DebugLog.log("IReason or path is not set for create!", DebugLog.Level.WARNING, false);
      }
      return request.getReason();
    } else {
      //Create real system path
      final SystemPath systemPath = this.pathStore.toSystemPath(listItem);
      if (null != systemPath) {
        // The recursive flag is passed straight to FileOperations. Any non-zero result becomes 3,
        // whatever its value.
        final int IReason = FileOperations.createSystemItem(systemPath, true, false, recursive, null);
        if (0 == IReason) {
          return 0;
        } else {
          if (true == Config.LOG_ERRORS) {
            DebugLog.log("Cannot create system path: " + systemPath, DebugLog.Level.WARNING, false);
          }
          return 3;
        }
      } else {
        if (true == Config.LOG_ERRORS) {
          DebugLog.log("Invalid virtual path" + systemPath, DebugLog.Level.ERROR, true);
        }
        // The virtual path could not be mapped to a system path.
        return 6;
      }
    }
  }

  public int delete(final VirtualPath listItem) {
    final KMessageStatus status = permissions.checkAccess(KOperationBase.DELETE, listItem, null);
    // The permission check runs again for every child, since the recursion below calls delete.
    if (false == status.isSucceed()) {
      if (true == Config.LOG_DELETES) {
        DebugLog.print(Config.DELETE_TAG, "No Delete permissions for:" + listItem);
      }
      return status.getReason(); //ERROR
    }

    final SystemPath systemPath = pathStore.toSystemPath(listItem);
    if (null != systemPath) {
      int reason = 0;
      // Writability is tested before attribute 16, so an unwritable item returns 9 even when it
      // also lacks that attribute.
      if (false == systemPath.canWrite()) {
        reason = 9;
      } else {
        //Try to delete system path
        if (false == systemPath.hasAttribute(16)) {
          reason = 7;
        } else {
          final File file = systemPath.getFile();
          // A directory is emptied first: each child is deleted through a VirtualPath built from
          // listItem and the child's name. All children are attempted, even after one fails.
          if (true == file.isDirectory()) {
            //Remove all items in directory
            final File[] children = FileOperations.listFiles(file, FileOperations.LIST_ALL);
            if (null != children) {
              for (int index = 0; index < children.length; index++) {
                final File child = children[index];
                //Virtual path is taken as parent path for children
                final int childReason = delete(new VirtualPath(listItem, child.getName()));

                // The first 7 sticks, and other failures are replaced by later ones. For example,
                // child results 9, 0, 7, 3 leave reason at 9, 9, 7, 7.
                if (0 != childReason && reason != 7) {
                  //Take only serious reasons
                  reason = childReason;
                }
              }
            }
          }
          // The item itself is removed only when every child succeeded, or when it is not a
          // directory.
          if (0 == reason) {
            int result = 0;
            result = FileOperations.deleteSystemItem(systemPath);

            reason = mapErrorCode(result);
          }
        }
      }

      if (0 != reason && Config.LOG_ERRORS) {
        DebugLog.log("Cannot delete FS item: " + systemPath, DebugLog.Level.WARNING, false);
      }
      return reason;
    } else {
      if (Config.LOG_ERRORS) {
        DebugLog.log("Cannot find system path of: " + listItem, DebugLog.Level.WARNING, false);
      }
      // Unmappable paths return 9 here, whereas create and move return 6.
      return 9;
    }
  }

  public int move(final VirtualPath srcPath, final VirtualPath destPath, final boolean perm) {
    if (null == srcPath || null == destPath) {
      if (Config.LOG_ERRORS) {
        DebugLog.log("Move invalid path", DebugLog.Level.WARNING, true);
      }
      // A null source or destination returns 2 before any parent lookup.
      return 2;
    } else if (false == srcPath.getParent().equalIgnoreSeparator(destPath.getParent())) {
      if (Config.LOG_ERRORS) {
        DebugLog.log("Different parent paths: " + srcPath + " | " + destPath, DebugLog.Level.ERROR, true);
      }
      return 2;
    } else {
      KMessageStatus request = null;
      //Check permissions only if needed
      if (true == perm) {
        request = permissions.checkAccess(KOperationBase.MOVE, srcPath, null);
      }

      if (null != request && false == request.isSucceed()) {
        if (Config.LOG_ERRORS && (0 == request.getReason() || null == request.getPath())) {
          DebugLog.log("IReason or path is not set for rename!", DebugLog.Level.WARNING, false);
        }
        return request.getReason();
      }

      final SystemPath srcSystemPath = this.pathStore.toSystemPath(srcPath);
      final SystemPath dstSystemPath = this.pathStore.toSystemPath(destPath);
      // These checks need a mapped source: an unwritable source returns 9, and one without
      // attribute 8 returns 7.
      if (true == perm && null != srcSystemPath) {
        if (false == srcSystemPath.canWrite()) {
          return 9;
        } else if (false == srcSystemPath.hasAttribute(8)) {
          return 7;
        }
      }

      int reason = 0;
      // Both ends must map to system paths, otherwise the result is 6.
      if (null != srcSystemPath && null != dstSystemPath) {
        //Move real path to real path
        reason = FileOperations.moveSystemItem(srcSystemPath, dstSystemPath);
        reason = mapErrorCode(reason);
        return reason;
      } else {
        if (true == Config.LOG_ERRORS) {
          DebugLog.log("Invalid virtual path(s)" + srcSystemPath + dstSystemPath, DebugLog.Level.ERROR, true);
        }
        return 6;
      }
    }
  }

  /**
   * This method maps codes returned from FileOperations to IReason codes
   *
   * @param code The FileOperations code
   * @return The IReason code
   */
  private static final int mapErrorCode(final int code) {
    // Maps -2 to 7, -1 and -5 to 3, -4 to 15 and -6 to 9; every other code, including 0, yields 0.
    int reason = 0;
    switch (code) {
      case -2:
        reason = 7;
        break;
      case -1:
      case -5:
        reason = 3;
        break;
      case -4:
        reason = 15;
        break;
      case -6:
        reason = 9;
        break;
    }

    return reason;
  }
}
