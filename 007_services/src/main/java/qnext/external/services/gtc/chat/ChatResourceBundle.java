/*
 * Supplies the chat's text and style resources: defaults live in the nested fallback provider, and
 * a skin extension file is loaded on top of them when it can be read. The constructor gives
 * DefaultStyleRegistry to GtcProvider first. It then tries the skin and, only if that works, loads
 * each style name listed in STYLE_TABLE from it. Because both paths read STYLE_TABLE, a row added
 * there is both registered as a default and requested from the skin. Strings and styles are looked
 * up through GtcProvider, but colours are read from the inherited fallback field.
 */
package qnext.external.services.gtc.chat;

import java.awt.Color;

import javax.swing.text.AttributeSet;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.common.core.GtcProvider;
import qnext.external.services.ui.DefaultResources;
import qnext.external.services.ui.FallbackResourceProvider;
import qnext.services.api.ServiceAPI;
import qnext.services.emoticon.Emoticon;

class ChatResourceBundle extends GtcProvider implements ChatResources {
	private final static boolean				USE_DEFAULT_STYLES = true;
	private final static boolean				USE_SKIN_STYLES = true;
	private final static String					RESOURCE_PATH = "qnext/external/services/gtc";
	private final static String					RESOURCE_FILE = "PLCHTSRVResources.xml";
	private final static Color					GREEN = new Color(0, 128, 0);
	private final static Color					PURPLE = new Color(128, 0, 128);
	private final static int					STYLE_HELP = 0;
	private final static int					STYLE_ME = 1;
	private final static int					STYLE_WHISPER = 2;
	private final static int					STYLE_NICK = 3;
	private final static int					STYLE_ERROR = 4;
	/**
	 * Each row holds a style name, a Color and three Boolean flags, passed in that order to
	 * DefaultResources.createStyle; the casts in registerStyles require exactly these types in
	 * these positions.
	 */
	private final static Object[][] STYLE_TABLE = {
		{ "Gtc.Style.Cmd.Help" , GREEN, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE },
		{ "Gtc.Style.Cmd.Me" , PURPLE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE },
		{ "Gtc.Style.Cmd.Whisper" , Color.DARK_GRAY, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE },
		{ "Gtc.Style.Cmd.Nick" , GREEN, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE },
		{ "Gtc.Style.Cmd.Who" , GREEN, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE },
		{ "Gtc.Style.Cmd.Whois" , GREEN, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE },
		{ "Gtc.Style.User.Connect" , new Color(60, 88, 254), Boolean.FALSE, Boolean.TRUE, Boolean.FALSE },
		{ "Gtc.Style.User.Disconnect" , new Color(60, 88, 254), Boolean.FALSE, Boolean.TRUE, Boolean.FALSE },
		{ "Gtc.Style.Init" , new Color(162, 62, 62), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE },
		{ "Gtc.Style.Error" , Color.RED, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE },
	};

