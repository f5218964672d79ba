/*
 * Wraps single values in command objects of the kinds SynchronizeProcessor handles, and passes
 * each to the inherited send with a type code chosen by the caller. setActive records the flag
 * locally and sends an ActivityCommand. That command is what switches a receiving processor into
 * or out of sync.
 */
package qnext.external.services.sphoto.sync;

import qnext.external.services.common.command.ActivityCommand;
import qnext.external.services.common.command.CommandSender;
import qnext.external.services.common.command.CommandTarget;
import qnext.external.services.common.data.value.Setting;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.sphoto.core.command.ActionCommand;
import qnext.external.services.sphoto.core.command.ImageCommand;
import qnext.external.services.sphoto.core.command.PhotoStateCommand;
import qnext.external.services.sphoto.core.command.ValueCommand;

public class SyncCommandSender extends CommandSender {
    /**
     * Whether this viewer has taken control of the synchronised viewing.
     */
    private boolean active;

    public SyncCommandSender(CommandTarget g) {
        super(g);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Taking or giving up control tells the peer to follow this viewer or to stop following it.
     */
    public void setActive(boolean active) {
        this.active = active;
        ActivityCommand activityCommand = new ActivityCommand();
        activityCommand.setActive(active);
        // Always sent with type 0, unlike the other senders, which take their type from the
        // caller.
        send(0, activityCommand);
    }

    public void sendValue(int inType, int inValue) {
        ValueCommand valueCommand = new ValueCommand();
        valueCommand.setValue(inValue);
        send(inType, valueCommand);
    }


    public void sendSetting(int inType, Setting inValue) {
        ActionCommand actionCommand = new ActionCommand();
        actionCommand.setSetting(inValue);
        send(inType, actionCommand);
    }


    public void sendImage(int inType, ImageRegion inValue) {
        ImageCommand imageCommand = new ImageCommand();
        imageCommand.setImage(inValue);
        send(inType, imageCommand);
    }


    /**
     * Carries its int as a photo state, which a receiving processor passes to applyState; the int
     * from sendValue goes to applyValue instead.
     */
    public void sendMode(int inType, int inValue) {
        PhotoStateCommand photoStateCommand = new PhotoStateCommand();
        photoStateCommand.setState(inValue);
        send(inType, photoStateCommand);
    }
}
