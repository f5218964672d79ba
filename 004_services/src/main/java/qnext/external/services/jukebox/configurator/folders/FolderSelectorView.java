/*
 * Lists what a skinnable folder selection view must support: refreshing, showing or hiding errors
 * and progress, clearing selection, dismissing, and enabling browse and search.
 */
package qnext.external.services.jukebox.configurator.folders;

import qnext.external.services.common.gui.skin.Skinnable;

public interface FolderSelectorView extends Skinnable {
    void refreshView();

    void showError();

    void hideError();

    void showProgress();

    void hideProgress();

    void clearSelection();

    void dismiss();

    void setBrowseEnabled(boolean enabled);

    void setSearchEnabled(boolean enabled);
}
