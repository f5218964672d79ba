/*
 * Shows message and confirmation dialogs for native callers and maps the answer to small integers:
 * 1 for yes or OK, 2 for no, 3 for cancel and 0 when no choice is asked. showOption looks up the
 * message and title texts, wraps them in a MessageTask, and reads the task's result right after
 * SkinUtil.invokeAndWait returns. The task uses the skinned CommonDialog when setSkinAPI has
 * supplied a SkinAPI, and plain JOptionPane dialogs otherwise or when the skinned path throws past
 * its own handlers. reportNativeError turns native error numbers into resource message ids.
 */
package qnext.external.services.qnextmypc.jni;

import com.qnext.common.dialog.common.CommonDialog;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import qnext.external.services.common.gui.menu.SkinUtil;
import qnext.external.services.qnextmypc.MyPCTrace;
import qnext.external.services.qnextmypc.auth.MyPCResources;
import qnext.external.services.common.logging.AppLogger;
import qnext.services.api.SkinAPI;

public final class KMyPCNativeOptionPane {

 /**
  * JNI static initializer.
  */
 public static native int initStatic();
 
    /**
     * Same values as JOptionPane's DEFAULT_OPTION, YES_NO_OPTION, YES_NO_CANCEL_OPTION and
     * OK_CANCEL_OPTION, so showBaseMessage passes them straight to showConfirmDialog.
     */
    public static final int OPTION_DEFAULT = -1;
    public static final int OPTION_OK_CANCEL = 2;
    public static final int OPTION_YES_NO = 0;
    public static final int OPTION_YES_NO_CANCEL = 1;
     
    /**
     * Used as message ids in getMessageText to fetch the dialog title.
     */
    public static final int TYPE_ERROR = 0;
    public static final int TYPE_INFORMATION = 1;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_QUESTION = 3;

    /**
     * Same numbers as JOptionPane's message types, so they reach showMessageDialog and
     * showConfirmDialog unchanged.
     */
    public static final int MESSAGE_PLAIN = -1;
    public static final int MESSAGE_ERROR = 0;
    public static final int MESSAGE_INFORMATION = 1;
    public static final int MESSAGE_WARNING = 2;
    public static final int MESSAGE_QUESTION = 3;
    
    // Dialog results: 1 yes, 2 no, 3 cancel
    private static final int RESULT_NONE = 0;

    /**
     * Shared by all dialogs. While it is null, every text lookup returns the "Cannot find string
     * id" fallback and every dialog uses plain Swing.
     */
    private static SkinAPI skinApi = null;
    
    /**
     *  Sets the skin API used for skinable dialogs.
     */
    public static void setSkinAPI(SkinAPI skin){
     skinApi= skin;
    }

    /**
     * Reports a fatal error of the native server.
     * Only logs the message and returns cancel.
     */
    public static int showMessage(
      int msgId, 
      int strId, 
      int type,
      int optionId){
        
     // Only type -1 together with optionId 0 avoids the warning. In every case no dialog is shown
     // and 3 (cancel) is returned.
     if(    type != OPTION_DEFAULT
            || optionId != RESULT_NONE)
        AppLogger.log(
            "Incorrect using of showMessage: "
            + type + "/" + optionId,
            AppLogger.LogLevel.SEVERE,false);

     String msgText= getMessageText(msgId);
     
     AppLogger.log( "Native server reports fatal error: [" 
               + msgText + "]"+ msgText,
               AppLogger.LogLevel.SEVERE,true);
     
     return 3;
    }

    /**
     *  Shows a message with the given option type
     *  and returns the choice of the user.
     */
    private static int showOption(
            int msgId, 
            String strParam, 
            int type,
            int optionId,
            int msgType){

     // Only the four OPTION_ constants are accepted; anything else throws before any text lookup
     // or dialog work.
     if(    optionId != OPTION_DEFAULT
            && optionId != OPTION_OK_CANCEL
            && optionId != OPTION_YES_NO
            && optionId != OPTION_YES_NO_CANCEL )
        throw new IllegalArgumentException(
            "Invalid option type: " + optionId);

     String msgText= getMessageText(msgId);
     // The parameter is appended after a space, for example the "[16]" that reportNativeError
     // builds for error 16.
     if(null!= strParam){
            msgText+= " " + strParam;
     }
     
     // The title is looked up with type used as a message id, so TYPE_ERROR loads string 0.
     String titleText= getMessageText(type);
     MessageTask task = new MessageTask(
            msgText,
            titleText,
            optionId,
            msgType);

       // run stores the result in the task, and it is read only after invokeAndWait returns.
       SkinUtil.invokeAndWait(task);
        
     return task.getResult();
    }

