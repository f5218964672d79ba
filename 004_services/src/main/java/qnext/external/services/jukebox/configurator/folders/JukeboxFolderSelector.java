/*
 * Drives a wizard page where the user picks shared media folders and turns that choice into a
 * media library id. The constructor wires a skin panel to a FolderPanel presenter that holds the
 * chosen paths. ensureBuilt then applies settings and builds a SharedFolderLoader from the saved
 * library id and folders. getResult either saves at once through the loader's capture, or, after
 * reload has set reloadPending, starts an asynchronous load and blocks the page until SkinCallback
 * gets event id 5 and queues the next step. applyConfiguration and then ensureBuilt must run
 * before getResult, reload or onBack, since all of these use the loader.
 */
package qnext.external.services.jukebox.configurator.folders;

import com.qnext.skin.Skin;

import java.util.List;

import qnext.external.services.common.gui.skin.SkinDispatcher;
import qnext.external.services.common.gui.skin.SkinActionHandler;
import qnext.external.services.common.gui.wizard.LoadException;
import qnext.external.services.common.gui.wizard.PanelStatusListener;
import qnext.external.services.common.gui.wizard.ResultException;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.external.services.jukebox.configurator.settings2.BaseSettingsPanel;
import qnext.external.services.jukebox.configurator.settings.folders.FolderLabels;
import qnext.external.services.jukebox.configurator.settings.folders.FolderModel;
import qnext.external.services.jukebox.configurator.settings.folders.FolderSettings;
import qnext.external.services.jukebox.configurator.settings.folders.FolderSettingsBase;
import qnext.external.services.jukebox.configurator.settings.FolderSelectionHandler;
import qnext.external.services.jukebox.configurator.settings.LiveSkin;
import qnext.services.api.SkinAPI;

public class JukeboxFolderSelector extends FolderModel implements Reloadable {
    public interface FolderListener {
        void onFolderSelected(Object folder);
    }
    /**
     * Receives the info object passed with event id 5; it may stay null.
     */
    private FolderListener l;
    /**
     * Set by reload and cleared only by ensureBuilt; while it is true, getResult loads folders
     * instead of only capturing an id.
     */
    private boolean reloadPending = false;
    private boolean firstRun = true;
    private SharedFolderLoader cache;
    /**
     * True only while the latest callback event id was 6; it makes getResult start a new load even
     * when the selection is unchanged.
     */
    private boolean suppressErrors;
    private FolderPanel presenter;
    private KJBClientServerZoneConfiguration zoneConfiguration;

