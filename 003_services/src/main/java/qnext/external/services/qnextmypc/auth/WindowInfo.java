/*
 * Describes one window: its title, executable path, process and window ids, root owner, type,
 * display name, the pctLo/pctHi and uwid values, and an on/off custom flag. writeXml emits each
 * field as a child element, and parseXml reads them back through parseNode. parseNode matches tags
 * case-insensitively, falls back to zero or off for anything missing, and fills the object through
 * its setters. Equality and hashing rest on the identifying fields, with windowId as the hash.
 */
package qnext.external.services.qnextmypc.auth;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.base.xml.dom.util.XmlUtil;

public class WindowInfo implements qnext.external.services.core.data.util.xml.XmlSerializable 
{
    private String title;
    private String execPath;    //실행 파일 이름
    private int    processId;   //실행 중인 프로그램의 process id
    private int    windowId;    //각 윈도우의 핸들ID
    private int    rootOwner;   //최 상위 오너 ID
    private int    type;        //윈도우 타입
    private int    pctLo;
    private int    pctHi;
    private int    uwid;
    /**
     * Starts off (2); setCustomProperty rejects any value other than PROPERTY_ON or PROPERTY_OFF.
     */
    private int    customProperty = CUSTOM_OFF;
    private String name;

    private static final String TITLE_KEY = "Title";
    private static final String EXEC_PATH_KEY = "ExecPath";
    private static final String PROCESS_ID_KEY = "ProcessID";
    private static final String WINDOW_ID_KEY = "WindowID";
    private static final String ROOT_OWNER_KEY = "RootOwner";
    private static final String NAME_KEY = "Name";
    private static final String TYPE_KEY = "Type"; 
    private static final String PCT_LO_KEY = "PCTLo"; //윈도우 pct_lo 값 
    private static final String PCT_HI_KEY = "PCTHi"; //윈도우 pct_hi 값 
    private static final String UWID_KEY = "UWID";
    private static final String CUSTOM_PROPERTY_KEY = "CustomProperty";
    private static final int ZERO_VALUE = 0;

    /**
     * Flag encoding shared by type and customProperty: 1 means on and 2 means off; isDefaultType
     * tests type against PROPERTY_ON.
     */
    public static final int PROPERTY_ON = 1;
    public static final int PROPERTY_OFF = 2;
    public static final int CUSTOM_ON = PROPERTY_ON;
    public static final int CUSTOM_OFF = PROPERTY_OFF;

    public int getPctLo() {
    	return pctLo;
    }
    
    public void setPctLo(int pctLo) {
    	this.pctLo = pctLo;
    }
    
    public int getPctHi() {
    	return pctHi;
    }
    
    public void setPctHi(int pctHi) {
    	this.pctHi = pctHi;
    }
 	
    public int getUwid() {
    	return this.uwid;
    }
    
    public void setUwid(int uwid) {
    	this.uwid = uwid;
    }
    
    public int getCustomProperty() {
    	return this.customProperty;
    }
    
    /**
     * Package-private empty instance filled later by parseXml; strings start null and ints start
     * at zero, except customProperty, which starts off.
     */
    WindowInfo()
    {}

    /**
     * customProperty is not a parameter here and keeps its initial off value.
     */
    public WindowInfo(String ePath, String title, String name, int pid,
                      int hWnd, int rootOwner, int type, int pctLo, int pctHi, int uwid)
    {
        this.execPath = ePath;
        this.title = title;
        this.name = name;
        this.processId = pid;
        this.windowId = hWnd;
        this.type = type;
        this.pctLo = pctLo;
        this.pctHi = pctHi;
        this.uwid = uwid;
        this.rootOwner = rootOwner;
    }

    /**
     * Copies every field, including customProperty, which the field-wise constructor cannot set.
     */
    public WindowInfo(WindowInfo ref)
    {
        execPath = ref.execPath;
        title = ref.title;
        name = ref.name;
        processId = ref.processId;
        windowId = ref.windowId;
        type = ref.type;
        pctLo = ref.pctLo;
        pctHi = ref.pctHi;
        uwid = ref.uwid;
        rootOwner = ref.rootOwner;
        customProperty = ref.customProperty;
    }

