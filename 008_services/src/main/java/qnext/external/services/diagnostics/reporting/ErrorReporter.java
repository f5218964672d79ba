package qnext.external.services.diagnostics.reporting;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reports errors, warnings and trace lines of the services to the standard error stream.
 */
public final class ErrorReporter {

    /**
     * Severity of a report.
     */
    public static enum ErrorLevel {
        INFO, WARNING, ERROR, FATAL
    }

    private ErrorReporter() {
    }

    public static void report(Throwable e) {
        report(e, ErrorLevel.ERROR);
    }

    public static void report(Throwable e, ErrorLevel level) {
        System.err.println("[" + level + "] " + e);
        // The stack is printed for ERROR and FATAL only.
        if (ErrorLevel.WARNING != level && ErrorLevel.INFO != level) e.printStackTrace();
    }

    /**
     * Reports a message; with trace set, the stack of the caller is printed too.
     */
    public static void report(String message, ErrorLevel level, boolean trace) {
        System.err.println("[" + level + "] " + message);
        // A new Throwable records the caller's stack; its top frame is this method.
        if (trace) new Throwable(message).printStackTrace();
    }

    /**
     * Returns the boolean system property of the name, or the default when it is not set.
     */
    public static boolean getFlag(String name, boolean defaultValue) {
        String value = System.getProperty(name);
        // Only "true", in any case, gives true; any other set value gives false, not the default.
        return (null == value) ? defaultValue : Boolean.valueOf(value).booleanValue();
    }

    public static void trace(String text) {
        System.err.print(text);
    }

    public static void traceLine(String text) {
        System.err.println(text);
    }

    /**
     * Returns the entries of the map, sorted by key, one "name = value" line each, indented by
     * depth steps after the prefix.
     */
    public static String dump(String prefix, Map values, int depth) {
        StringBuffer result = new StringBuffer();
        StringBuffer indent = new StringBuffer(prefix);
        // Two spaces per depth step; depth 0 or less leaves the prefix alone: prefix ">" and depth
        // 2 give ">" followed by four spaces.
        for (int i = 0; i < depth; i++) indent.append("  ");
        // TreeMap sorts the keys, so they must be comparable with each other; mixed key types
        // throw ClassCastException.
        for (Iterator it = new TreeMap(values).entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            result.append(indent).append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
        }
        return result.toString();
    }
}
