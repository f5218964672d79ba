/*
 * Declares the commands, on top of SkinCommandTarget, for selecting, refreshing, removing and
 * clearing share list items and for enabling details.
 */
package qnext.external.services.file.configurator.share;

import qnext.external.services.common.gui.skin.SkinCommandTarget;

public interface ShareCommands extends SkinCommandTarget {

    void selectAll()
    ;

    void clearSelection()
    ;

    void refreshView()
    ;

    void refreshMenu()
    ;

    void removeSelected()
    ;

    void clearAll()
    ;

    void enableDetails()
    ;
}
