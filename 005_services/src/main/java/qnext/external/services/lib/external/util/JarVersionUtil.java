package qnext.external.services.lib.external.util;

import java.io.File;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Reads the version a jar's manifest states.
 */
public final class JarVersionUtil {

    private JarVersionUtil() {
    }

    /**
     * The Implementation-Version (else Specification-Version) of the jar at the path, or null when
     * there is no such jar or version.
     *
     * @param args values for the "#" place holders of the version, in order
     */
    public static String readVersion(String path, String[] args) throws java.io.IOException {
        File file = new File(path);
        // A missing path or a folder returns null; an unreadable jar throws.
        if (false == file.isFile()) {
            return null;
        }
        JarFile jar = new JarFile(file);
        try {
            Manifest manifest = jar.getManifest();
            if (null == manifest) {
                return null;
            }
            Attributes attributes = manifest.getMainAttributes();
            String version = attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
            if (null == version) {
                version = attributes.getValue(Attributes.Name.SPECIFICATION_VERSION);
            }
            // Each arg replaces the leftmost '#' still in the text: "1.#.#" with {"2", "5"} gives
            // "1.2.5". Extra args are ignored, and extra '#' stay.
            for (int i = 0; null != version && null != args && i < args.length; i++) {
                int at = version.indexOf('#');
                if (at >= 0) {
                    version = version.substring(0, at) + args[i] + version.substring(at + 1);
                }
            }
            return version;
        } finally {
            // Closed on every path, including the null returns.
            jar.close();
        }
    }
}