    /**
    *  Shows an error message to the user.
    */
    private static void showErrorMessage(int msgId, String strParam) {
     // Errors always use a single-button dialog with the error icon and the TYPE_ERROR title.
     showOption(msgId,strParam,TYPE_ERROR, OPTION_DEFAULT, MESSAGE_ERROR);
    }

    /**
     *  Shows an error message to the user.
     */
    public static void showMessageById(int msgId) {
     showErrorMessage(msgId,null);
    }

    /**
    *  Shows the error code of a native call to the user.
    */
    public static void reportNativeError(int error){
     // Zero is treated as success: it is logged and no dialog appears.
     if(error == 0){
      AppLogger.log( "Attept to report success as error"
                ,AppLogger.LogLevel.ERROR,true);
      return;
     }
     
     // Errors 12 and 2 have their own resource messages. Errors 16, 23 and 1 are logged as errors
     // and every other value as severe; both groups show the generic system message with the
     // number appended, so 16 gives "[16]".
     int msgId;
     String strParam= null;

     // known errors
     if(12 == error){
      msgId = MyPCResources.appAlreadyRunningKey;
     }
     else if(2 == error){
      msgId = MyPCResources.outOfMemoryKey;
     } 
     else
     if(    16 == error 
         || 23 == error  
         || 1 == error  ){
       AppLogger.log( "Native Server reports error: " + error
                ,AppLogger.LogLevel.ERROR,true);
      msgId = MyPCResources.systemKey;
      strParam="[" + String.valueOf(error) + "]"; 
     }
     else{
      AppLogger.log( "Native Server reports unspecified error: " + error
                ,AppLogger.LogLevel.SEVERE,true);
      msgId = MyPCResources.systemKey;
      strParam="[" + String.valueOf(error) + "]";
     }

     showErrorMessage(msgId, strParam);
    }
    
    /**
     * Shows a message box without the skin.
     * @param message
     * @param title
     * @param type
     */
    private static int showBaseMessage(
            String message, 
            String title, 
            int type,
            int messageType){
     // Starts at cancel (3), so a RuntimeException in a confirm dialog, which is caught and
     // logged, returns cancel. For OPTION_DEFAULT the result is already 0 before the dialog opens.
     int result = 3;
     try{
      switch(type){
       case OPTION_DEFAULT:
        result = RESULT_NONE;
        
        JOptionPane.showMessageDialog(null,message,title,messageType);
        break;
       case OPTION_YES_NO:
       case OPTION_YES_NO_CANCEL:
       case OPTION_OK_CANCEL:
        result = 3;
        int optionResult =
         JOptionPane.showConfirmDialog(null,
                message,
                title,
                type,
                messageType);
        // In Swing, OK_OPTION and YES_OPTION are both 0, so both count as yes (1).
        if( JOptionPane.OK_OPTION == optionResult
            || JOptionPane.YES_OPTION == optionResult){
         result = 1;
        }
        else if( 
          optionResult == JOptionPane.NO_OPTION ){
         result = 2;
        }
        
        else if( 
          optionResult == JOptionPane.CANCEL_OPTION ){
         result = 3;
        }
        
        else {
         // Any other value, such as JOptionPane.CLOSED_OPTION (-1), is logged and counted as
         // cancel.
         AppLogger.log( "Invalid return option: "
                   + optionResult,
                   AppLogger.LogLevel.SEVERE,false);
         result = 3;
        }
       break;
       default:
        AppLogger.log( "Invalid option type: " + type,
                  AppLogger.LogLevel.SEVERE,true);
        result = 3;
      }
     } catch(RuntimeException cause){
      AppLogger.logException(cause, AppLogger.LogLevel.SEVERE);
     }
     
     return result;
    }

