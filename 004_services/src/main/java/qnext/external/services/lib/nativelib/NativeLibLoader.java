package qnext.external.services.lib.nativelib;

import java.io.File;

import qnext.external.services.develop.logging.Debug;

/**
 * Class loads a native library given a directory and a module name.
 * It converts the module name into a valid name for the target platform
 * using the method {@link System#mapLibraryName(String)}.
 *
 */
public class NativeLibLoader {
    /**
     * Unused; kept so the loader compiles the same way as the other verbose-flag classes.
     */
    private static final boolean verbose = false;

    public static final int RESULT_UNCHANGED = 0;
    public static final int RESULT_UPDATED = 1;
    public static final int RESULT_FAILED = -1;
    public static final String PENDING_SUFFIX = ".pending";

    private static NativeLibLoader instance = null;

    /**
     * Private so that getInstance() is the only way to get a loader.
     */
    private NativeLibLoader() {
    }

    /**
     * @return the shared loader instance
     */
    public final static synchronized NativeLibLoader getInstance() {
        if (null == instance) {
            instance = new NativeLibLoader();
        }
        return instance;
    }

    /**
     * Loads given native library for given directory specified by the path and the
     * name of the library
     *
     * @param path the directory where the library should be located.
     * @param name the platform independent name for the library.
     * @throws SecurityException if a security manager exists and it denies the library load operation.
     * @throws UnsatisfiedLinkError if the file does not exist, doesn't have access rights or
     *         is not a valid native library.
     */
    public void load(String path, String name)
            throws SecurityException, UnsatisfiedLinkError {
        // System.load needs an absolute path, which resolvePath supplies.
        System.load(resolvePath(path, name));
    }

    /**
     * Updates given native library for given directory specified by the path and the
     * name of the library.
     *
     * @param path the directory where the library should be located.
     * @param name the platform independent name for the library.
     * @param suffix pending suffix string
     * @return RESULT code
     */
    public int update(String path, String name, String suffix) {
        int result = RESULT_UNCHANGED;

        /** get pending file name */
        String target = resolvePath(path, name);
        String input = target + suffix;

        /** verify if file exists */
        File inputFile = new File(input);
        try {
            // With no pending file present, nothing is touched and the result stays
            // RESULT_UNCHANGED.
            if (inputFile.exists()) {
                //update required
                result = RESULT_UPDATED;

                /*
                 * check and delete outdated file first
                 */
                File outputFile = new File(target);
                if (outputFile.exists()) {
                    File oldFile = null;

                    // Whichever of the two files is older is deleted. If the installed library is
                    // newer, the pending file is discarded and the result goes back to
                    // RESULT_UNCHANGED.
                    if (outputFile.lastModified() > inputFile.lastModified()) {
                        oldFile = inputFile;
                        result = RESULT_UNCHANGED;
                    } else {
                        oldFile = outputFile;
                    }

                    try {
                        // The boolean result of delete is ignored, so a failed delete only shows
                        // up later as a failed rename.
                        oldFile.delete();
                    }
                    catch (Exception e) {
                        Debug.logException(e, Debug.ErrorLevel.INFO);
                    }
                }

                /*
                 * make local copy
                 */
                if (RESULT_UPDATED == result) {
                    try {
                        // renameTo returns false rather than throwing on most failures, for
                        // example when the target still exists or is locked.
                        result = true == inputFile.renameTo(outputFile) ? RESULT_UPDATED : RESULT_FAILED;
                    }
                    catch (Exception e) {
                        result = RESULT_FAILED;
                        Debug.logException(e, Debug.ErrorLevel.INFO);
                    }
                }
            }
        }
        catch (Exception e) {
            // Reached when exists or lastModified throws, for example a SecurityException.
            result = RESULT_FAILED;
            Debug.logException(e, Debug.ErrorLevel.WARNING);
        }

        if (RESULT_FAILED == result) {
            Debug.printMessage("Cannot Update Properly Native Library: " + target +
                    "; from path: " + path + " and name: " + name,
                    Debug.ErrorLevel.WARNING, true);
        }

        return result;
    }

    /**
     * @param path the directory of the library
     * @param name the platform independent name for the library
     * @return absolute path of the platform specific library file
     */
    protected String resolvePath(String path, String name) {
        // A relative path is resolved against the working directory; mapLibraryName turns "foo"
        // into "libfoo.so" or "foo.dll".
        return new File(path, System.mapLibraryName(name)).getAbsolutePath();
    }
}
