/*
 * Represents the result of a native call as XML: an OnCallNativeXmlReturn root holding an
 * ErrorCode element and, when a payload is set, the payload written under payloadTag. toXMLString
 * builds a fresh document on every call, so a later setErrorCode shows up in the next string.
 */
package qnext.external.services.qnextmypc.jni;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.external.services.base.xml.dom.util.XmlUtil;
import qnext.external.services.base.xml.dom.util.XmlWritable;

public class NativeCallResult
implements
 XmlWritable {
    
    private int errorCode;
    private XmlWritable payload=null;    // can be null
    private String payloadTag=null; 

    public void setErrorCode(int errorCode) {
            this.errorCode= errorCode;
    }

    public NativeCallResult(int errorCode, XmlWritable payload,String payloadTag) {
            this.errorCode = errorCode;
            this.payload= payload;
            this.payloadTag= payloadTag;
    }

    public String toXMLString() {
            Element _root = XmlUtil.createRootElement( "OnCallNativeXmlReturn" );

            toXML(_root);
            Document doc= _root.getOwnerDocument();
            return XmlUtil.toXmlString(doc);
    }

    public void toXML(Element _root) {
            XmlUtil.addTextElement(_root, "ErrorCode", "" + this.errorCode);
            if( null != this.payload ) {
             XmlUtil.addWritable(_root,this.payloadTag,this.payload);
            }
    }
}
