package qnext.external.services.irc.qnext.modes;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements all functionality of mode names client (human readable 
 * plain text descriptions with support for resources substitution).
 * Mode characters are mapped to resource names which are resolved to texts.
 */
abstract class ModeNames {
	private static String lowerSuffix = "_LOWER";
	private static String emptyText = "";
	/**
	 * Default unknown-mode pattern; {0} is the one value handed to MessageFormatter.format.
	 */
	private static String unknownText = "{0}";
	private static String offsetText = "   ";
    private final static String placeholderRegex = "%(.+?)%";
    private static int groupIndex = 1;
    private static final Pattern placeholderPattern = Pattern.compile( placeholderRegex, Pattern.UNICODE_CASE );
	static {
		emptyText = MessageFormatter.getText( "IDS_IRCCLNT_COMMON_MODE_EMPTY", emptyText );
		unknownText = MessageFormatter.getText( "IDS_IRCCLNT_COMMON_MODE_UNKNOWN", unknownText );
		offsetText = MessageFormatter.getText( "IDS_IRCCLNT_COMMON_MODE_OFFSET", offsetText );
	}
	private final Map /* Character (mode) -> String (resource name) */ modeNames = new HashMap();
	private final String prefix;
	protected ModeNames(String prefix) {
		this.prefix = prefix;
		// initModes runs before subclass constructors finish, so subclass overrides must not rely
		// on subclass fields.
		initModes();
	}

	/** Registers the modes; called from the constructor. */	
	protected abstract void initModes();

	/** Stores the resource name of a mode character. <ul>
	 * <li> Upper case modes use the prefix followed by the mode as is.
	 * <li> Lower case modes use the prefix, the upper cased mode and the _LOWER suffix.
	 * </ul>
	 * @param mode single character mode meaning.
	 **/
	protected void registerMode(char mode) {
		String resourceName;
		// Lower and upper case modes of the same letter need distinct names; 'o' gives
		// prefix+"O_LOWER", 'O' gives prefix+"O".
		if ( Character.isLowerCase(mode) ){
            char uppercaseMode = Character.toUpperCase( mode );
			resourceName = prefix + uppercaseMode + lowerSuffix;
        }
		else
			resourceName = prefix + mode;

		modeNames.put(new Character(mode), resourceName );
	}

    protected String describe(String modes) {
        if(null == modes || modes.length() == 0)
            return emptyText;

        StringBuffer buf = new StringBuffer();
        StringBuffer description = new StringBuffer();
        for(int i = 0; i < modes.length(); i++) {
            char mode = modes.charAt(i);
            String add = describeChar(mode);
            // Unknown modes are gathered and listed once at the end, e.g. "tXnY" lists t and n,
            // then one unknown line with "XY".
            if ( add == null ) {
                // collect unknown modes, described together below
                buf.append( mode );
            }
            else {
                // Each entry starts on a new line, so the result begins with a newline whenever
                // modes is non-empty.
                description.append( '\n' ).append( offsetText );
                description.append( add );
            }
        }
        if (  buf.length() > 0 ) {
            description.append( '\n' ).append( offsetText );
			Object[] values = new String[ 1 ];
			values[ 0 ] = buf.toString();
            description.append( MessageFormatter.format( unknownText, values ) );
        }

        return description.toString();
    }
	/** Resolve internal name to actual resolved text.
     *  @param mode character as registered
     *  @return resolved text value or null, if no value for entity name found. */
	protected String describeChar( char mode ) {
		String optimizedName = lookupName( mode );
        String description = null;
        if ( optimizedName != null )
            description = MessageFormatter.getText( optimizedName );
		// strip the %...% placeholder markers
		return expandPlaceholders( description );
	}

    private static String expandPlaceholders( String description ) {
        // Null and empty descriptions pass through unchanged.
        if ( null == description || description.length() == 0 )
            return description;
        final StringBuilder expandedText = new StringBuilder();
        int appendPos = 0;
        boolean replaced = false;

        final Matcher m = placeholderPattern.matcher(description);
        // The reluctant match stops at the next %, so "%a% and %b%" becomes "a and b"; a lone %
        // without a closing one is kept.
        while(m.find()) {
            replaced = true;
            final String phId = m.group(groupIndex);
            // Insert the text before the match
            expandedText.append( description.substring(appendPos, m.start()) );

            // Insert the placeholder name without the markers
            expandedText.append( phId );

            // Continue after the match
            appendPos = m.end();
        }

        // When nothing matched, the original string is returned without copying.
        if(replaced) {
            expandedText.append( description.substring( appendPos ) );
            description = expandedText.toString();
        }
        return description;
    }
	
	/**
	 * Map based mode name resolving (does not take upper/lower case policies)
	 * 
	 * @return Resource string for mode passed or null if no mapping stored for it
	 */
	private String lookupName(char mode){
		
		return (String)modeNames.get( new Character( mode ) );
	}

}