    /**
     * Shows a message box with the skin.
     * @param message
     * @param title
     * @param type
     */
    private static int showSkinableMessage(
            String message, 
            String title, 
            int type,
            int messageType){
     // OK/cancel and yes/no share the two-button confirmation dialog, so cancel there returns 2,
     // while the plain dialog returns 3. A RuntimeException is caught here and the current result
     // is returned, so MessageTask does not switch to the plain dialog for it.
     int result= 3;
     try{
      switch(type){
       case OPTION_DEFAULT:
        result = RESULT_NONE;
        result = showCommonDialog(title,message,messageType);
       break;
       case OPTION_OK_CANCEL:
       case OPTION_YES_NO:
        result = 3;
                result = showConfirmationDialog(title,message,messageType);
       break;
       case OPTION_YES_NO_CANCEL:
        result = 3;
                result = showYesNoCancelDialog(title,message,messageType);
       break;
       default:
        AppLogger.log( "Invalid option type: " + type,
                  AppLogger.LogLevel.SEVERE,true);
        result = 3;
      }
     } catch(RuntimeException cause){
      AppLogger.logException(cause, AppLogger.LogLevel.SEVERE);
     }
     
     return result;
    }

    /**
     *  Essentially it is simple notify dialog.
     *  
     * @param title
     * @param message
     * @param messageType
     */
    private static int showCommonDialog(
          String title,
          String message,
          int messageType){
     // Frame 0 of the skin is the owner. Warning and error have their own dialogs; any other type
     // is shown as a message dialog and is logged unless it is information. Whenever the method
     // returns, it returns 0 because nothing is chosen.
     JFrame parentFrame = skinApi.getFrame(0);
     try {

      switch (messageType) {
       case MESSAGE_WARNING:
        CommonDialog.showWarningDialog(skinApi, 
              parentFrame , title, message,1);
        break;
       case MESSAGE_ERROR:
        CommonDialog.showErrorDialog(skinApi, 
              parentFrame , title, message,1);
        break;
       default:
        if(MESSAGE_INFORMATION != messageType){
         AppLogger.log(        
           "Unknown message type: " 
           + messageType,AppLogger.LogLevel.ERROR,true);
        }
        CommonDialog.showMessageDialog(skinApi, 
              parentFrame , title, message,1);
        break;
      }
     } catch (Exception cause)  {
      AppLogger.logException(cause, AppLogger.LogLevel.SEVERE); 
     }

     return RESULT_NONE;
    }

    private static int showConfirmationDialog(
        String title, 
        String message, 
        int messageType){
     // It is difficult to be assured if message type is correct here
     if(MESSAGE_QUESTION != messageType){
       AppLogger.log( 
                 "Message type should be question"
                 ,AppLogger.LogLevel.ERROR,false);
     }
     // A wrong message type is only logged and the dialog is still shown. true becomes 1 and false
     // becomes 2, so this path never returns cancel (3).
     JFrame parentFrame = skinApi.getFrame(0);
     boolean result= 
     CommonDialog.showConfirmationDialog(
           skinApi,parentFrame,title,message,1);
     return result 
         ? 1 
         : 2;
    }    
    
    private static int showYesNoCancelDialog(
       String title, 
       String message, 
       int messageType){
     // It is difficult to be assured if message type is correct here
    if(MESSAGE_QUESTION != messageType){
     AppLogger.log( 
               "Message type should be question"
               ,AppLogger.LogLevel.ERROR,false);
    }
    JFrame parentFrame = skinApi.getFrame(0);
    int result=
    CommonDialog.showYesNoCancelDialog(
          skinApi, parentFrame, title, message, 1);
    // Here -2 counts as yes and -3 as no; any other value from CommonDialog counts as cancel (3).
    return ( result == -2 ) 
          ? 1 
          : (( result == -3) 
            ? 2 
            : 3);
   }  
    
    /**
     * @note For internal use. Should not be called
     * from methods other
     * than 'showOption', 'showMessage'
     */
    static private String getMessageText(int msgId){
     // Resource strings are loaded only when a skin API is set. A missing skin, or a null or empty
     // string, gives a fallback such as "Cannot find string id: 17" for id 17, so callers always
     // get non-empty text.
     String msgText= null;
     if (null != skinApi) {
                msgText = MyPCResources.getString(msgId);
     } else {
                AppLogger.log( "Cannot load string. Skin api is not set: "+ msgId
                          ,AppLogger.LogLevel.SEVERE,false);
     }
     
     if ( (null == msgText) || (msgText.length() <= 0) ) {
                msgText = "Cannot find string id: " + msgId;
     }
     
     return msgText;
    }

