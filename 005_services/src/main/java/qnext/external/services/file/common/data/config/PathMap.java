package qnext.external.services.file.common.data.config;

import java.util.Hashtable;

import qnext.external.services.file.common.data.path.PathConverter;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * Local folder of each shared folder, by the shared folder's virtual path.
 */
public class PathMap implements PathConverter {

    private final Hashtable paths = new Hashtable();

    public void put(VirtualPath virtual, SystemPath system) {
        // Keyed by full name, so equal names find the same entry, and a later put replaces the
        // earlier one.
        paths.put(virtual.getFullName(), system);
    }

    public void clear() {
        paths.clear();
    }

    public SystemPath toSystemPath(VirtualPath path) {
        // A search path has no local folder.
        if (null == path || path.isSearchPath()) {
            return null;
        }
        String rest = "";
        // Walks up toward the root, collecting the unmapped names. For example, with /Music
        // mapped, /Music/a/b.mp3 gives rest "a/b.mp3" added under the /Music folder.
        for (VirtualPath current = path; null != current && false == current.isRoot(); current = current.getParent()) {
            String name = current.getItemName();
            // A "." or ".." name would lead out of the mapped folder, so such paths map to
            // nothing.
            if (name.equals(".") || name.equals("..")) {
                return null;
            }
            SystemPath base = (SystemPath) paths.get(current.getFullName());
            if (null != base) {
                if (rest.length() == 0) {
                    return base;
                }
                SystemPath result = new SystemPath(base, "");
                result.addChild(rest);
                return result;
            }
            rest = (rest.length() == 0) ? current.getItemName() : current.getItemName() + "/" + rest;
        }
        // The root was reached without any mapped ancestor.
        return null;
    }
}
