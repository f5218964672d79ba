/*
 * Wraps one native library, given by directory and base name, behind a loaded flag. Loading
 * delegates pending-update promotion and System.load to the NativeLibraryManager singleton, then
 * calls an initialisation hook.
 */
package qnext.external.services.lib.nativelib;

import qnext.external.services.debug.DebugLog;

public class NativeLibrary {
    private boolean loaded = false;
    private String path = null;
    private String name = null;

    public NativeLibrary(String path_, String name_) {
        this.path = path_;
        this.name = name_;
    }

    public final synchronized boolean load() {
        try {
            if (true == loaded) {
                DebugLog.log("Native module is already loaded: " + this,
                        DebugLog.ErrorLevel.ERROR, false);
                return true;
            }

            NativeLibraryManager.getInstance().update(path, name,
                            NativeLibraryManager.PENDING_SUFFIX);
            NativeLibraryManager.getInstance().load(path, name);

            // Subclasses override initNative; any non-zero code counts as failure even though the
            // library is already loaded.
            int initCode = initNative();
            if (0 != initCode) {
                throw new Exception("Cannot init static in Native code");
            }

            loaded = true;
        } catch (Throwable e) {
            loaded = false;
            DebugLog.logException(e, DebugLog.ErrorLevel.WARNING);
        }
        if (false == loaded) {
            DebugLog.log("Cannot Load Native Library: " + this,
                    DebugLog.ErrorLevel.INFO, false);
        }
        return loaded;
    }

    public final synchronized boolean isLoaded() {
        return loaded;
    }

    public final synchronized void unload() {
        // Only clears the flag, so a later load() repeats the update and System.load calls.
        if (true == loaded) {
            loaded = false;
        }
    }

    public String toString() {
        return "Path: " + path + "; Name: " + name;
    }

    protected int initNative() {
        return 0;
    }
}
