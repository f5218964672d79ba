package qnext.external.services.support.text.names.keys;

/**
 * User keys: the nick with its white space normalized, as shown in chat messages.
 */
public final class Keys {

    private Keys() {
    }

    /**
     * Trims the name and folds each run of white space to one blank; null gives "".
     */
    public static String fromName(final String name) {
        if (null == name) {
            return "";
        }
        // \s matches ASCII white space only; e.g. "  Ann \t Lee " gives "Ann Lee".
        return name.trim().replaceAll("\\s+", " ");
    }
}
