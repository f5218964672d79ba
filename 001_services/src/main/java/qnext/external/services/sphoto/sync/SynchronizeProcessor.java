/*
 * Applies commands from a synchronised peer to one ViewerContext. An ActivityCommand turns the
 * synced flag on or off. Image, state, setting and value commands are applied only while the flag
 * is on, and a DataCommand is applied either way. With no context set, every command is logged and
 * dropped.
 */
package qnext.external.services.sphoto.sync;

import qnext.external.services.common.command.ActivityCommand;
import qnext.external.services.common.command.Command;
import qnext.external.services.common.command.CommandProcessor;
import qnext.external.services.common.command.DataCommand;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.sphoto.core.command.ActionCommand;
import qnext.external.services.sphoto.core.command.ImageCommand;
import qnext.external.services.sphoto.core.command.PhotoStateCommand;
import qnext.external.services.sphoto.core.command.ValueCommand;
import qnext.external.services.sphoto.viewer2.ViewerContext;

public class SynchronizeProcessor extends CommandProcessor {
    public static final boolean DEFAULT_SYNCED = false;
    private ViewerContext viewerGui;
    /**
     * Starts false, matching DEFAULT_SYNCED, so only activity and data commands reach the viewer
     * until the peer reports itself active.
     */
    private boolean synced;

    public void setViewerGui(ViewerContext inContext) {
        this.viewerGui = inContext;
    }

    @Override
    protected void process(Command inCommand) {
        if (this.viewerGui == null) {
            ErrorLog.log("No viewerGui set in KPSSynchronizeProcessor to handle " + inCommand, ErrorLog.ErrorLevel.ERROR, false);
            return;
        }
        // The first matching instanceof wins, so a command class that extends another listed one
        // is handled by whichever check comes earlier.
        if (inCommand instanceof ImageCommand) {
            if (this.synced) {
                ImageCommand imageCommand = (ImageCommand) inCommand;
                ImageRegion imageRegion = imageCommand.getImage();
                this.viewerGui.applyImage(imageRegion);
            }
        } else if (inCommand instanceof PhotoStateCommand) {
            if (this.synced) {
                PhotoStateCommand photoStateCommand = (PhotoStateCommand) inCommand;
                this.viewerGui.applyState(photoStateCommand.getState());
            }
        } else if (inCommand instanceof ActionCommand) {
            if (this.synced) {
                ActionCommand actionCommand = (ActionCommand) inCommand;
                this.viewerGui.applySetting(actionCommand.getSetting());
            }
        } else if (inCommand instanceof ValueCommand) {
            if (this.synced) {
                ValueCommand valueCommand = (ValueCommand) inCommand;
                this.viewerGui.applyValue(valueCommand.getValue());
            }
        } else if (inCommand instanceof ActivityCommand) {
            ActivityCommand activityCommand = (ActivityCommand) inCommand;
            // A repeated activity state is ignored, so enterSync or leaveSync runs only on an
            // actual change.
            if (this.synced != activityCommand.isActive()) {
                this.synced = activityCommand.isActive();

                // Local mode and sync mode are always set opposite to each other before entering
                // or leaving sync.
                this.viewerGui.setLocalMode(!this.synced);
                this.viewerGui.setSyncMode(this.synced);

                if (this.synced == true) {
                    this.viewerGui.enterSync();
                } else {
                    this.viewerGui.leaveSync();
                    // After leaving sync, the value is reset to -1 and the setting to null, and
                    // then the viewer is refreshed.
                    this.viewerGui.applyValue(-1);
                    this.viewerGui.applySetting(null);
                    this.viewerGui.refresh();
                }
            }
        } else if (inCommand instanceof DataCommand) {
            DataCommand dataCommand = (DataCommand) inCommand;
            this.viewerGui.applyData(dataCommand.getData());
        } else {
            ErrorLog.log("KPSSynchronizeProcessor cannot process " + inCommand, ErrorLog.ErrorLevel.ERROR, false);
        }
    }
}
