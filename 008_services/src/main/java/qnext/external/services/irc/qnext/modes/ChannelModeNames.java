package qnext.external.services.irc.qnext.modes;

/**
 * Channel mode names and descriptions.
 * 
 * NOT THREAD SAFE - see instance
 */
public class ChannelModeNames extends ModeNames {
	
	private final static String prefix = "IDS_IRCCLNT_CHANNEL_MODE_";
	/**
	 * Shared lazy instance; creation is not synchronized, hence not thread safe.
	 */
	private static ChannelModeNames instance = null;
	/**
	 * Public, unlike ServerModeNames, so separate instances can be built outside the shared one.
	 */
	public ChannelModeNames() {
		// Resource names take this prefix, e.g. 'k' gives IDS_IRCCLNT_CHANNEL_MODE_K_LOWER and 'K'
		// gives IDS_IRCCLNT_CHANNEL_MODE_K.
		super( prefix );
	}
	/**
	 * Registers the known channel modes.
     * @see #registerMode(char)
	 */
	@Override
	protected void initModes() {
		// Registered characters are the only ones described; the rest appear in the unknown-modes
		// line.
		registerMode( 't' );
		registerMode( 'n' );
		registerMode( 'i' );
		registerMode( 'k' );
		registerMode( 'l' );
		registerMode( 'm' );
		registerMode( 'p' );
		registerMode( 's' );
		registerMode( 'r' );
		registerMode( 'z' );
		registerMode( 'u' );
		registerMode( 'c' );
		registerMode( 'f' );
		registerMode( 'j' );
		registerMode( 'G' );
		registerMode( 'C' );
		registerMode( 'A' );
		registerMode( 'R' );
		registerMode( 'O' );
		registerMode( 'K' );
		registerMode( 'N' );
		registerMode( 'Q' );
		registerMode( 'T' );
		registerMode( 'V' );
		registerMode( 'S' );
		registerMode( 'M' );
		registerMode( 'L' );
	}
	private static void ensureInstance() {
		if(null == instance)
			instance = new ChannelModeNames();
	}
	/**
	 * @param mode single mode character.
	 * @return string containing name of a mode passed, or null for an unknown mode.
	 **/
	public static String getModeName(char mode) {
		ensureInstance();
		// Null for unregistered characters or when the resource has no text.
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
		// Returns the empty-mode text for null or empty input.
		return instance.describe( modes );
	}
}
