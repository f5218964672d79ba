package qnext.external.services.qnextmypc.auth;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.core.data.xml.util.XmlReadable;
import qnext.external.services.base.xml.dom.util.XmlUtil;
import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.qnextmypc.MyPCTrace;

/**
 * List of shared applications.
 */
public class SharedApplicationList implements XmlReadable{

  private static final String appTag = "App";

  /**
   * List of the shared applications.
   */
  private Vector apps = new Vector();

  /**
   * Adds a new application to the list.
   * @param app Application window info.
   */
  public void addApp(WindowInfo app) {
    apps.add(app);
  }
  
  /**
   * Removes the application with the given position. 
   * @param pos The position of the application to be removed. 
   */
  public void removeApp(int pos){
      apps.remove(pos);
  }

  /**
   * Returns iterator for the list of shared applications.
   * @return The iterator with <code>WindowInfo</code> elements.
   */
  public Iterator iterator() {
    return apps.iterator();
  }

  public void readFromXml(Element parent){
    // Clears the list first, so a parse that fails partway leaves only the entries read before the
    // failure.
    apps.clear();
    NodeList children = parent.getChildNodes();
    int numApps = children.getLength();
    for (int i = 0; i < numApps; i++) {
      try {
        Node node = children.item(i);
        if(node.getNodeType() == Node.ELEMENT_NODE &&
            appTag.equalsIgnoreCase(node.getNodeName())) {
          WindowInfo w = new WindowInfo();
          w.parseXml((Element)node);
          // Keeps only entries whose custom property is 1 and whose executable path is present;
          // others are traced and dropped.
          if ((WindowInfo.CUSTOM_ON == w.getCustomProperty())
                  && (null != w.getExecPath())){
            apps.add(w);
          }else{
              MyPCTrace.trace("Do not add application: " + w);
          }
        }
      } catch (Throwable th) {
        AppLogger.logException(th, AppLogger.LogLevel.ERROR);
      }
    }
  }

  /**
   * Parse errors are logged, not thrown; a null document leaves the list as it was.
   */
  public void readFromString(String strXml) {
      try{
          Document xmlFilters = XmlUtil.parseDocument(strXml);
          if(null != xmlFilters){
              readFromXml(xmlFilters.getDocumentElement());
          }
      }catch(Exception ex) {
        AppLogger.logException(ex, AppLogger.LogLevel.ERROR);
      }     
  }
}
