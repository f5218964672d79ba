/*
 * Reads the window id from the first SharedItemDelete element of an XML message.
 */
package qnext.external.services.qnextmypc.jni;

public class WindowIdHolder extends StateClientBase {

 private static final String SHARED_ITEM_DELETE_TAG = "SharedItemDelete";
 
 public static final String WINDOW_ID_TAG= "WindowID";

 public WindowIdHolder(String xmldata) {
  super(xmldata, SHARED_ITEM_DELETE_TAG);
 }

 public int getWindowId() throws NumberFormatException{
  // window id is written in hex
  String wndIdStr = this.getAttribute(WINDOW_ID_TAG, new Integer(0).toString());
  // Parsed as hexadecimal, so "1A" gives 26; non-hex text throws NumberFormatException.
  return Integer.parseInt(wndIdStr,
    16);
 }
}
