package qnext.external.services.qnextmypc.auth;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.core.data.xml.util.XmlSerializable;
import qnext.external.services.base.xml.dom.util.XmlUtil;
import qnext.external.services.common.logging.AppLogger;

/**
 * Helper class used to encapsulate all information for a certain
 * shared application (window/process/executable) and the corresponding
 * sharing type.
 */
public class SharedApplication implements XmlSerializable {

    /**
     * Set in the static block below from the skin string, so it is built with the empty string if
     * setSkinApi has not run before this class loads.
     */
    public static final SharedApplication DEFAULT;

    public static final int typeNone = 0;
    public static final int typeExecutable = 1;
    public static final int typeProcess = 2;
    public static final int typeWindow = 3;

    private static final int minSharingType = typeNone;
    private static final int maxSharingType = typeWindow;

    private static final String appTag = "App";
    private static final String sharedTypeTag = "SharedType";

    private WindowInfo app;
    private int sharingType;

    /**
     * Package-private and leaves app null; readFromXml must run before any accessor is used.
     */
    SharedApplication() {
    }

    static {
        String appName = MyPCResources.getString(MyPCResources.appDesktopShareName);
        // The 1 after the three zeros is the WindowInfo type; the next 1 is sharingType, i.e.
        // typeExecutable.
        DEFAULT = new SharedApplication("", appName, appName, 0, 0, 0, 1,
                                        1, 0, 0, 0);
    }

    public SharedApplication(String title, String appName,
                             String executableFileName, int oid,
                             int rootOwnerId, int windowId, int type,
                             int sharingType, int customProperty,
                             int processId, int subType) {
        app = new WindowInfo(title, appName, executableFileName, oid, rootOwnerId,
                             windowId, type, customProperty, processId, subType);
        this.sharingType = sharingType;
    }

    public SharedApplication(WindowInfo app, int sharingType) {
        // Wraps a new WindowInfo built from the argument, not the caller's instance itself.
        this.app = new WindowInfo(app);
        this.sharingType = sharingType;
    }

    /**
     * Returns the app information.
     * @return The app information.
     */
    public WindowInfo getApp() {
        return app;
    }

    /**
     * Returns the sharing type information.
     * @return The sharing type information.
     */
    public int getSharingType() {
        return sharingType;
    }

    /**
     * Sets the sharing type. Invalid values are logged and ignored.
     * @param shareType new sharing type information.
     */
    public void setSharingType(int shareType) {
        if ((shareType < minSharingType) || (shareType > maxSharingType)) {
            AppLogger.log("Invalid shared type: " + shareType, AppLogger.LogLevel.WARNING,
                        true);
        } else {
            sharingType = shareType;
        }
    }

    /**
     * Checks if the application is shared.
     * @return <code>true</code> if the application is shared.
     */
    public boolean isShared() {
        // Window and executable sharing count as shared on their own; a process share only when
        // the app is of the default type.
        return (sharingType == SharedApplication.typeWindow)
            || (sharingType == SharedApplication.typeExecutable) || isAppAvailable();
    }

    /**
     * Checks if the shared application represented by this entry is available.
     *
     * @return <code>true</code> if the application is available.
     */
    public boolean isAppAvailable() {
        return app.isDefaultType();
    }

    public final String getWindowTitle() {
        return app.getTitle();
    }

    public final String getExecutablePath() {
        return app.getExecPath();
    }

    public final String getAppName() {
        return app.getName();
    }

    /**
     * Reads WindowInfo fields under different names: the root owner is returned as the process id,
     * and the following getters return the window id and the process id.
     */
    public int getProcessId() {
        return app.getRootOwner();
    }

    //return the connection count
    public int getConnectionCount() {
        return app.getWindowId();
    }

    public int getSessionTime() {
        return app.getProcessId();
    }

    public int getRootOwner() {
        return app.getRootOwner();
    }


    /**
     * Reads the shared application from the given XML element.
     * @param parent Parent XML element.
     */
    public void readFromXml(Element parent) throws IllegalArgumentException {
        // Starts from typeNone, so a missing SharedType element ends in the exception below.
        WindowInfo w = null;
        int type = typeNone;

        NodeList children = parent.getChildNodes();
        int numPrivs = children.getLength();
        for (int i = 0; i < numPrivs; i++) {
            Node node = children.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String nodeName = node.getNodeName();

            if (appTag.equals(nodeName)) {
                try {
                    w = new WindowInfo();
                    w.parseXml((Element) node);
                } catch (Throwable th) {
                    AppLogger.logException(th, AppLogger.LogLevel.ERROR);
                }

            } else if (sharedTypeTag.equals(nodeName)) {
                type = XmlUtil.getIntValue(node, typeNone);
            }
        }

        // Out-of-range values are logged and ignored, which leaves the previous sharingType in
        // place.
        setSharingType(type);

        app = w;
        // The object has already been changed when this throws, so callers should discard it.
        if ((sharingType == typeNone)  || (null == app)) {
            throw new IllegalArgumentException( "Invalid shared application");
        }
    }

    /**
     * Writes the shared application details to the specified XML element.
     * @param parent Parent XML element.
     */
    public void writeToXml(Element parent) {
        XmlUtil.appendTextElement(parent, sharedTypeTag, String.valueOf(sharingType));
        XmlUtil.appendElement(parent, appTag, app);
    }

    @Override
    public String toString() {
        return "Sharing type: " + sharingType + " App: " + app;
    }

    /** 
     * Gets the string name by which the user can recognise visually the shared 
     * object. The name depends on the shared object/category.
     * 
     * @return string for the category. 
     */   
    public String getDisplayName(){
        String displayName = null;
        if (sharingType == SharedApplication.typeWindow){
            displayName = getWindowTitle();
        }else if ((sharingType == SharedApplication.typeExecutable) 
                || (sharingType == SharedApplication.typeProcess)){
            displayName = getAppName();
            if (sharingType == SharedApplication.typeProcess){
                // For a process that is not available, the session time is appended to the name,
                // e.g. "app 12".
                if (false == isAppAvailable()){
                    displayName = displayName + " " + getSessionTime();
                }
            }
        }
        // Falls back to the file name from the executable path. File.getName never returns null,
        // so the check below cannot fire, though a null path throws NullPointerException in the
        // File constructor.
        if (null == displayName || displayName.length() <= 0){
            displayName = getExecutablePath();
            File file = new File(displayName);
            displayName = file.getName();
            if (null == displayName){
                throw new IllegalStateException("Cannot find proper display name for: " + this);
            }
        }
        return displayName;
    }   
    
    @Override
    public boolean equals(Object o){
        // Null is never equal; hashCode below is kept consistent with this method.
        if (null == o){
            return false;
        }
        if (this == o){
            return true;
        }
        if (o instanceof SharedApplication){
            SharedApplication sa = (SharedApplication) o;
            boolean sameType = sharingType == sa.sharingType;
            boolean sameApp = app.equals(sa.app);
            return (sameType && sameApp);
        }else{
            return false;
        }
    }

    @Override
    public int hashCode(){
        return sharingType;
    }
}