    public JukeboxFolderSelector(final SkinAPI skin) {
        super(skin);
        try {
            skinPanel = new LiveSkin();
            skinView = skinPanel.getSkinView();
            skinView.setSkinApi(skinApi);
            presenter = new FolderPanel(skinPanel, this);
            SkinActionHandler buttonHandler = new FolderSelectionHandler();
            buttonHandler.setTarget(presenter);
            skinView.addHandler(buttonHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ensureBuilt() throws Exception {
        super.ensureBuilt();
        ((BaseSettingsPanel)skinPanel).applySettings(presenter);
        // zoneConfiguration comes from applyConfiguration, which has to be called before this or
        // the call throws NullPointerException.
        zoneConfiguration.update(false);
        // The saved folders are shown in the page; this also commits the states above to the skin.
        ((FolderSettings) getSettings()).update(false);
        resizeAndRepaint();
        reloadPending = false;
        // The loader is built last, from the settings just updated, so later comparisons are
        // against the saved folder list and library id.
        initCache();
    }

    protected void initCache() {
        FolderSettings folderSettings = (FolderSettings) getSettings();
        Object libraryId = folderSettings.getMediaLibraryId();
        List sharedFolders = folderSettings.getFolderPaths();
        cache = new SharedFolderLoader(libraryId, sharedFolders);
    }

    @Override
    public FolderSettingsBase getFolderSource() {
        return presenter;
    }

    @Override
    protected void setStatusListener(PanelStatusListener statusListener) {
        super.setStatusListener(statusListener);
        presenter.setListener(statusListener);
    }

    @Override
    public String getOnEnterMessage() throws LoadException {
        // Handle state
        presenter.updateStateFlag(!firstRun);
        presenter.setProgressDone(false);
        presenter.setDisabled(false);
        // Entering the page marks it complete, so moving on is allowed until getResult starts a
        // load.
        complete = true;
        return super.getOnEnterMessage();
    }

    @Override
    public int getResult() throws ResultException {
        // Returns 51 only when a load has just been started; every other path that returns gives
        // 50.
        int result = 50;
        FolderPanel cfg = presenter;
        List selected = cfg.getLibraryPaths();
        // A null or empty selection never reaches the loader; it fails the page with a localized
        // error instead.
        if (null != selected && 0 < selected.size()) {
            if (reloadPending) {
                // Example: after reload, the loader's list is empty, so a selection of ["/music"]
                // differs and a load starts. Once startRequest has stored ["/music"], the same
                // selection compares equal, and unless the last event id was 6, the else branch
                // commits the loaded library.
                if (cache.isChanged(selected) || suppressErrors) {
                    complete = false; // block the next move
                    presenter.updateStateFlag(true);
                    presenter.setDisabled(true);
                    cache.load(selected, new SkinCallback(skinApi.getSkin()));
                    result = 51;
                } else {
                    // complete returns null when no load was started; the current media library is
                    // then left as it is.
                    Object myLib = cache.complete();
                    if (null != myLib) {
                        setMediaLibrary(myLib);
                    }
                    presenter.updateStateFlag(false);
                    complete = true;
                    result = 50;
                }
            } else {
                // just save
                Object id = cache.capture();
                setMediaLibrary(id);
                result = 50;
            }
        } else {
            throw new ResultException(getLocalizedString(SkinLocale.fselErrorId));
        }
        return result;
    }

    public void reload() {
        // let result action handle changes
        cache.clearFolders(); // forces the next comparison to report a change
        reloadPending = true;
        // The next step is queued on the skin dispatcher, so reload returns before the wizard acts
        // on reloadPending.
        scheduleNext();
    }

    @Override
    public boolean hasCustomResult() {
        return true;
    }

    @Override
    public int getCustomResult() {
        int action;
        // Gives 3 when isComplete is true and 6 otherwise; getResult clears complete while a load
        // runs.
        if (true == isComplete()) {
            action = 3;
        } else {
            action = 6;
        }
        return action;
    }

    public void setListener(FolderListener l) {
        this.l = l;
    }

    private void scheduleNext() {
        SkinDispatcher.invokeLater(new Runnable() {
            public void run() {
                // wizardPane is read when the runnable runs; if it is null then, the queued step
                // does nothing.
                if (null != wizardPane) {
                    wizardPane.processNext();
                }
            }
        });
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    @Override
    public void onFinish() {
        // Finish keeps the library the page loaded or captured, and its link to the cached one,
        // which the next load of the page looks up.
        super.onFinish();
    }

    @Override
    public void onBack() {
        // Going back discards an unfinished load so that it is not committed later.
        cancelPendingLoad();
    }

    private void cancelPendingLoad() {
        // cancel returns true only when a load request existed; only then is the page's media
        // library cleared, otherwise it keeps its value.
        if (cache.cancel()) {
            setMediaLibrary(null);
        }
    }

    @Override
    public String toString() {
        return "Jukebox Folder Selector";
    }

    @Override
    public void applyConfiguration(KJBClientServerZoneConfiguration zoneConfiguration) {
        this.zoneConfiguration = zoneConfiguration;
    }

    private class SkinCallback extends FolderLabels {
        public SkinCallback(Skin aSkin) {
            super(aSkin);
        }

        @Override
        public void dispatch(int id, Object info) {
            // The base class handles the event first, so getProgress and getStatusText reflect it
            // before they are shown.
            super.dispatch(id, info);
            double progress = super.getProgress();
            String status = super.getStatusText();

            presenter.setProgress(progress, status);
            // Each event overwrites the flag, so only the most recent id decides whether getResult
            // loads again.
            if (id == 6) {
                suppressErrors = true;
            } else {
                suppressErrors = false;
            }
            // On id 5, the page is unblocked and the next step is queued; the listener, if set,
            // receives the event's info object.
            if (id == 5) {
                if (l != null) {
                    l.onFolderSelected(info);
                }
                complete = true;
                presenter.setDisabled(false);
                scheduleNext();
            }
        }
    }

    @Override
    protected void closeDialogs() {
        presenter.closeDialog();
    }

    protected List getSelectedFolders() {
        return presenter.getLibraryPaths();
    }

    protected void setFolderNames(String[] names) {
        presenter.addFolders(names);
    }

    /**
     * These three methods only hand runnables to the presenter, which decides when each one runs.
     */
    public void whenLoaded(Runnable runnable) {
        presenter.setFinishAction(runnable);
    }

    public void whenCancelled(Runnable runnable) {
        presenter.setPreAction(runnable);
    }

    public void whenDone(Runnable runnable) {
        presenter.setPostAction(runnable);
    }
}
