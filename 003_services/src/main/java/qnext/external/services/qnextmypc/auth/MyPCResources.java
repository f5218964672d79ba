/*
 * Resolves MyPC display strings and colors through one shared Skin, using integer ids that callers
 * pass in. getString turns an id into a string-table key from stringKeys and asks the skin for
 * that entry; getColor turns an id into a prefixed color name and asks the skin to resolve it.
 * Missing entries fall back to an empty string or to orange, so the skin must be supplied through
 * setSkinApi before real text or colors appear.
 */
package qnext.external.services.qnextmypc.auth;

import com.qnext.skin.Skin;

import java.awt.Color;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.qnextmypc.MyPCConfig;
import qnext.services.api.SkinAPI;

/**
 * Collection class for MyPC specific strings and resources.
 *
 * This class also holds short/long strings specific to MyPC.
 */
public class MyPCResources {
    /**
     * Only the first non-null API sets the skin; later calls and null arguments are ignored.
     * Strings requested before this call resolve to the empty string, and classes that cache them
     * at load time keep that empty value.
     */
    public static void setSkinApi(SkinAPI api){
        if (null!= api && null== skin){
            skin = api.getSkin();
        }
    }
    
    /**
     * Read from the configuration singleton on each call, not cached here.
     */
    public static final String getServiceName(){
        return MyPCConfig.getInstance().getServiceName();
    }
    
    /**
     * Ids outside 0 to stringKeys.length - 1 (currently 0 to 67) return the empty string rather
     * than throwing; for example getString(68) gives "", while getString(0) looks up
     * "IDS_TITLE_MYPC_SERVER_NAME".
     */
    public static String getString(int key){
        if ( (key < 0) || (key >= stringKeys.length)){
            return emptyString;
        }
        return lookupString (stringKeys[key]);
    }
    
    protected static final String[] placeholders = {
        "#", "#", "#", "#"
    };
    
    /*
     *  Keys for MyPCResources.getString(key).
     */
    public static final int serverNameKey = 0;    //server name
    /**
     * Ids 0 to 29 are fixed literals, each the index of its key in stringKeys; for example
     * noBitbltSupportKey 1 selects "IDS_LABEL_MYPC_NATIVE_NO_BITBLT_SUPPORT". They must stay
     * contiguous up to 29 because nextId starts counting at 30.
     */
    public static final int noBitbltSupportKey = 1;
    public static final int noPlanarDisplaySupportKey = 2;
    public static final int appAlreadyRunningKey = 3;
    public static final int notEnoughSpaceKey = 4;
    public static final int unsupportedBitDepthKey = 5;
    public static final int outOfMemoryKey = 6;
    public static final int systemKey = 7;
    public static final int cannotLoadDllKey = 8;
    public static final int xmlComponentMissingKey = 9;
    public static final int cannotUpdateKey = 10;
    public static final int addClientFailedKey = 11;
    public static final int cacheDirInvalidKey = 12;
    /*
     *Common strings
     */
    public static final int buttonOkKey = 13;
    public static final int buttonCancelKey = 14;
    public static final int buttonYesKey = 15;
    public static final int buttonNoKey = 16;
    public static final int clientDisconnectKey =17;
    public static final int httpRejectTextKey =18;
    public static final int serverNotStartedKey=19;    
    /*
     * Account related strings
     */
    public static final int accountErrorKey = 20; //common
    public static final int accountBadInParamsKey = 21; //common
    public static final int accountExistKey = 22; //common
    public static final int accountNotFoundKey = 23; //common
    public static final int accountPassShortKey = 24; //common
    public static final int accountPassNotConfirmedKey = 25; //common
    public static final int accountUsernameShortKey = 26; //common
    public static final int accountNoPassKey = 27; //common
    public static final int accountPassWrongSymbolsKey = 28; //common
    public static final int accountUsernameWrongSymbolsKey = 29; //common
    
