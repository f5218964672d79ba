/*
 * Holds user preferences for launching, prompting, framing while dragging and two pool timeouts,
 * and converts them, together with an AccountManager, to and from a config XML document. parse
 * turns an XML string into a new AccountManager and overwrites this object's fields from the same
 * document. serialize writes the current fields plus a snapshot of the given manager under an
 * AccountManager element. Each parse first resets the fields to their defaults, so a tag missing
 * from the document leaves the default rather than the previous value.
 */
package qnext.external.services.qnextmypc.auth;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.base.xml.dom.util.XmlUtil;
import qnext.external.services.common.logging.AppLogger;

public class MyPCSettings {
 private static final String CONFIG_TAG = "config"; 
 private static final String ACCEPT_NO_ASK_TAG = "AcceptNoAsk";
 private static final String FRAME_ON_DRAGGING_TAG = "frameOnDragging";
 private static final String LAUNCH_TAG = "launch"; 
 private static final String POOL_TIME_OUT_HIGH_TAG = "PreferedPoolTimeOutHigh"; 
 private static final String POOL_TIME_OUT_LOW_TAG = "PreferedPoolTimeOutLow"; 
 static final String ACCOUNT_MANAGER_TAG = "AccountManager";
 
 // Setting itself
 private boolean launch;
 private boolean acceptNoAsk;
 private boolean frameOnDragging;
 private int poolTimeOutHigh;
 private int poolTimeOutLow;
 
 public MyPCSettings(){
  resetDefaults();
 }

 @Override
 public String toString() {
  return super.toString();
 }
 
 /**
  * Walks only the direct children of the root and matches tag names ignoring case. An unknown tag
  * is skipped, and a failure on one child is logged so the remaining children are still read.
  */
 private AccountManager parseAccountManager(Element rootElement) {
  resetDefaults();
  AccountManager accountManager = new AccountManager();

  NodeList nodes=rootElement.getChildNodes();
  int n=nodes.getLength();
  
  for(int i=0;i<n;i++){
   try{
    Node cn=nodes.item(i);       
    if(cn.getNodeType() == Node.ELEMENT_NODE){
     String tagName= cn.getNodeName();
     if(LAUNCH_TAG.equalsIgnoreCase(tagName)){
      launch= XmlUtil.getBoolean(cn, false);
     }
     else if(ACCEPT_NO_ASK_TAG.equalsIgnoreCase(tagName)){
      acceptNoAsk= XmlUtil.getBoolean(cn, false);
     }
     else if(POOL_TIME_OUT_HIGH_TAG.equalsIgnoreCase(tagName)){
      // The second argument equals the default set in resetDefaults: 100 here and 800 for the low
      // timeout.
      poolTimeOutHigh= XmlUtil.getInt(cn, 100);
     }
     else if(POOL_TIME_OUT_LOW_TAG.equalsIgnoreCase(tagName)){
      poolTimeOutLow= XmlUtil.getInt(cn, 800);
     }
    
     else if(FRAME_ON_DRAGGING_TAG.equalsIgnoreCase(tagName)){
      frameOnDragging= XmlUtil.getBoolean(cn, true);
     }
     else if(ACCOUNT_MANAGER_TAG.equalsIgnoreCase(tagName)){
      synchronized (accountManager) {
       accountManager.loadAccounts((Element)cn);
       int size = accountManager.size();
       // An empty account list only produces a warning; the manager is still returned.
       if(0>=size) AppLogger.log(
                   "Initial manager account is empty",
                   AppLogger.LogLevel.WARNING,false);
      }
     }
    }
   }
   catch(Throwable t){
    AppLogger.logException(t, AppLogger.LogLevel.ERROR);
   }
  }
  
  return accountManager;
 }

 
 /**
  * Writes the five settings as text elements in a fixed order, then the accounts inside one
  * AccountManager child. The manager is locked while its size is checked and its snapshot is taken
  * and saved, so code that synchronizes on the same manager cannot change it between the checks
  * and the save.
  */
 private void writeSettings(Element root, AccountManager repositories) {
  XmlUtil.addTextElement(root, FRAME_ON_DRAGGING_TAG, ""+frameOnDragging);
  XmlUtil.addTextElement(root, LAUNCH_TAG, ""+launch);
  XmlUtil.addTextElement(root, ACCEPT_NO_ASK_TAG, ""+acceptNoAsk);
  XmlUtil.addTextElement(root, POOL_TIME_OUT_LOW_TAG, ""+poolTimeOutLow);
  XmlUtil.addTextElement(root, POOL_TIME_OUT_HIGH_TAG, ""+poolTimeOutHigh);
  
  Element accountTag= XmlUtil.createChildElement(null, root, ACCOUNT_MANAGER_TAG, null);
  
  synchronized (repositories) {
   int currentSize = repositories.size();
   if(0>=currentSize) AppLogger.log(
               "Current Manager account is empty!",
               AppLogger.LogLevel.WARNING,false);
   
   AccountManager copy = repositories.snapshot();
   int size = copy.size();   
   if(0>=size) AppLogger.log(
               "Saved Manager account is empty!",
               AppLogger.LogLevel.WARNING,false);
   
   copy.saveAccounts(accountTag);
  }

 }
 
 public final String serialize(AccountManager repositorys){
  // A null manager throws, but any failure while building or converting the XML is logged and the
  // empty string is returned instead.
  if(null==repositorys) throw new IllegalArgumentException(
              "Cannot serialize to XML with null accounts' manager!");
  
  Element root= XmlUtil.createRootElement(CONFIG_TAG);
  String str="";
  
  try {
   writeSettings(root, repositorys);
   str= XmlUtil.toXmlString(root.getOwnerDocument());
  }
  catch (Exception e) {
   AppLogger.logException(e, AppLogger.LogLevel.ERROR);
  }

  return str;
 }
 
 public AccountManager parse(String message) {
  // Any Throwable from parsing is logged and null is returned, so callers must handle a null
  // manager. Failures inside single child elements are caught in parseAccountManager and do not
  // lead to null.
  AccountManager accountManager= null;
  try {
   Document doc= XmlUtil.parse(message);
   accountManager= parseAccountManager(doc.getDocumentElement());
  }
  catch (Throwable t) {
   AppLogger.logException(t, AppLogger.LogLevel.ERROR);
  }
  return accountManager;
 }
 
 /**
  * Defaults shared by the constructor and by each parse. The getInt fallbacks in
  * parseAccountManager use the same timeout numbers.
  */
 private void resetDefaults() {
  // reset to defaults
  launch= false;
  acceptNoAsk= false;
  frameOnDragging= true;
  poolTimeOutLow = 800;
  poolTimeOutHigh = 100;       
 }

 public boolean isLaunch() {
  return launch;
 }

 public boolean isFrameOnDragging() {
  return frameOnDragging;
 }

 public boolean isAcceptNoAsk() {
  return acceptNoAsk;
 }

 public int getPoolTimeOutHigh() {
  return poolTimeOutHigh;
 }

 public int getPoolTimeOutLow() {
  return poolTimeOutLow;
 }

 public void setFrameOnDragging(boolean frameOnDragging) {
  this.frameOnDragging = frameOnDragging;
 }

 public void setLaunch(boolean launch) {
  this.launch = launch;
 }

 public void setAcceptNoAsk(boolean acceptNoAsk) {
  this.acceptNoAsk = acceptNoAsk;
 }
}