    public final String getExecPath()
    {
        return execPath;
    }

    public void setExecPath(String execName)
    {
        this.execPath = execName;
    }

    public final String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setName(String nick)
    {
        this.name = nick;
    }

    public String getName()
    {
        return name;
    }

    public int getProcessId()
    {
        return processId;
    }

    public void setProcessId(int pid)
    {
        this.processId = pid;
    }
    public int getRootOwner(){
    	return rootOwner;
    }
    
    public void setRootOwner(int rootOwner)
    {
        this.rootOwner = rootOwner;
    }

    public int getWindowId()
    {
        return windowId;
    }

    public void setWindowId(int hWnd)
    {
        this.windowId = hWnd;
    }
    
    /**
     * True only when type is 1; the parser defaults a missing Type element to 2, so such windows
     * are not default.
     */
    public boolean isDefaultType() 
    {
    	return (type == PROPERTY_ON);
    }
    
    public void setType(int type)
    {
        this.type = type;
    }

    public void parseXml(Element elem)
    {
        parseNode(elem, this);
    }

    public void writeXml(Element elem)
    {
        // Writes eleven child elements, one per field, with numbers in decimal; the order differs
        // from parsing, but parseNode matches by name, so any order reads back.
        XmlUtil.appendElement(elem, TITLE_KEY, title);
        XmlUtil.appendElement(elem, EXEC_PATH_KEY, execPath);
        XmlUtil.appendElement(elem, PROCESS_ID_KEY, String.valueOf(processId));
        XmlUtil.appendElement(elem, WINDOW_ID_KEY, String.valueOf(windowId));
        XmlUtil.appendElement(elem, ROOT_OWNER_KEY, String.valueOf(rootOwner));        
        XmlUtil.appendElement(elem, NAME_KEY, name);
        XmlUtil.appendElement(elem, PCT_HI_KEY, String.valueOf(pctHi));
        XmlUtil.appendElement(elem, PCT_LO_KEY, String.valueOf(pctLo));
        XmlUtil.appendElement(elem, UWID_KEY, String.valueOf(uwid));
        XmlUtil.appendElement(elem, CUSTOM_PROPERTY_KEY, String.valueOf(customProperty));
        XmlUtil.appendElement(elem, TYPE_KEY, String.valueOf(type));
    }

