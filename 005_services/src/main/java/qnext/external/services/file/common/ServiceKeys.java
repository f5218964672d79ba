package qnext.external.services.file.common;

/**
 * Keys of the values a ServiceContext hands to the windows it builds.
 */
public final class ServiceKeys {

    /**
     * Holds constants only, so it is never instantiated.
     */
    private ServiceKeys() {
    }

    /** The SkinAPI of the host. */
    public static final String SKIN_API = "SkinAPI";

    /** Boolean: the virtual-folder table shows no name column. */
    public static final String HIDE_NAME_COLUMN = "HideNameColumn";
}
