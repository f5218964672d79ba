/*
 * Holds three permission flags, share, remove and rename, which are all false until set replaces
 * them together.
 */
package qnext.external.services.file.configurator.share;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.config.Config;

public class SharePermissions {

    private boolean permShare = false;
    private boolean permRemove = false;
    private boolean permRename = false;

    /**
     * All three flags are overwritten in one call, and the new state is logged when
     * Config.LOG_ENABLED is true.
     */
    public void set(boolean isEnabled , boolean isPermRemove , boolean isPermRename) {
        permShare = isEnabled;
        permRemove = isPermRemove;
        permRename = isPermRename;
        if (Config.LOG_ENABLED)
            DebugLog.print(Config.LOG_TAG, "   New state: " + this);
    }

    public boolean getPermShare() {return permShare;}

    public boolean getPermRemove() {return permRemove;}

    public boolean getPermRename() {return permRename;}

    @Override
    public String toString() {
        // The field dump is produced only with logging enabled; otherwise the default Object text
        // is returned.
        if (Config.LOG_ENABLED)
            return "isPermShare=" + permShare + "; " + "; isPermRemove=" + permRemove + "; " + "; isPermRename=" + permRename;
        else {
            return super.toString();
        }
    }
}