    /*
     * The order of these keys must match the order of stringKeys.
     */
    private static int nextId = 30;    
    

    /**
     * From here ids come from nextId++, which static initialization runs in textual order, so
     * columnAppShare is 30, columnShareNone 31 and so on. These are not compile-time constants, so
     * their numbers are fixed only when this class loads. Inserting, removing or reordering a
     * declaration shifts every later id, and the matching entry in stringKeys has to move with it.
     */
    public static final int columnAppShare = nextId++;
    public static final int columnShareNone = nextId++;
    public static final int columnShareWindow = nextId++;
    public static final int columnShareProcessId = nextId++;
    public static final int columnShareExecutableName = nextId++;
    public static final int columnApplicationTitle = nextId++;
    public static final int columnAccountName = nextId++;
    public static final int columnAccountShares = nextId++;
    public static final int columnAccountControl = nextId++;
    public static final int columnAccountConnections = nextId++;
    public static final int connectionUser = nextId++;
    public static final int connectionRemainingTime = nextId++;
    public static final int accountsTitle = nextId++;       //accounts main title
    public static final int createAccountTitle = nextId++;       // create account dialog title
    public static final int editAccountTitle = nextId++;         //edit account dialog title 
    public static final int emailWebUrl = nextId++;    
    public static final int emailWebHelp = nextId++;  
    public static final int mainDescription = nextId++;    //descriptor strings for main tab panel
    public static final int statusDescriptionChoose = nextId++;
    public static final int statusEnableChoose = nextId++;
    public static final int statusDisableChoose = nextId++;
    
    /**
     * These evaluate to 51 and 52 and select "IDS_MYPC_CONTROL_RIGHT_VIEW_ONLY" and
     * "IDS_MYPC_CONTROL_RIGHT_FULL"; ControlRights uses them for its display names.
     */
    public static final int controlRightViewOnly= nextId++;
    public static final int controlRightFull= nextId++;
    public static final int appDesktopShareName= nextId++;
    
    public static final int noShares= nextId++;
    public static final int noAccessType= nextId++;
    
    public static final int editUserAccountDescription = nextId++;
    public static final int editUserCurrentConnectionDescription = nextId++;
    public static final int editUserMainLabel= nextId++;
    public static final int editUserMainLabelConnect = nextId++;
    public static final int editUserDisplayName = nextId++;
    public static final int editUserDisplayNameConnect = nextId++;
    public static final int tabDialogTitle= nextId++;
    public static final int statusDescription = nextId++;
    public static final int statusEnable = nextId++;
    public static final int statusDisable= nextId++;
    public static final int sharedAppsAppDescription= nextId++;
    /**
     * The last id, 67; stringKeys holds 68 entries, so every id declared above has a key.
     */
    public static final int confirmCloseNoAccounts= nextId++;
    
