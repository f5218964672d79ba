package qnext.external.services.irc.qnext.modes;

/**
 * Server (user) mode names.
 */
public class ServerModeNames extends ModeNames {
	
	private final static String prefix = "IDS_IRCCLNT_SERVER_MODE_";
	
	/**
	 * Created lazily on first use; the check in ensureInstance is not synchronized.
	 */
	private static ServerModeNames instance = null;
	
	private ServerModeNames() {
		// Resource names become this prefix plus the mode, e.g. 'i' gives
		// IDS_IRCCLNT_SERVER_MODE_I_LOWER.
		super( prefix );		
	}
	
	@Override
	protected void initModes() {
		// Only registered characters get a description; any other mode is reported as unknown by
		// describe.
		registerMode( 'i' );
		registerMode( 'x' );
		registerMode( 'o' );
		registerMode( 'a' );
		registerMode( 'z' );
		registerMode( 's' );
		registerMode( 'w' );
		registerMode( 'h' );
		registerMode( 'd' );
		registerMode( 'r' );
		registerMode( 't' );
		registerMode( 'g' );
		registerMode( 'p' );
		registerMode( 'v' );
		registerMode( 'q' );
		registerMode( 'O' );
		registerMode( 'A' );
		registerMode( 'N' );
		registerMode( 'C' );
		registerMode( 'B' );
		registerMode( 'S' );
		registerMode( 'V' );
		registerMode( 'W' );
		registerMode( 'T' );
		registerMode( 'G' );
		registerMode( 'H' );
		registerMode( 'R' );	
	}
	private static void ensureInstance() {
		if(null == instance)
			instance = new ServerModeNames();
	}
	/**
	 * @param mode single mode character.
	 * @return string containing name of a mode passed, or null for an unknown mode.
	 **/
	public static String getModeName(char mode) {
		ensureInstance();
		// Null when the character is not registered or no text exists for its resource name.
		return instance.describeChar( mode );
	}

	/**
	 * <BR>Takes string representing sequence of modes and returns constructed
	 * description of all modes. Returns the empty-mode text for void (null or string with
     * zero length) argument.
	 * @param modes string containing sequence of modes names (symbols).
     * @return never null
	 */
	public static String getModeDescription( String modes ) {
		ensureInstance();
		return instance.describe( modes );
	}
		
}