    /**
     * Validate message type, if wrong - reset to default.
     * @param messageType message type to check
     * @return the valid message type
     */
    private static int validateMessageType(int messageType) {
     // Unknown types are logged and replaced by MESSAGE_INFORMATION, so 7 becomes 1 and the dialog
     // code only sees the five known types.
     int retType= messageType;
     switch(messageType){
      case MESSAGE_PLAIN:
      case MESSAGE_ERROR:
      case MESSAGE_INFORMATION:
      case MESSAGE_WARNING:
       case MESSAGE_QUESTION:
       break;
      default:
       AppLogger.log( 
         "Unknown message type: " 
         + messageType,AppLogger.LogLevel.ERROR,false);
        retType = MESSAGE_INFORMATION;
        break;
     }
     return retType; 
    }
    
    private static void runMessageSelfTest() {

     // Runs only when MyPCTrace.TEST_COMMON_DIALOG is true. It reports each error number from 1 to
     // 23, then shows a fixed list of message ids, each in a real dialog.
     if(true == MyPCTrace.TEST_COMMON_DIALOG){
      for(int i=1; i < 24; ++i){
       reportNativeError(i);
      }

      int testMessage[] = { 5, 8, 12, 1, 2, 3, 4, 5 };
      for(int i=0; i< testMessage.length; ++i){
       showMessageById(testMessage[i]);
      }
     }
    }

    /**
     * Invoke a series of test option requests.
     */
    private static void runOptionSelfTest() {
     if(true == MyPCTrace.TEST_COMMON_DIALOG){
      // Each row holds a message id, an option type and a message type. All rows use the
      // TYPE_ERROR title, and each result is printed to standard output.
      int optionList[][]={
                         {4,
                          OPTION_YES_NO_CANCEL,
                          MESSAGE_QUESTION},
                         {24,
                          OPTION_YES_NO,
                          MESSAGE_QUESTION},
                         {22,
                          OPTION_OK_CANCEL,
                          MESSAGE_WARNING},
                         {17,
                          OPTION_DEFAULT,
                          MESSAGE_INFORMATION}};

      for(int i=0; i < optionList.length; ++i){
       int retVal=
        showOption(optionList[i][0],
                      null,
                      TYPE_ERROR,
                      optionList[i][1],optionList[i][2]);
       System.out.println("returns: " + retVal);
      }
     }
    }

    /**
     * Invoke self test for the current class.
     */
    public static void runSelfTest(){
     // Both helpers check the flag again, so the flag alone decides whether any test dialog
     // appears.
     if(true == MyPCTrace.TEST_COMMON_DIALOG){
      runMessageSelfTest();
      runOptionSelfTest();
     }
    }
    
    /**
     * Carries one dialog request and keeps the answer for getResult after it runs. The constructor
     * normalises the message type through validateMessageType.
     */
    private static class MessageTask implements Runnable{
     
     private final String message;
     private final String title;
     private final int optionType;
     private final int messageType;
     /**
      * Written by run and read by getResult; it stays 0 if run never executes.
      */
     private int result;
     
     public MessageTask(
          String message, 
          String title,
          int optionType,
          int messageType ){
      
      this.message = message;
      this.title = title;
      this.optionType = optionType;
      this.messageType= validateMessageType(messageType);
     }
     
     public void run() {
      
      boolean done= false;

      // Null or empty text is only logged, and the dialog is still attempted.
      if(   message == null
            || message.length() <= 0
            || title == null
            || title.length() <= 0 ){
       AppLogger.log( 
           "Invalid message/title" 
           + message
           + "/"
           + title 
           ,AppLogger.LogLevel.SEVERE,false);
      }
      
      // done stays false if no skin is set or the skinned path throws something it does not catch
      // itself, and then the plain Swing dialog is shown instead.
      if(skinApi!= null){
       try{
        result= 
                 showSkinableMessage(
                message,
                title,
                optionType,messageType);  
        done= true;
       }catch(Throwable t){
        AppLogger.logException(t, AppLogger.LogLevel.SEVERE);
       }
      }
      if( !done){
       result= 
        showBaseMessage(
          message,
          title,
          optionType,
          messageType);  
      }
     }
     
     public int getResult(){
      return result;
     }
    }        
}
