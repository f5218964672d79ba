package qnext.external.services.common.gui.theme;

/**
 * StringProvider defines the basic string lookups used for
 * localizing the application GUI.
 */
public interface StringProvider
{
	/**
	 * Internal resource name storing default string.
	 */
	public static final String DEFAULT_STRING_UID = "IDS_DEFAULT";

	/**
	 * Formatted missing string constant - returned when lookup fails.
	 */
	public static final String MISSING_STRING = "???";

	/**
	 * Returns the string for this UID.
	 * @param uidString to look for in the tables.
	 * @return String for this UID.
	 */
	String getString(String uidString);

	/**
	 * Returns the formatted string for this UID.
	 * @param uidString to look for in the tables
	 * @param parameters to put into the formatted string
	 * @return Formatted String that is valid with the given parameters
	 * @see java.text.MessageFormat
	 */
	String getFormattedString(String uidString, Object[] parameters);
}
