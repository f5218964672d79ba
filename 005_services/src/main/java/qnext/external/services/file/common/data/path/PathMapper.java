package qnext.external.services.file.common.data.path;

import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * Maps a path of the shared tree to the local file it stands for.
 */
public interface PathMapper {
    /** The local path, or null when the virtual path lies in no shared folder. */
    SystemPath toSystemPath(VirtualPath path);
}