    /**
     * Position i holds the string-table key for id i, so this order is the contract for every
     * constant above; an entry added here without its constant, or the reverse, misaligns every id
     * that follows.
     */
    private final static String[] stringKeys = {
        "IDS_TITLE_MYPC_SERVER_NAME",
        "IDS_LABEL_MYPC_NATIVE_NO_BITBLT_SUPPORT",
        "IDS_LABEL_MYPC_NATIVE_NO_PLANAR_DISP_SUPP",
        "IDS_LABEL_MYPC_NATIVE_APP_ALREADY_RUNNING",
        "IDS_LABEL_MYPC_NATIVE_NOT_ENOUGH_SPACE",
        "IDS_LABEL_MYPC_NATIVE_UNSUPPORED_BIT_DEPTH",
        "IDS_LABEL_MYPC_NATIVE_OUT_OF_MEMORY",
        "IDS_LABEL_MYPC_NATIVE_SYSTEM",
        "IDS_LABEL_MYPC_NATIVE_CANNOT_LOAD_DLL",
        "IDS_LABEL_MYPC_NATIVE_XML_COMP_MISSING",
        "IDS_LABEL_MYPC_NATIVE_CANNOT_UPDATE",
        "IDS_LABEL_MYPC_NATIVE_ADD_CLIENT_FAILED",
        "IDS_LABEL_MYPC_NATIVE_CACHE_DIR_INVALID",
        /*
         * common
         */
        "IDS_BUTTON_MYPC_OK",
        "IDS_BUTTON_MYPC_CANCEL",
        "IDS_BUTTON_MYPC_YES",
        "IDS_BUTTON_MYPC_NO",
        "IDS_LABEL_MYPC_NATIVE_CLIENT_DISCONNECT", //clientDisconnectKey
        "IDS_LABEL_MYPC_SER_HTTP_REJECT_TEXT",
        "IDS_LABEL_MYPC_SER_NOT_STARTED",
        /*
         * Account related strings
         */
        "IDS_LABEL_MYPC_ACC_ERROR",
        "IDS_LABEL_MYPC_ACC_BAD_IN_PARAMS",
        "IDS_LABEL_MYPC_ACC_EXIST",
        "IDS_LABEL_MYPC_ACC_NOT_FOUND",
        "IDS_LABEL_MYPC_ACC_PASS_SHORT",
        "IDS_LABEL_MYPC_ACC_PASS_NOT_CONF",
        "IDS_LABEL_MYPC_ACC_USERNAME_SHORT",
        "IDS_LABEL_MYPC_ACC_NO_PASS",
        "IDS_LABEL_MYPC_ACC_PASS_WRONG_SYMBOLS",
        "IDS_LABEL_MYPC_ACC_USERNAME_WRONG_SYMBOLS",
        
        "IDS_COLUMN_MYPC_APP_SHARE",
        "IDS_COLUMN_MYPC_SHARE_NONE",
        "IDS_COLUMN_MYPC_SHARE_WINDOW",
        "IDS_COLUMN_MYPC_SHARE_PROCESS_ID",
        "IDS_COLUMN_MYPC_SHARE_EXECUTABLE_NAME",
        "IDS_COLUMN_MYPC_APPLICATION_TITLE", // title
        "IDS_COLUMN_MYPC_ACCOUNT_NAME",        //name        
        "IDS_COLUMN_MYPC_ACCOUNT_SHARES",    
        "IDS_COLUMN_MYPC_ACCOUNT_CONTROL",    //control
        "IDS_COLUMN_MYPC_ACCOUNT_CONNECTIONS",    //connections        
        "IDS_LABEL_MYPC_CONNECTION_USER",    //User
        "IDS_LABEL_MYPC_CONNECTION_REMANING_TIME",    //Remaining time
        "IDS_TITLE_MYPC_ACCOUNTS",    //accounts main title
        "IDS_TITLE_MYPC_CREATE_ACCOUNT",     //create account dialog title
        "IDS_TITLE_MYPC_EDIT_ACCOUNT",    //edit account dialog title
        "IDS_LABEL_MYPC_EMAIL_WEB_URL",
        "IDS_LABEL_MYPC_EMAIL_WEB_HELP",
        "IDS_LABEL_MYPC_MAIN_DESCRIPTION",
        "IDS_LABEL_MYPC_CHOOSEDLG_STATUS_DESCRIPTION",
        "IDS_LABEL_MYPC_CHOOSEDLG_STATUS_ENABLE",
        "IDS_LABEL_MYPC_CHOOSEDLG_STATUS_DISABLE",
        "IDS_MYPC_CONTROL_RIGHT_VIEW_ONLY",
        "IDS_MYPC_CONTROL_RIGHT_FULL",
        "IDS_LABEL_MYPC_APP_DESKTOP_SHARE_NAME",
        "IDS_LABEL_MYPC_ACC_NO_SHARES",
        "IDS_LABEL_MYPC_ACC_NO_ACCESS_TYPE",
        
        "IDS_MYPC_EDITUSER_ACCOUNT_DESCRIPTION",
        "IDS_MYPC_EDITUSER_CURRENTCONNECTION_DESCRIPTION",
        "IDS_LABEL_MYPC_EDITUSER_MAIN_LABEL",
        "IDS_LABEL_MYPC_EDITUSER_MAIN_LABEL_CONNECT",
        "IDS_LABEL_MYPC_EDITUSER_DISPLAY_NAME",
        "IDS_LABEL_MYPC_EDITUSER_DISPLAY_NAME_CONNECT",
        "IDS_LABEL_MYPC_TABDLG_TITLE",
        "IDS_LABEL_MYPC_STATUS_DESCRIPTION",
        "IDS_LABEL_MYPC_STATUS_ENABLE",
        "IDS_LABEL_MYPC_STATUS_DISABLE",
        "IDS_TT_MYPC_SHAREDAPPS_APP_DESCP",
        "IDS_LABEL_MYPC_CONFIRM_CLOSE_NOACCOUNTS"
    };

