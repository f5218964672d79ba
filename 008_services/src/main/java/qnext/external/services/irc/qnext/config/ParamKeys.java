/*
 * Constant string keys for the IRC client properties, matching names such as the multiserver key
 * used in the property elements that PropertyIO reads and writes.
 */
package qnext.external.services.irc.qnext.config;

/**
 * Keys of the IRC client properties.
 */
public interface ParamKeys {
	/**
	 * Interface fields are implicitly public, static and final, so each key is a compile-time
	 * constant; code should refer to the field rather than repeat the lowercase string.
	 */
	String nickName = "nick";
	
	String realName = "name";
	String emailAddress = "email";
	String invisibleMode = "invisible";
	String alternateNick = "alternatenick";
	String serverHost = "host";
	String password = "password";
	String serverPort = "port";
	String userId = "userid";
	String userSystem = "usersystem";
	String defaultChannel = "defaultchannel";
	String aslFormat = "asl";
	String aslMale = "aslmale";
	String aslFemale = "aslfemale";
	String aslUnknown = "aslunknown";
	String aslSeparator = "aslseparatorstring";
	String useInfo = "useinfo";
	String disableQueries = "disablequeries";
	String soundBeep = "soundbeep";
	String soundQuery = "soundquery";
	String quitMessage = "quitmessage";
	String fingerReply = "fingerreply";
	String userInfoReply = "userinforeply";
	String authorizedJoinList = "authorizedjoinlist";
	String authorizedLeaveList = "authorizedleavelist";
	String authorizedCommandList = "authorizedcommandlist";
	String allowDccChat = "allowdccchat";
	String allowDccFile = "allowdccfile";
	/**
	 * The stored name "autoconnection" differs from the field name, so a name built from the field
	 * would not match.
	 */
	String autoConnect = "autoconnection";
	String useIdentServer = "useidentserver";
	String identPort = "identport";
	String multiServer = "multiserver";
	String serverAlias = "serveralias";
	String rightToLeft = "righttoleft";
	String coding = "coding";
	String soundWords = "soundwords";
	/**
	 * The field is commandList but the key is "commands".
	 */
	String commandList = "commands";
	String pluginMode = "pluginmode";
	String autoStart = "autostart";
	String qnextAccountDir = "qnextaccountdir";
	String qnextDir = "qnextdir";
	String qnextUid = "qnextuid";
	String qnextNick = "qnextnick";
	/**
	 * The third-party keys share the "thirdparty" prefix, one per connection detail.
	 */
	String thirdPartyAlwaysConnect = "thirdpartyalwaysconnect";
	String thirdPartyHost = "thirdpartyhost";
	String thirdPartyPort = "thirdpartyport";
	String thirdPartyPassword = "thirdpartypassword";
	String thirdPartyChannel = "thirdpartychannel";
}
