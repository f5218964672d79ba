package qnext.external.services.common.system.runtime;

/**
 * Facts about the running Java platform.
 */
public final class Platform {

    private Platform() {
    }

    /**
     * Compares the running Java version with {major, minor, micro, update}: -1 when the running
     * one is older, 0 when equal, 1 when newer.
     */
    public static int compareVersion(int[] version) {
        // A missing property gives {"0"}, read as {1,0,0,0}.
        String[] parts = System.getProperty("java.version", "0").split("[._\\-+]");
        int[] running = new int[4];
        int start = (parts.length > 0 && "1".equals(parts[0])) ? 0 : -1;
        // "1.6.0_10" is {1,6,0,10}; "17.0.2" is read as {1,17,0,2}
        if (start < 0) {
            running[0] = 1;
        }
        for (int i = 0, slot = start < 0 ? 1 : 0; i < parts.length && slot < 4; i++, slot++) {
            try {
                running[slot] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                // Parsing stops at the first part that is not a number, so later slots stay 0.
                break;
            }
        }
        for (int i = 0; i < 4; i++) {
            // Missing entries of the wanted version count as 0, so {1,6} is equal to 1.6.0_0.
            int wanted = i < version.length ? version[i] : 0;
            if (running[i] != wanted) {
                return running[i] < wanted ? -1 : 1;
            }
        }
        return 0;
    }
}
