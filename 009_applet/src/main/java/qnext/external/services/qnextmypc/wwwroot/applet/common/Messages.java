package qnext.external.services.qnextmypc.wwwroot.applet.common;

import qnext.external.services.qnextmypc.wwwroot.applet.data.ViewerResources;

/**
 * Texts of the viewer by id, from the viewer resources, and the server errors that end a session.
 */
public final class Messages {

    private Messages() {
    }

    /**
     * id is a resource id of ViewerResources.
     */
    public static String getText(int id) {
        return ViewerResources.getResourceString(id);
    }

    /**
     * True for a server error the viewer cannot go on after: the 1xxx connection events that end
     * or refuse a session (closed, refused, rejected, kicked, unknown version) and the 2xxx server errors.
     */
    public static boolean isFatal(int code) {
        // Only the listed 1xxx codes are fatal; other codes below 2000 are not.
        switch (code) {
            case ViewerResources.eventCode1005:
            case ViewerResources.eventCode1006:
            case ViewerResources.eventCode1007:
            case ViewerResources.eventCode1008:
            case ViewerResources.eventCode1009:
            case ViewerResources.eventCode1010:
            case ViewerResources.eventCode1012:
            case ViewerResources.eventCode1013:
            case ViewerResources.eventCode1014:
            case ViewerResources.eventCode1015:
            case ViewerResources.eventCode1017:
            case ViewerResources.eventCode1019:
            case ViewerResources.eventCode1020:
                return true;
            default:
                // The whole 2xxx range is fatal: 2000 and 2999 are, 3000 is not.
                return code >= 2000 && code < 3000;
        }
    }
}
