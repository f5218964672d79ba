/*
 * Holds one of two access levels, view-only or full, as an immutable value that can be built in
 * code or read from an XML child element and written back as its number. The value can be set only
 * once: it starts at the not-set level and setValue refuses any later change. Two instances are
 * equal exactly when their numbers match, and that number is also the hash code.
 */
package qnext.external.services.qnextmypc.auth;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.core.data.xml.util.XmlSerializable;
import qnext.external.services.base.xml.dom.util.XmlUtil;
import qnext.external.services.common.logging.AppLogger;

/**
 * The <code>ControlRights</code> class represents the access level
 * to the remote desktop.
 */
public class ControlRights implements XmlSerializable{
  private static final String controlRightsTag = "ControlRights";

  /**
   * Indexed by value. The names are fetched once, when this class loads, so they stay empty
   * strings if no skin had been set in MyPCResources by then.
   */
  private static final String[] displayNames =
      {"Not Set!", MyPCResources.getString(MyPCResources.controlRightViewOnly),
      MyPCResources.getString(
      MyPCResources.controlRightFull)};

  private static final int notSetValue = 0;
  private static final int viewOnlyValue = 1;
  private static final int fullValue = 2;

  public static final ControlRights viewOnly = new ControlRights(viewOnlyValue);
  public static final  ControlRights full = new ControlRights(fullValue);

  private int value = notSetValue;

  private ControlRights(int value){
    setValue(value);
  }

  /**
   * If no matching child element is found, value stays 0 and toString gives "Not Set!".
   */
  ControlRights(Element controlRights){
    readFromXml(controlRights);
  }

  @Override
  public String toString(){
    return displayNames[value];
  }

  @Override
  public int hashCode(){
    return value;
  }

  @Override
  public boolean equals(Object o){
    if (o == this){
      return true;
    }else if (o instanceof ControlRights){
      return ((ControlRights)o).value == this.value;
    }else
      return false;
  }

  public void readFromXml(Element parent){
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++){
      try{
        Node node = children.item(i);

        // A second matching element, or a number other than 1 or 2, makes setValue throw; the
        // catch below logs it and keeps the value already set.
        if (node.getNodeType() == Node.ELEMENT_NODE &&
            controlRightsTag.equalsIgnoreCase(node.getNodeName())){
          setValue (XmlUtil.getIntValue(node,
                                                       viewOnlyValue));
        }
      }catch (Throwable th){
        AppLogger.logException(th, AppLogger.LogLevel.WARNING);
      }
    }

  }

  public void writeToXml(Element parent){
    XmlUtil.appendTextElement(parent, controlRightsTag, String.valueOf(value));
  }

  private void setValue(int value){
    if (notSetValue == this.value){
      if ( (value == fullValue) || (value == viewOnlyValue)){
        this.value = value;
      }else{
        throw new IllegalArgumentException("Invalid control type: " + value);
      }
    }else{
      throw new IllegalStateException("Cannot change immutable object!");
    }
  }
}
