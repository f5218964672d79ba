/*
 * Performs one-time runtime and debug setup: init installs RuntimeSetup and attaches System.out as
 * a Debug stream for each non-null message name, while the static block sets the trace and dump
 * flags from initMessage.
 */
package qnext.external.services.jukebox.common.diagnostics;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.runtime.RuntimeSetup;

public class DebugSetup {

    public static final boolean debugEnabled = false;

    private static volatile boolean initialized = false;

    final public static String initMessage = null;

    final public static String loadMessage = null;

    public static boolean traceEnabled;

    public static boolean dumpEnabled;

    static
    {
        // initMessage is a null constant, so both flags start false.
        if (null != initMessage)
        {
            dumpEnabled = true;
            traceEnabled = true;
        }
        else
        {
            dumpEnabled = false;
            traceEnabled = false;
        }
    }

    public static final void init()
    {
        // Once the flag is set, later calls return without installing again.
        if (true == initialized)
        {
            return;
        }

        initialized = true;

        RuntimeSetup.install();
        
        /* certain required debug objects */
        if (null != initMessage)
        {
            Debug.addStream( initMessage, System.out, 0);
        }
        
        if (null != loadMessage)
        {
            Debug.addStream( loadMessage, System.out, 0);
        }
    }
}
