package qnext.external.services.qnextmypc.wwwroot.applet.data;

import java.util.ResourceBundle;

import qnext.external.services.qnextmypc.wwwroot.applet.DebugLog;

public final class ViewerResources
	{
	public static final int firstIndex = 0;
	public static final int secondIndex = 1;
	
	//images
	private static final String imagePathPrefix = "images/";
	private static final String clipboardPathPrefix = "Clipboard/" ;
	private static final String imageExtension = ".gif";
	
	public static final String backgroundMainImage = "BackgroundMain";
	public static final String taskbarBackgroundImage = "TaskbarBackground";
	public static final String toolbarBackgroundImage = "ToolbarBackground";
	public static final String leftArrowImage = "LeftArrow";
	public static final String rightArrowImage = "RightArrow";
	public static final String appButtonImage = "AppButton";
	public static final String hideButtonImage = "HideButton";
	public static final String showButtonImage = "ShowButton";
	public static final String logoImage = "Logo";
	public static final String separatorImage = "Separator";
	public static final String buttonBackgroundImage = "ButtonBackground";

	public static final String disconnectName = "Disconnect";
	public static final String clipboardName = "Clipboard";
	public static final String contentGraphicsName = "ContentGraphics";
	public static final String contentPicturesName = "ContentPictures";
	public static final String qualityHighName = "QualityHigh";
	public static final String qualityLowName = "QualityLow";
	public static final String refreshName = "Refresh";
	public static final String selectAllName = "SelectAll";
	public static final String sendName = "Send";
	public static final String clearName = "Clear";
	public static final String closeName = "Close";
	
	public static final String protocolHandlerTitle = "Qnext MyPC client protocol handler";
	/**
	 * The escape is the colon character.
	 */
	public static final char nameValueSeparator = '\u003A';//':';

	//resources are used in resource bundle
	private static ResourceBundle resourceBundle = null;
	
	//id strings values; used in resource bundle
	//first resources used for setting components strings
	private static final String[] resourceIds =
		{
		"ID_VIEWER_NAME",
		"ID_BUTTON_DISCONNECT",
		"ID_BUTTON_REFRESH",
		"ID_COMBO_HIGH_QUALITY",
		"ID_COMBO_NORMAL_QUALITY",
		"ID_BUTTON_CLIPBOARD",
		"ID_COMBO_PREDOMINANT_GRAPHIGS",
		"ID_COMBO_PREDOMINANT_PICTURES",
		"ID_BUTTON_SELECT_ALL",
		"ID_BUTTON_SEND",
		"ID_BUTTON_CLEAR",
		"ID_BUTTON_CLOSE",
		"ID_CLIPBOARD_FRAME",
		"ID_NO_MEM_MSG_BOX_STR",
		"ID_BUTTON_LOGON",
		"ID_BUTTON_QNEXT_COM",
		"ID_LABEL_USERNAME",
		"ID_LABEL_PASSWORD",
		"ID_BUTTON_QUALITY",
		"ID_BUTTON_CONTENT",
		
		//strings for the applet
		"ID_MSG_CLIENT_WAIT_ACCEPT",
		"ID_MSG_PROTO_VER",
		"ID_MSG_CONNECTING_TO",
		
		};

	/**
	 * These constants index logMessages by position, so they must stay in the same order as that
	 * array.
	 */
	public static final int serverNameMessage = 0;
	public static final int serverDesktopSizeMessage = 1;
	public static final int viewerFinishedMessage = 2;
	public static final int disconnectedMessage = 3;
	public static final int socketClosedMessage = 4;
	public static final int notEncryptionMessage = 5;
	public static final int encryptClientServerMessage = 6;
	public static final int encryptServerClientMessage = 7;

	//messages are used in logMessages
	private static final String[] logMessages =
		{
		"Qnext Server Name is ",
		"Qnext Server Desktop Size is ",
		"Qnext Viewer Thread Finished",
		"Disconnected",
		"Client Socket is Closed",
		"Start in Not-Encryption Mode",
		"Enable Encyption Mode: [CLIENT-SERVER].",
		"Enable Encyption Mode: [SERVER-CLIENT]."
		};

	//id strings; used in resource bundle
	//first resources used for setting components strings
	public static final int viewerNameId = 0;
	public static final int disconnectId = 1;
	public static final int refreshId = 2;
	public static final int highQualityId = 3;
	public static final int normalQualityId = 4;
	public static final int clipboardId = 5;
	public static final int graphicsId = 6;
	public static final int picturesId = 7;
	public static final int selectAllId = 8;
	public static final int sendId = 9;
	public static final int clearId = 10;
	public static final int closeId = 11;
	public static final int clipboardFrameId = 12;
	public static final int noMemoryId = 13;
	public static final int logonId = 14;
	public static final int qnextSiteId = 15;
	public static final int usernameId = 16;
	public static final int passwordId = 17;
	public static final int qualityId = 18;
	public static final int contentId = 19;
	public static final int waitAcceptId=20;
	public static final int protoVersionId=21;
	public static final int connectingToId = 22;


	
	//Error and event codes

	//no particular event
	public static final int noneCode = 0;
	//new client
	public static final int eventCode1001 = 1001;
	//new server authorized
	public static final int eventCode1002 = 1002;
	//new connection established
	public static final int eventCode1003 = 1003;
	//client breaks connection
	public static final int eventCode1004 = 1004;
	//server breaks connection
	public static final int eventCode1005 = 1005;
	//deadline
	public static final int eventCode1006 = 1006;
	//time is about to end
	public static final int eventCode1007 = 1007;
	//plugin has unknown version
	public static final int eventCode1008 = 1008;
	//client has unknown version
	public static final int eventCode1009 = 1009;
	//server has unknown version
	public static final int eventCode1010 = 1010;
	//you have been invited (ID of the client in the user prompt is not used)
	public static final int eventCode1011 = 1011;
	//"Connection rejected by user."
	public static final int eventCode1012 = 1012;
	//"Connection rejected by timeout."
	public static final int eventCode1013 = 1013;
	//"Connection rejected."
	public static final int eventCode1014 = 1014;
	//"Active connection was rejected by user."
	public static final int eventCode1015 = 1015;
	//"Client was already authenticated and resumed the session successfully."
	public static final int eventCode1016 = 1016;
	//"Client failed authentication."
	public static final int eventCode1017 = 1017;
	//The client session has ended due to logout on user's side or by explicitly closing the window from the browser.
	public static final int eventCode1018 = 1018;
	//server kicks the client (client did not close the browser when connection ended)
	public static final int eventCode1019 = 1019;
	//authenticated server kicks the client (client was already in and reauthenticated)
	public static final int eventCode1020 = 1020;
	//unregistered user was authenticated
	public static final int eventCode1021 = 1021;
	
	//pending request entry is not found
	public static final int errorCode2001A = 2001;
	//active session entry is not found
	public static final int errorCode2001B = 2001;
	//NULL returned from MySQL db
	public static final int errorCode2002 = 2002;
	//MySQL db connection lost
	public static final int errorCode2003 = 2003;
	//login and password from the technician does not match
	public static final int errorCode2004 = 2004;
	//no available relays
	public static final int errorCode2005 = 2005;
	//technician is not authorized to allow clients from others clients
	public static final int errorCode2006 = 2006;

	//commands from viewer applet (not from upstream messages, e.g. control menu
	public static final int commandCode3001 = 3001;
	public static final int commandCode3002 = 3002;
	public static final int commandCode3004 = 3004;
	public static final int commandCode3005 = 3005;
	public static final int commandCode3006 = 3006;
	
	//upstream messages from the distributor
	//from source - you have been invited (ID of the client in the user prompt is not used)
	public static final int code10001 = 10001;
	//from source - "Connection rejected."
	public static final int code10002 = 10002;


	public static final int code20001 = 20001;
	public static final int code20002 = 20002;
	public static final int code20003 = 20003;
	public static final int code30001 = 30001;
	
	public static final int code30003 = 30003;
	public static final int code30004 = 30004;
	public static final int code30005 = 30005;
	public static final int code30006 = 30006;
	public static final int code30007 = 30007;
	//upstream command to source: show a notification
	public static final int code30008 = 30008;
	public static final int code30009 = 30009;
	//upstream command to source: I am unauthorized (e.g. redirected wrongly)
	public static final int code30010 = 30010;
	//upstream command to source: show message string
	public static final int code30011 = 30011;
	
	//type values (codes)
	//authentication successful
	public static final int code100002 = 100002;

	static Class resourceStringsClass;
	
	/**
	 * Must run before getResourceString, which returns null while resourceBundle is unset. The
	 * country and language arguments are not used, so the bundle is always ResourceStrings,
	 * whatever the locale.
	 */
	public static final void initialize( String country, String language )
		{
		// The class is resolved only once. A missing class surfaces as NoClassDefFoundError
		// through loadClass.
		if (resourceStringsClass == null) resourceStringsClass = loadClass("qnext.external.services.qnextmypc.wwwroot.applet.data.ResourceStrings");
		resourceBundle = new ResourceStrings();
		}

	/**
	 * Returns null for an index outside 0..7 instead of throwing.
	 */
	public static String getLogMessage( int index )
		{
		return( ( index >= 0 && index < logMessages.length )? logMessages[index] : null );
		}
	
	/**
	 * Maps a numeric id such as disconnectId (1) to the key at that position in resourceIds
	 * ("ID_BUTTON_DISCONNECT") and looks that key up in the bundle. It returns null before
	 * initialize has run, and also for an index outside 0..22, which is logged.
	 */
	public static String getResourceString( int index )
		{
		String result = null;
		
		if ( resourceBundle != null )
			{
			String id = null;

			if ( index >= 0 && index < ViewerResources.resourceIds.length )
				{
				id = ViewerResources.resourceIds[ index ];
				}

			if ( null == id )
				{
				DebugLog.logMessage( "Cannot find string id: " + index );
				}
			else
				{
				// ResourceBundle.getString throws MissingResourceException if the key is absent
				// from ResourceStrings, so every id listed here must also have an entry there.
				result = resourceBundle.getString( id );
				}
			}
		
	    return( result );
		}

	/**
	 * Builds a relative path, e.g. "Send" gives "images/Clipboard/Send.gif" and "Logo" gives
	 * "images/Logo.gif". A null name throws NullPointerException at the first equals call.
	 */
	public static String getImagePath( String imageFileName )
		{
		StringBuffer buffer = new StringBuffer( imagePathPrefix );

		// Only the four clipboard-window button images live in the Clipboard subfolder.
		if (imageFileName.equals(selectAllName) || imageFileName.equals(sendName) ||
				imageFileName.equals(clearName) || imageFileName.equals(closeName))
			{
			buffer.append( clipboardPathPrefix );
			}

		buffer.append( imageFileName );
		buffer.append( imageExtension );

		return( buffer.toString() );
		}
	
	public static final boolean isPositive( int nValue )
		{
		return( ( nValue > 0 ) ? true : false );
		}
	
	/**
	 * Values are appended as-is without URL encoding, e.g. ("x", 5, "US", "en") gives
	 * "x?messageId=5&country=US&language=en". A null country or language appears as the text
	 * "null".
	 */
	public static final String buildUrl(
		String url, int id, String country, String language )
		{
		StringBuffer buffer = new StringBuffer( url );
		buffer.append( "?messageId=" );
		buffer.append( id );
		buffer.append( "&country=" );
		buffer.append( country );
		buffer.append( "&language=" );
		buffer.append( language );
		return( buffer.toString() );
		}

	 /**
	  * Turns the checked ClassNotFoundException into an unchecked error, so callers need no try
	  * block.
	  */
	 static Class loadClass( String name )
	    {
	    try
	       {
	       return( Class.forName(name) );
	       }

	    catch (ClassNotFoundException e)
	       {
	       throw( new NoClassDefFoundError(e.getMessage()) );
	       }
	    }
	}
