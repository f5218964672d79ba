/*
 * Lets callers decide which paths are allowed and whether search is offered.
 */
package qnext.external.services.file.common.gui.browse;

import qnext.external.services.lib.external.util.path.KPath;

public interface PathFilter {
    public boolean isAllowed(KPath path);    
    public boolean hasSearchSupport();
}
