/*
 * English display text for a viewer, served through the standard ResourceBundle lookup:
 * getString(key) resolves a key against the table that getContents returns.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.data;

import java.util.ListResourceBundle;

public class ResourceStrings extends ListResourceBundle

	{
	/**
	 * Each row is a key followed by its text; since the array is built as String[][], every value
	 * is a String and getString never fails on type. The connecting message keeps {0} and {1}
	 * placeholders for later formatting.
	 */
	private static final Object[][] contents = new String[][] {
		{"ID_VIEWER_NAME","Qnext MyPC"},
		{"ID_BUTTON_DISCONNECT","Disconnect"},
		{"ID_BUTTON_REFRESH","Refresh"},
		{"ID_COMBO_HIGH_QUALITY","High Quality"},
		{"ID_COMBO_NORMAL_QUALITY","Normal Quality"},
		{"ID_BUTTON_CLIPBOARD","Clipboard"},
		{"ID_COMBO_PREDOMINANT_GRAPHIGS","Graphics"},
		{"ID_COMBO_PREDOMINANT_PICTURES","Pictures"},
		{"ID_BUTTON_SELECT_ALL","Select All"},
		{"ID_BUTTON_SEND","Send"},
		{"ID_BUTTON_CLEAR","Delete"},
		{"ID_BUTTON_CLOSE","Close"},
		{"ID_CLIPBOARD_FRAME","Clipboard"},
		{"ID_NO_MEM_MSG_BOX_STR","There is no available memory.\nPlease, close some windows and press Refresh, or\nclose the browser and log on again."},
		{"ID_BUTTON_LOGON","Log On"},		
		{"ID_BUTTON_QNEXT_COM", "Qnext Website"},
		{"ID_LABEL_USERNAME", "Username"},
		{"ID_LABEL_PASSWORD", "Password"},
		{"ID_BUTTON_QUALITY", "Quality"},
		{"ID_BUTTON_CONTENT", "Content"},
		
		//strings for the applet
		{"ID_BUTTON_CONTENT", "Content"}, //Name of "Content" button
		{"ID_MSG_CLIENT_WAIT_ACCEPT", "Authorizing access with the local user. Please wait up to 30 seconds for a response."},
		{"ID_MSG_PROTO_VER", "Qnext MyPC Server Protocol Version:"}, 
		{"ID_MSG_CONNECTING_TO", "Connecting to {0} , port {1} ..."},
	
		
	};
	
	/**
	 * ListResourceBundle calls this to fill its lookup table; the shared static array is returned
	 * directly.
	 */
	public Object[][] getContents( ) 
		{
		return(contents);
		}	
	}
