/*
 * Writes one client's rights, followed by a numeric ClientID, into a given XML element, wherever
 * an XmlWritable is expected, such as a NativeCallResult payload.
 */
package qnext.external.services.qnextmypc.jni;

import org.w3c.dom.Element;

import qnext.external.services.base.xml.dom.util.XmlUtil;
import qnext.external.services.base.xml.dom.util.XmlWritable;
import qnext.external.services.qnextmypc.auth.Client;

public class RightsXmlWritter
implements
 XmlWritable {

 private final Client client;
 
 /**
  * Written as given; it is not read from the Client object.
  */
 private final int clientId;
 
 public final static String RIGHTS_TAG= "Rights";
 
    public RightsXmlWritter(Client client, int clientId) {
            this.client = client;
            this.clientId= clientId;
    }

    public void toXML(Element _root) {
            // client must not be null; its rights elements come first, then ClientID, for example
            // <ClientID>5</ClientID>.
            client.getRights().writeXml(_root);
            XmlUtil.addTextElement(_root, "ClientID", String.valueOf(this.clientId));
    }
}