	public ChatResourceBundle(ServiceAPI api) {
		super(api, USE_SKIN_STYLES, new DefaultStyleRegistry());
		// Both flags are compile-time true, so the result depends only on loadSkin; if it fails,
		// only the registered defaults stay in place.
		if(USE_DEFAULT_STYLES && USE_SKIN_STYLES && loadSkin()) {
			for(int i = 0; i < STYLE_TABLE.length; i++)
				loadStyle((String)STYLE_TABLE[i][0]);
		}
	}
	/**
	 * Returns true only when loadSkinExtension returns an object. A null result is logged as a
	 * warning and an exception is logged, and both return false, so construction continues on
	 * defaults.
	 */
	private boolean loadSkin() {
		try {
			Object ext = ((ServiceAPI)api)
				.skin.loadSkinExtension(this, RESOURCE_PATH + '/' + RESOURCE_FILE, RESOURCE_PATH);
			if(null != ext)
				return true;
			GtcLog.logWarning(23,
				"Cannot load: " + RESOURCE_PATH + '/' + RESOURCE_FILE,
				false);
		}
		catch(Exception e) {
			GtcLog.log(23, e);
		}
		return false;
	}
	@Override
	public String getString(String key) {
		return super.getString(key);
	}
	@Override
	public Color getColor(String key) {
		// Reads the inherited fallback field directly instead of going through super, unlike
		// getString and getStyle.
		return fallback.getColor(key);
	}
	@Override
	public AttributeSet getStyle(String key) {
		return super.getStyle(key);
	}
	/**
	 * Returns the matching emoticon's bytes, or null when findEmoticon finds nothing for code.
	 */
	public byte[] getEmoticonData(String code) {
		Emoticon emo = findEmoticon(code, false); 
		return null != emo ? emo.getData() : null;
	}
	@Override
	protected void logDebug(String message) {
		// Logs only when the inherited debug flag is set.
		if(debug)
			GtcLog.log(23, message, false);
	}
	/**
	 * Default strings and styles, all set in the constructor, with messages registered before
	 * styles.
	 */
	public static class DefaultStyleRegistry extends FallbackResourceProvider {
		public DefaultStyleRegistry() {
			super(USE_DEFAULT_STYLES);
			registerMessages();
			registerStyles();
		}
		private void registerMessages() {
			// Placeholders {0}, {1} and {2} are filled from the arguments a caller passes with the
			// key, as getGuestName does for USER_GUEST with its single number.
			setString(MSG_WELCOME, "Welcome to the &quot;{0}&quot;&#x0A;There are currently {1} user(s) in the zone.&#x0A;Type {2} for a list of available commands.");
			setString(MSG_USER_CONNECT, "User {0} has joined the chat");
			setString(MSG_USER_DISCONNECT, "User {0} has left the chat");
			
			setString(CMD_DESC_HELP, "{0} generates this list:");
			setString(CMD_DESC_ME, "{0} performs an emote;");
			setString(CMD_DESC_WHISPER, "{0} X,Y sends a private message to users X and Y.<br>If you use username instead of UID, make sure you quote it;");
			setString(CMD_DESC_NICK, "{0} changes your nick name;");
			setString(CMD_DESC_CLEAR, "{0} will clear the chat window;");
			
			setString(CMD_NICK, "User {0} has changed the nick to {1}");
			setString(CMD_NICK_YOU, "You changed your nick from {0} to {1}");
			setString(CMD_WHISPER, "{0} whispers \"{1}\"");
			setString(CMD_WHISPER_YOU, "You whisper to {0} \"{1}\"");
			setString(CMD_ME, "{0} {1}");
			
			setString(ERROR_GOODBYE, "Server error: Your session has expired.");
			setString(ERROR_PARSER, "Error occurred: {0}");
			setString(ERROR_INVALID_CONTENTS, "Trying to send invalid contents!");
			setString(ERROR_INTERNAL, "Internal error!");
			setString(ERROR_NICK_NO_NICK, "No nick specified!");
			setString(ERROR_NICK_ILLEGAL, "Specified nick is illegal!");
			setString(ERROR_ME_NO_EMOTION, "No emotion specified!");
			setString(ERROR_WHISPER_FORMAT, "Wrong format of whisper command!");
			setString(ERROR_WHISPER_NO_RECEIVERS, "No one to whisper to!");
			setString(ERROR_WHISPER_NO_MESSAGE, "No whisper message specified!");
			setString(ERROR_WHISPER_DUPLICATE_RECEIVERS, "There is more than one user with this nick!");
			setString(ERROR_WHISPER_ILLEGAL_RECEIVERS, "No valid users to whisper to!");
			
			setString(USER_GUEST, "Guest {0}");
			
			setString(WEB_TOOLTIP,
				"Users in this zone are displayed on the right." +
				"There is one special user - the zone owner, whose username appears in bold." +
				"Initially the web clients are connected using a Guest nick." +
				"You can use rich text format in your messages by pressing any of the icons at the bottom - type colored messages, bold, underlined or italic." +
				"By pressing Whisper you send a private message to the highlighted user (this cannot be seen by the others)."				
			);
			setString(WEB_TOTAL_USERS, "Total Users: ");
			setString(WEB_BTN_TIPS, "Tips");
			setString(WEB_ENABLE_TIMESTAMP, "Enable Time stamp");
		}
	
		/**
		 * Turns one table row into a style through DefaultResources and stores it under the row's
		 * name.
		 */
		private final void registerStyle(String name, Color c, boolean b, boolean i, boolean u) {
			setStyle(name, DefaultResources.createStyle(c, b, i, u));
		}
		/**
		 * Walks every STYLE_TABLE row in order, unboxing the three Boolean columns before the
		 * call.
		 */
		private void registerStyles() {
			for(int i = 0; i < STYLE_TABLE.length; i++)
				registerStyle((String)STYLE_TABLE[i][0],
					(Color)STYLE_TABLE[i][1], ((Boolean)STYLE_TABLE[i][2]).booleanValue(),
					((Boolean)STYLE_TABLE[i][3]).booleanValue(), ((Boolean)STYLE_TABLE[i][4]).booleanValue());
		}
		
		@Override
		protected void logDebug(String message) {
			if(debug)
				GtcLog.log(23, message, false);
		}		
	}	
}