    private static final void parseNode(Node node, WindowInfo desc)
        throws IllegalArgumentException
        {
        // Locals start at the values used when an element is missing: null text, zero ids, and off
        // for type and customProperty.
        String title = null;
        String execName = null;
        int pid = ZERO_VALUE;
        int hWnd = ZERO_VALUE;
        int rootOwner = ZERO_VALUE;
        int pctLo = ZERO_VALUE;
        int pctHi = ZERO_VALUE;
        int uwid = ZERO_VALUE;
        int customProperty = CUSTOM_OFF;
        String nick = null;
        int type = PROPERTY_OFF;

        NodeList nodes = node.getChildNodes();
        int max = nodes.getLength();
        for(int i=0; i < max; i++) {
            // Each child is handled in its own try, so a bad value is logged and the remaining
            // children still parse; unknown tags are ignored, and a repeated tag keeps its last
            // value.
            try {
                // Get child node
                Node iNode = nodes.item(i);
                if (iNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                String nodeName = iNode.getNodeName();
                if (TITLE_KEY.equalsIgnoreCase(nodeName)) {
                    title = XmlUtil.getText(iNode, null);
                }
                else if (EXEC_PATH_KEY.equalsIgnoreCase(nodeName)) {
                    execName = XmlUtil.getText(iNode, null);
                }
                else if (PROCESS_ID_KEY.equalsIgnoreCase(nodeName)) {
                    pid = XmlUtil.getInt(iNode, ZERO_VALUE);
                }
                else if (PCT_HI_KEY.equalsIgnoreCase(nodeName)) {
                    pctHi = XmlUtil.getInt(iNode, ZERO_VALUE);
                }
                else if (PCT_LO_KEY.equalsIgnoreCase(nodeName)) {
                    pctLo = XmlUtil.getInt(iNode, ZERO_VALUE);
                }
                else if (UWID_KEY.equalsIgnoreCase(nodeName)) {
                    uwid = XmlUtil.getInt(iNode, ZERO_VALUE);
                }
                else if (WINDOW_ID_KEY.equalsIgnoreCase(nodeName)) {
                    hWnd = XmlUtil.getInt(iNode, ZERO_VALUE);
                }
                else if (ROOT_OWNER_KEY.equalsIgnoreCase(nodeName)) {
                    rootOwner = XmlUtil.getInt(iNode, ZERO_VALUE);
                }
                else if (NAME_KEY.equalsIgnoreCase(nodeName)) {
                    nick = XmlUtil.getText(iNode, null);
                }
                else if (CUSTOM_PROPERTY_KEY.equalsIgnoreCase(nodeName)) {
                    customProperty = XmlUtil.getInt(iNode, CUSTOM_OFF);
                }
                else if (TYPE_KEY.equalsIgnoreCase(nodeName)) {
                    type = XmlUtil.getInt(iNode, PROPERTY_OFF);
                }
            }
            catch (Throwable ex) {
                AppLogger.log(ex, AppLogger.LogLevel.ERROR);
            }
        }
        desc.setExecPath(execName);
        desc.setTitle(title);
        desc.setProcessId(pid);
        desc.setWindowId(hWnd);
        desc.setRootOwner(rootOwner);
        // A missing Name falls back to the title, so nick can only be null when title is also
        // null.
        if (null == nick)
            nick = title;
        desc.setName(nick);
        desc.setType(type);
        desc.setUwid(uwid);
        desc.setPctHi(pctHi);
        desc.setPctLo(pctLo);
        // Value range check
        if (PROPERTY_OFF != customProperty) {
        	if (PROPERTY_ON != customProperty)
        		customProperty = PROPERTY_OFF;
        }
        desc.setCustomProperty(customProperty);
        // Rejects an element that yields no text fields and a zero pid and window id; the setters
        // above have already run, so desc holds these empty values when the exception propagates.
        if ((null == title) && (null == nick) && (null == execName) && 
            (ZERO_VALUE == pid) && (ZERO_VALUE == hWnd))
            throw new IllegalArgumentException("Invalid input node(s)");
    }

    private void setCustomProperty(int customProperty) {
    	// Only 1 and 2 are accepted; any other value throws IllegalArgumentException.
    	if ((PROPERTY_OFF != customProperty) && (PROPERTY_ON != customProperty))
    		throw new IllegalArgumentException("Illegal custom value!");
    		
		this.customProperty = customProperty;
	}

	public String toString()
    {
        return "Title: " + title + " ExecName: " + execPath + " ProcID: "
        + processId + " HWND: " + windowId + " Name: " + name + " Type: " + type;
    }

    public boolean equals(Object o)
    {
        if (null == o)
            return false;
        if (this == o)
            return true;
        if (o instanceof WindowInfo) {
            WindowInfo desc = (WindowInfo) o;
            // Compares title, execPath, the process and window ids, type, the pct values and uwid.
            // name, rootOwner and customProperty are left out, so windows that differ only in
            // these are equal.
            return (java.util.Objects.equals(title, desc.title)
                    && java.util.Objects.equals(execPath, desc.execPath)
                    && (processId == desc.processId)
                    && (windowId == desc.windowId)
                    && (type == desc.type)
                    && (pctLo == desc.pctLo)
                    && (pctHi == desc.pctHi)
                    && (uwid == desc.uwid));
        }
        else
            return false;
    }

    public int hashCode()
    {
        // windowId is one of the compared fields, so equal objects share a hash.
        return windowId;
    }

}
