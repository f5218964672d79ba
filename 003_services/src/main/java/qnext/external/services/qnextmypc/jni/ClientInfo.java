/*
 * Reads a client's UID, IP and custom data from the child elements of the first Client element in
 * an XML string.
 */
package qnext.external.services.qnextmypc.jni;

public class ClientInfo extends StateClientBase {

 private static final String CLIENT_TAG = "Client";
 
 public static final String UID_TAG= "UID";
 
 public static final String IP_TAG= "IP";     
 public static final String CUSTOM_DATA_TAG= "CustomData"; 

    public ClientInfo(String xmldata) {
            super(xmldata, CLIENT_TAG);
    }

    public int getUid() {
     // The fallback text is "0", so the default result is 0; non-numeric text makes parseInt throw
     // NumberFormatException.
     return Integer.parseInt(
     this.getAttribute(UID_TAG, new Integer(0).toString()));
    }

    public String getIp() {
            return getAttribute(IP_TAG, "<unkcown>");
    }

    public String getCustomData() {
     return this.getAttribute(CUSTOM_DATA_TAG, "<unkcown>");
    }
}
