/*
 * Keeps one lazily created shared instance that maps a directory and base name to an absolute
 * platform library file and loads that file with System.load. Before loading, it can promote a
 * staged copy, named with a suffix such as .pending, in place of the current file.
 */
package qnext.external.services.lib.nativelib;

import java.io.File;

import qnext.external.services.debug.DebugLog;

public class NativeLibraryManager {

    private static final boolean debug = false;

    // results of update()
    public static final int RESULT_UNCHANGED = 0;
    public static final int RESULT_RENAMED = 1;
    public static final int RESULT_FAILED = -1;

    public static final String PENDING_SUFFIX = ".pending";

    private static NativeLibraryManager instance = null;

    private NativeLibraryManager() { }

    public final static synchronized NativeLibraryManager getInstance() {
        if (null == instance) {
            instance = new NativeLibraryManager();
        }
        return instance;
    }

    public void load(String path, String name)
        throws SecurityException, UnsatisfiedLinkError {
        System.load(getLibraryPath(path, name));
    }

    /**
     * Example: with libfoo.so and libfoo.so.pending present, a newer or equally old pending file
     * causes libfoo.so to be deleted and the pending file to be renamed, returning RESULT_RENAMED.
     * If libfoo.so is newer, the pending copy is deleted instead and RESULT_UNCHANGED is returned.
     * Without a pending file nothing changes.
     */
    public int update(String path, String name, String pendingSuffix) {
        String libPath = getLibraryPath(path, name);
        String pendingPath = libPath + pendingSuffix;
        File pendingLib = new File(pendingPath);
        boolean updated = false;
        int state = RESULT_UNCHANGED;
        try {
            if (true == pendingLib.exists()) {
                File realLib = new File(libPath);
                updated = true;
                // Try to delete "obsolete" previus file
                if (true == realLib.exists()) {
                    File obsolete = null;
                    if (realLib.lastModified() > pendingLib.lastModified()) {
                        obsolete = pendingLib;
                        updated = false;
                    } else {
                        obsolete = realLib;
                    }
                    try {
                        // File.delete reports failure by returning false, which is ignored here; a
                        // target that survives then makes renameTo fail and gives RESULT_FAILED.
                        obsolete.delete();
                    } catch (Exception e) {
                        DebugLog.logException(e, DebugLog.ErrorLevel.WARNING);
                    }
                }
                if (true == updated) {
                    try {// Try to update file (rename os for),
                            // if realLib still exists => rename return false
                        state = (true == pendingLib.renameTo(realLib))?
                            RESULT_RENAMED : RESULT_FAILED;
                    } catch (Exception e) {
                        state = RESULT_FAILED;
                        DebugLog.logException(e, DebugLog.ErrorLevel.WARNING);
                    }
                }
            }
        } catch (Exception e) {
            state = RESULT_FAILED;
            DebugLog.logException(e, DebugLog.ErrorLevel.INFO);
        }
        if (RESULT_FAILED == state) {
            DebugLog.log("Cannot Update Properly Native Library: " + libPath +
                    "; from path: " + path + " and name: " + name,
                    DebugLog.ErrorLevel.INFO, true);
        }
        return state;
    }

    protected String getLibraryPath(String path, String name) {
        // System.mapLibraryName adds the platform prefix and extension, for example libfoo.so on
        // Linux for the name foo.
        return new File(path, System.mapLibraryName(name)).getAbsolutePath();
    }

}
