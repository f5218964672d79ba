package qnext.external.services.lib.external.util;

import java.net.InetAddress;

/**
 * Facts about this machine.
 */
public final class HostInfo {

    private HostInfo() {
    }

    /** The name of this machine, or "localhost" when it cannot be found. */
    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }
}
