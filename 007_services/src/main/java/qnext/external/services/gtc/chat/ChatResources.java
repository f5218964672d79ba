/*
 * Names the resource keys for the chat's texts and adds emoticon data lookup on top of GtcStyle.
 * Each constant's string value, not its Java name, is the key that is stored and looked up.
 * Renaming a constant therefore leaves lookups unchanged, while editing a value changes which
 * entry is found in the defaults and in any skin file.
 */
package qnext.external.services.gtc.chat;

import qnext.external.services.gtc.common.core.GtcStyle;

public interface ChatResources extends GtcStyle {
	/* Messages */
	String MSG_WELCOME = "IDS_GTC_CLNT_MSG_WELCOME";
	String MSG_USER_CONNECT = "IDS_GTC_CLNT_MSG_USER_CONNECT";
	String MSG_USER_DISCONNECT = "IDS_GTC_CLNT_MSG_USER_DISCONNECT";
	/* Commands */
	String CMD_NICK = "IDS_GTC_CLNT_CMD_NICK";
	String CMD_NICK_YOU = "IDS_GTC_CLNT_CMD_NICK_YOU";
	String CMD_WHISPER = "IDS_GTC_CLNT_CMD_WHISPER";
	String CMD_WHISPER_YOU = "IDS_GTC_CLNT_CMD_WHISPER_YOU";
	String CMD_ME = "IDS_GTC_CLNT_CMD_ME";
	/* Command descriptions */
	String CMD_DESC_HELP = "IDS_GTC_CLNT_CMD_DESC_HELP";
	String CMD_DESC_ME = "IDS_GTC_CLNT_CMD_DESC_ME";
	String CMD_DESC_WHISPER = "IDS_GTC_CLNT_CMD_DESC_WHISPER";
	String CMD_DESC_NICK = "IDS_GTC_CLNT_CMD_DESC_NICK";
	String CMD_DESC_CLEAR = "IDS_GTC_CLNT_CMD_DESC_CLEAR";		
	/* Errors */
	String ERROR_GOODBYE = "IDS_GTC_CLNT_ERROR_GOODBYE";
	String ERROR_PARSER = "IDS_GTC_CLNT_ERROR_PARSER";
	String ERROR_INVALID_CONTENTS = "IDS_GTC_CLNT_ERROR_INVALID_CONTENTS";
	String ERROR_INTERNAL = "IDS_GTC_CLNT_ERROR_INTERNAL_ERROR";
	String ERROR_NICK_NO_NICK = "IDS_GTC_CLNT_ERROR_NICK_NO_NICK";
	String ERROR_NICK_ILLEGAL = "IDS_GTC_CLNT_ERROR_NICK_ILLEGAL_NICK";	
	String ERROR_ME_NO_EMOTION = "IDS_GTC_CLNT_ERROR_ME_NO_EMOTION";
	String ERROR_WHISPER_FORMAT = "IDS_GTC_CLNT_ERROR_WHISPER_WRONG_FORMAT";
	String ERROR_WHISPER_NO_RECEIVERS = "IDS_GTC_CLNT_ERROR_WHISPER_NO_RECEIVERS";	
	String ERROR_WHISPER_NO_MESSAGE = "IDS_GTC_CLNT_ERROR_WHISPER_NO_MESSAGE";
	String ERROR_WHISPER_DUPLICATE_RECEIVERS = "IDS_GTC_CLNT_ERROR_WHISPER_DUBLICATE_RECEIVERS";
	String ERROR_WHISPER_ILLEGAL_RECEIVERS = "IDS_GTC_CLNT_ERROR_WHISPER_ILLEGAL_RECEIVERS";
	/**
	 * Takes the guest number as {0}; ChatRoom passes the absolute value of the uid.
	 */
	String USER_GUEST = "IDS_GTC_USER_GUEST";
	String WEB_TOOLTIP = "IDS_GTC_WEB_TOOLTIP";
	String WEB_TOTAL_USERS = "IDS_GTC_WEB_TOTAL_USERS";
	String WEB_BTN_TIPS = "IDS_GTC_WEB_BTN_TIPS";
	String WEB_ENABLE_TIMESTAMP = "IDS_GTC_WEB_ENABLE_TIMESTAMP";
	
	/**
	 * Returns raw emoticon bytes for a code; ChatResourceBundle returns null when no emoticon
	 * matches.
	 */
	byte[] getEmoticonData(String code);
}
