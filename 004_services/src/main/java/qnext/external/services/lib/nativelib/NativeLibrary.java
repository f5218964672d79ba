package qnext.external.services.lib.nativelib;

import qnext.external.services.develop.logging.Debug;

/**
 * Native library handle. Loading applies a pending update of the library
 * file first and then initializes the native side.
 */
public class NativeLibrary {
    private boolean loaded = false;
    private String path = null;
    private String name = null;

    public NativeLibrary(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     * Load Native Library
     * @return true if the library is loaded, false otherwise
     */
    public final synchronized boolean load() {
        // Every failure, including an Error thrown by the native load, is caught below, so callers
        // only ever see the boolean result.
        try {
            if (loaded) {
                Debug.printMessage("Native module is already loaded: " + this,
                        Debug.ErrorLevel.VERBOSE, false);
                return true;
            }
            // The pending file is applied before loading because a library file cannot be replaced
            // while it is loaded.
            NativeLibLoader.getInstance().update(path, name, NativeLibLoader.PENDING_SUFFIX);
            NativeLibLoader.getInstance().load(path, name);
            // A non-zero code from initNative counts as a failed load even though the library file
            // itself loaded.
            if (0 != initNative()) {
                throw new Exception("Cannot init static in Native code");
            }
            loaded = true;
        }
        catch (Throwable e) {
            loaded = false;
            Debug.logException(e, Debug.ErrorLevel.INFO);
        }

        if (false == loaded) {
            Debug.printMessage("Cannot Load Native Library: " + this,
                    Debug.ErrorLevel.WARNING, false);
        }
        return loaded;
    }

    public final synchronized boolean isLoaded() {
        return loaded;
    }

    /**
     * Only the flag is cleared; the native library stays loaded in the process, so a later load()
     * runs update and initNative again.
     */
    public final synchronized void unload() {
        if (true == this.loaded) {
            this.loaded = false;
        }
    }

    public String toString() {
        return "Path: " + path + "; Name: " + name;
    }

    /**
     * Initializes the native side after loading.
     * @return 0 on success, an error code otherwise
     */
    protected int initNative() {
        return 0;
    }

}