    public static final int resourceIdFirst =3001;

    public static final int resourceIdSecond = 3002;

  /**
   * Returns the skin's entry for the key, or the empty string when no skin is set or the skin has
   * no entry, so callers never receive null.
   */
  private static String lookupString(String key){

      if (null!= skin) {
          String result =  skin.findStringTableEntry (key);
          if (null != result){
              return result;
          }
      }

      // Will result in dummy string without breaking anything.
      return emptyString;
  }


  /**
   * A constant expression, so its uses are inlined and it is available even though it is declared
   * after the code that reads it.
   */
  private static final String emptyString ="";

  /**
   * Shared by every lookup in this class and set at most once, by setSkinApi.
   */
  private static Skin skin;
    
    /**
     * An out-of-range id and a name the skin cannot resolve both log an error and return orange.
     * For example colorError 1 builds "MyPC.Color.Error" and passes a null default, so a missing
     * entry comes back as null and takes the fallback path. A skin must already be set through
     * setSkinApi, since it is used here without a null check.
     */
    public final static Color getColor(int colorId){
        
        if ((colorId <0) || (colorId >= colorNames.length)){
            AppLogger.log("KMyPCResource: Invalid color ID: " + colorId,
                    AppLogger.LogLevel.ERROR, false);
            return defaultColor;
        }
        String colorName = colorPrefix + colorNames[colorId];
        Color c = skin.resolveColor( colorName, null);
        if (null == c){
            AppLogger.log("KMyPCResource: Cannot resolve color name: " + colorName,
                    AppLogger.LogLevel.ERROR, false);
            return defaultColor;
        }else{
            return c;
        }
    } 	
    
    /**
     * getRGB packs alpha into the top byte, so dropping the first two hex digits leaves RRGGBB;
     * for the opaque orange fallback (255, 200, 0), "ffffc800" becomes "ffc800".
     */
    public final static String getColorHex(int colorId){
        Color color = getColor(colorId);
        return Integer.toHexString(color.getRGB()).substring(2);
    }    
    
    /**
     * Each id indexes colorNames, so these values and that array must stay in the same order.
     */
    public final static int colorNormal = 0;
    public final static int colorError = 1;
    public final static int colorEnable = 2;
    public final static int colorConnected = 3;
    
    private static final Color defaultColor = Color.ORANGE;
    private static final String colorPrefix="MyPC.Color.";
    private static final String [] colorNames = {
        "Normal",
        "Error",
        "Enable",
        "Connected"
    };
    
    /**
     * Path to the service jar.
     */
    public static final String        jarPath         = "services/qnextmypc.jar";
	
	/**
	 * Path to the service package.
	 */
    public static final String        packagePath     = "qnext/external/services/qnextmypc";
	
	/**
	 * Path to the configuration file of the service.
	 */
    public static final String        configPath      = packagePath + "/mypcconnection.xml";
	

}
