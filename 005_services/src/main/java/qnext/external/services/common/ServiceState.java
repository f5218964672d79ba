/*
 * Keeps a process-wide running state and client connection count in JVM system properties, so
 * every caller in the JVM sees the same values. The state is stored as Running or Idle under one
 * key, and the count as a decimal string under another. Reads and updates of the count hold the
 * Properties object's monitor, so one read-then-write is not interleaved with another of these
 * calls.
 */
package qnext.external.services.common;

import qnext.external.services.logging.DebugLog;

public class ServiceState {
    private static final String STATE_PROPERTY = "Preprocessing";
    private static final String STATE_RUNNING = "Running";
    private static final String STATE_IDLE = "Idle";

    private static final String CLIENT_COUNT_PROPERTY = "ClientConnections";

    public static Object getSystemProperties() {
        return System.getProperties();
    }

    public static boolean isRunning() {
        String state = System.getProperty(STATE_PROPERTY);
        // An unset property, or any value other than Running, reads as not running.
        return (null != state) && state.equals(STATE_RUNNING);
    }

    public static void setRunning(boolean running) {
        final String newState = (true == running) ? STATE_RUNNING : STATE_IDLE;
        System.setProperty(STATE_PROPERTY, newState);
    }

    public static int getClientCount() {
        synchronized (getSystemProperties()) {
            String countStr = System.getProperty(CLIENT_COUNT_PROPERTY);
            // An unset property counts as zero; a value that is not a decimal integer makes
            // parseInt throw NumberFormatException.
            if (null == countStr) {
                return 0;
            } else {
                return Integer.parseInt(countStr);
            }
        }
    }

    public static void addClient() {
        synchronized (getSystemProperties()) {
            String countStr = System.getProperty(CLIENT_COUNT_PROPERTY);
            if (null == countStr) {
                setClientCount(1);
            } else {
                setClientCount(Integer.parseInt(countStr) + 1);
            }
        }
    }

    public static void removeClient() {
        synchronized (getSystemProperties()) {
            String countStr = System.getProperty(CLIENT_COUNT_PROPERTY);
            // Stops at zero instead of going negative, but only the exact string 0 is recognized,
            // so a stored negative value keeps decreasing.
            if ((null == countStr) || countStr.equals("0")) {
                DebugLog.println("No more clients to disconnect.");
                return;
            }
            setClientCount(Integer.parseInt(countStr) - 1);
        }
    }

    private static void setClientCount(int count) {
        System.setProperty(CLIENT_COUNT_PROPERTY, String.valueOf(count));
    }
}
