package qnext.external.services.games.go;

/**
 * Version and build date of the jar.
 */
public class KDynamicSource {

    public static final boolean isDEBUG = false;
    
    /**
     * These are fixed strings, not read by the shown code.
     */
    public static final String JAR_VERSION = "03.00.003.0101";
    public static final String DATE_BUILD = "2007.11.06 13:46:24:671 GMT";
}
