package qnext.external.services.ui;

/**
Interface for accessing string resources.
*/

public interface StringResources {

    /**
    Uid of default string.
     */
    public static final String KEY_DEFAULT_STRING = "IDS_DEFAULT";
    /**
    The string used for a missing string resource.
    */
    public static final String MISSING_STRING = "???";

    /**
    Returns the string for the specified uid.
    @param uidString the uid of the string resource.
    @return the described string or MISSING_STRING if not available.
    */
    public String getString(String uidString);

    /**
    Returns the formatted string for the specified uid. If the string is not available
    the constant MISSING_STRING is returned.<br>
    The objectes within the arguments array are passed to the formatter to format the
    string somehow.
    @param uidString the uid of the string resource.
    @param arguments values for formatting parameters. may be NULL.
    @return the described formatted string or MISSING_STRING if not available.
    @see java.text.MessageFormat
    */
    public String getString(String uidString, java.lang.Object[] arguments);

}
