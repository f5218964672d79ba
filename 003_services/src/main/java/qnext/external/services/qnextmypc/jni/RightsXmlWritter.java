package qnext.external.services.qnextmypc.jni;

import org.w3c.dom.Element;

import qnext.external.services.base.xml.dom.util.XmlUtil;
import qnext.external.services.base.xml.dom.util.XmlWritable;
import qnext.external.services.qnextmypc.auth.Client;

/**
 * Writes a client's rights and id into the given parent element.
 */
public class RightsXmlWritter
implements
 XmlWritable {

 private final Client rights;
 
 private final int clientId;
 
 public final static String RIGHTS_TAG= "Rights";
 
    public RightsXmlWritter(Client rights, int clientId) {
            this.rights = rights;
            this.clientId= clientId;
    }

    public void toXML(Element _root) {
            // rights must not be null; the rights elements come first, then ClientID, for example
            // <ClientID>5</ClientID>.
            rights.getRights().writeXml(_root);
            XmlUtil.addTextElement(_root, "ClientID", String.valueOf(this.clientId));
    }
}
