/*
 * Folder selector that keeps the base selector's folder selection, folder names and media library
 * handling unchanged. reload, getResult, onFinish and onBack all throw IllegalStateException, and
 * cache initialisation is replaced by a no-op.
 */
package qnext.external.services.jukebox.configurator.ui.izone.live;

import java.util.List;

import qnext.external.services.common.gui.wizard.ResultException;
import qnext.external.services.jukebox.configurator.folders.JukeboxFolderSelector;
import qnext.services.api.SkinAPI;

/**
 * Folder selector for JB Live mode, where the wizard actions are not allowed.
 */
public class JukeboxLiveController extends JukeboxFolderSelector {

    public JukeboxLiveController(SkinAPI api) {
        super(api);
    }

    /**
     * Empty override, so the base class's cache setup never runs for this selector.
     */
    @Override
    protected void initCache() {
    }

    @Override
    public void reload() {
        throw new IllegalStateException("Not allowed in JB Live mode");
    }

    @Override
    public int getResult() throws ResultException {
        throw new IllegalStateException("Not allowed in JB Live mode");
    }

    @Override
    public void onFinish() {
        throw new IllegalStateException("Not allowed in JB Live mode");
    }

    @Override
    public void onBack() {
        throw new IllegalStateException("Not allowed in JB Live mode");
    }

    /**
     * These overrides only delegate to the base class and change nothing.
     */
    @Override
    public List getSelectedFolders() {
        return super.getSelectedFolders();
    }

    @Override
    public void setFolderNames(String[] names) {
        super.setFolderNames(names);
    }

    @Override
    public void setMediaLibrary(Object library) {
        super.setMediaLibrary(library);
    }

}
