package qnext.external.services.media;

import qnext.external.services.lib.file.DesktopUtils;

/**
 * Folders of the media services.
 */
public class ServicePaths
{
    /**
     * @return the folder that holds the native libraries of this platform
     */
    public static String getLibraryPath()
    {
        // Delegates, so the folder is decided in one place for all media services.
        return DesktopUtils.getNativeLibDir();
    }
}
