package qnext.external.services.sphoto;

/**
 * This class stores all version data of SPhoto.
 * <br>
 * Attributes should be only static
 *
 */
public class KDynamicSource {

    // This flag is used to switch on/off debug messages in SPhoto's sources.
    public static final boolean isDEBUG = false;

    /**
     * Fixed build identifiers for the service; nothing here reads or changes them.
     */
    public static final String JAR_VERSION = "03.00.003.0293";

    public static final String DATE_BUILD = "2008.02.14 14:04:04:109 GMT";

}
