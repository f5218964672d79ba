package qnext.external.services.common.gui.filetransferdialog.filetablemodel.customtype;

import qnext.external.services.common.gui.filetransferdialog.item.TransferState;
import qnext.services.api.SkinAPI;

/**
 * Progress column of a {@link qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileRow}:
 * the percent done and the transfer state, with the questions the file table asks about a row.
 */
public class FileProgressType extends TransferState {

    /**
     * Kept here because getLabel needs it to build the label of state 12.
     */
    private SkinAPI skinApi;

    public FileProgressType(SkinAPI skinApi, int percent) {
        super(skinApi, percent);
        this.skinApi = skinApi;
    } //end constructor

    public FileProgressType(SkinAPI skinApi, int percent, int state) {
        super(skinApi, percent, state);
        this.skinApi = skinApi;
    } //end constructor

    /**
     * The file queue's state 11 is a finished transfer (the host's done), shown as completed.
     */
    @Override
    public String getLabel() {
        // A temporary TransferState with the same percent supplies the label of state 12; without
        // a skin API the base label stands.
        return (11 == state && null != skinApi) ? new TransferState(skinApi, percent, 12).getLabel() : super.getLabel();
    } //end getLabel

    /**
     * Sets the percent done and the state together.
     */
    public void setAll(int percent, int state) {
        updateState(percent, state);
    } //end setAll

    /**
     * Sets the state alone; the percent done stays.
     */
    public void setProgressStatus(int state) {
        setState(state);
    } //end setProgressStatus

    /**
     * @return true once the transfer reached a final state (done, cancelled, failed or removed).
     */
    public boolean isFinished() {
        return isComplete();
    } //end isFinished

    /**
     * @return true while the transfer has not reached a final state.
     */
    public boolean isProcessing() {
        return !isComplete();
    } //end isProcessing

    /**
     * @return true for a transfer still under way and not paused already.
     */
    public boolean isPausable() {
        return !isComplete() && !isPaused();
    } //end isPausable

    /**
     * @return true when the file arrived whole, so it can be opened.
     */
    public boolean isViewable() {
        return isCompleted();
    } //end isViewable
} //end class FileProgressType
