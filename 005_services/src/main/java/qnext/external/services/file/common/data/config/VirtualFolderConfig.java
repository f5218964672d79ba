/*
 * Keeps an ordered list of virtual folders, each tying a virtual name to a system path and a set
 * of list, download, upload and overwrite permissions, and reads and writes that list as XML.
 * Folders enter only through add, which caps the count at MAX_FOLDERS and rejects a virtual path
 * already present; add, clear and loadDocument reset pathMap, so the next call to getPathConverter
 * rebuilds both maps from the current list. While rebuilding, initMaps gives every folder a
 * physical path and a parent system path, which listVirtualFolders later reads when it fills a
 * list resource with one entry per folder whose system path exists on disk.
 */
package qnext.external.services.file.common.data.config;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.timing.TimingStats;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.data.path.PathConverter;
import qnext.external.services.file.common.data.path.PhysicalPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.data.permission.PermissionMap;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.ResourceFlags;
import qnext.external.services.file.common.debug.FileDebug;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;

public class VirtualFolderConfig implements XmlSerializable {

    /**
     * Upper bound checked by add; the value comes from the "FSSItemShareMax" property lookup, with
     * 256 passed as the fallback.
     */
    public static final int MAX_FOLDERS = DebugLog.getIntProperty("FSSItemShareMax", 256);

    private static final boolean TRACE_PATHS = (null != FileDebug.PATHS);
    // ID for XML Structure
    private static String TAG_ROOT = "virtual";
    private static String TAG_FOLDER = "folder";
    private static String ATTR_NAME = "name";
    private static String ATTR_PATH = "path";
    // Permissions
    private static String ATTR_LIST = "list";
    private static String ATTR_DOWNLOAD = "download";
    private static String ATTR_UPLOAD = "upload";
    private static String ATTR_OVERWRITE = "overwrite";

    // Data section.
    private Vector folders;
    /**
     * Null means the maps are out of date; getPathConverter rebuilds them before returning.
     */
    private PathMap pathMap;
    /**
     * Created by init along with pathMap and never set back to null, so once built it signals to
     * getPermissionMap that a rebuild is possible.
     */
    private PermissionMap permissionMap;

    public VirtualFolderConfig() {
        pathMap = null;
        permissionMap = null;
        folders = new Vector();
    }

    public Enumeration elements() {
        return folders.elements();
    }

    /**
     * The maps are built on first use and rebuilt on the next use after the folders change, since
     * any change resets pathMap.
     */
    public PathConverter getPathConverter() {
        if (null == pathMap) {
            init();
        }
        return pathMap;
    }

    public PermissionMap getPermissionMap() {
        // Rebuilds only when the maps have been built once before; until getPathConverter has run,
        // permissionMap is still null and null is returned.
        if (null == pathMap && null != permissionMap) {
            init();
        }
        return permissionMap;
    }

    private void init() {
        // Existing map objects are cleared and refilled instead of replaced, so callers that kept
        // a reference from an earlier call see the rebuilt contents.
        if (null == pathMap) {
            pathMap = new PathMap();
        } else {
            pathMap.clear();
        }
        if (null == permissionMap) {
            permissionMap = new PermissionMap(false);
        } else {
            permissionMap.clear();
        }
        initMaps(pathMap, permissionMap);
    }

    private void initMaps(PathMap pathMap, PermissionMap map) {
        // Find for each virtual folders parent for whose it could be mapped
        for (int index = 0; index < folders.size(); index++) {
            // For folder index, every other folder whose system path satisfies base.isInPath(path)
            // is a candidate parent, and the one with the shortest full system name wins; e.g.
            // with base /a/b/c and candidates /a (length 2) and /a/b (length 4), /a is chosen.
            KFSFolderVirtual virtual = (KFSFolderVirtual) folders.get(index);
            SystemPath base = virtual.getPathSystem();
            // Find the path which is the closest parent to targeted path
            int minSize = Integer.MAX_VALUE;
            int minIndex = -1;
            for (int inner = 0; inner < folders.size(); inner++) {
                // Don't check for path itself!
                if (index != inner) {
                    KFSFolderVirtual innerVirtual = (KFSFolderVirtual) folders.get(inner);
                    SystemPath path = innerVirtual.getPathSystem();
                    if (true == base.isInPath(path)) {
                        if (true == TRACE_PATHS) {
                            DebugLog.print(FileDebug.PATHS,
                                    "Found a path '" + base + "' in path: '" + path + "'");
                        }
                        int length = path.getFullName().length();
                        if (minSize > length) {
                            minSize = length;
                            minIndex = inner;
                        }
                    }
                }
            }
            // Prepare full path
            VirtualPath virtualFull = virtual.getPathVirtual();
            SystemPath parentSystem;
            PhysicalPath fullPhysical = null;
            // With a parent, the physical path is the parent's physical path plus the remainder of
            // base below the parent's system path; e.g. parent physical "Share" at /a and base
            // /a/b/c give "Share" joined with b/c.
            if (-1 != minIndex) {
                KFSFolderVirtual parent = (KFSFolderVirtual) folders.get(minIndex);
                parentSystem = ((KFSFolderVirtual) folders.get(minIndex)).getPathSystem();
                // A parent later in the list has not been assigned in this pass yet, so its
                // physical path from the previous build is used, or, if it has none, its virtual
                // item name.
                PhysicalPath pathParent = parent.getPathPhysical();
                KPath remaining = base.getReminder(parentSystem);
                if (null == pathParent) {
                    pathParent = new PhysicalPath(parent.getPathVirtual().getItemName());
                }
                // An empty remainder or a missing path is only logged; the physical path is still
                // built and stored below.
                if (null == pathParent || null == base || null == parentSystem ||
                        remaining.getFullName().length() <= 0) {
                    DebugLog.log("Some path is illegal", DebugLog.Level.ERROR, true);
                }
                fullPhysical = new PhysicalPath(pathParent, remaining);
            } else {
                // A folder that lies in no other folder is exposed under its own virtual item
                // name, and its null parent system path later marks it as top level in
                // listVirtualFolders.
                parentSystem = null;
                fullPhysical = new PhysicalPath(virtualFull.getItemName());
            }
            virtual.setPathPhysical(fullPhysical);
            virtual.setPathParentSystem(parentSystem);
            if (FileDebug.VIRTUAL_INIT) {
                DebugLog.print(FileDebug.PATHS,
                        "Init VF: " + virtual);
            }
            // Maps the folder's virtual path to its system path for the converter returned by
            // getPathConverter.
            pathMap.put(virtualFull, base);
            // -- Set Permission for physical path of this virtual folder
            map.put(virtualFull, virtual.getPermission(), virtual.getPathPhysical());
            if (true == TRACE_PATHS) {
                DebugLog.print(FileDebug.PATHS,
                        "For " + base + " set physical path " + fullPhysical);
            }
            // --
        }
    }

    // List the virtual folders for all possible virtual paths, based on
    // the input virtual path.
    public void listVirtualFolders(KFSListResource resource) {
        VirtualPath pathVirtualInput = resource.getPathVirtual();
        for (int vf = 0; vf < folders.size(); vf++) {
            KFSFolderVirtual virtual = (KFSFolderVirtual) folders.get(vf);
            File file = virtual.getPathSystem().toFile();
            // Folders whose system path no longer exists are skipped without a warning.
            if (file.exists()) {
                VirtualPath pathVirtual = virtual.getPathVirtual();
                // A folder outside the requested virtual path is logged as a warning and left out
                // of the list.
                if (false == pathVirtual.isInParent(pathVirtualInput)) {
                    DebugLog.log("Input virtual path '" + pathVirtual + "' should lies in base path '" + pathVirtualInput + "'", DebugLog.Level.WARNING, false);
                } else {
                    KFSPermission permission = virtual.getPermission();
                    PhysicalPath pathPhysical = virtual.getPathPhysical();
                    // The second flag is set only when initMaps found a parent folder, and the
                    // last one is taken from whether the system path is a plain file.
                    KBitmaskInt data = ResourceFlags.create(false,
                            (null != virtual.getPathParentSystem()), false,
                            false,
                            file.isFile());
                    SystemPath pathSystem = virtual.getPathSystem();
                    // Reads the physical path set by initMaps, so getPathConverter must have built
                    // the maps first or this entry carries whatever physical path the folder held
                    // before.
                    resource.put(ResourceFactory.createVirtual(pathVirtual.getItemName(),
                            permission,
                            pathPhysical,
                            pathSystem.getItemName(),
                            data,
                            file));
                }
            }
        }
    }

    public void clear() {
        // Keeps permissionMap in place, so getPermissionMap rebuilds it as empty on its next call.
        folders.removeAllElements();
        pathMap = null;
    }

    public boolean addFolder(String nameVirtual,
                     String pathSystem, boolean list,
                     boolean download, boolean upload, boolean overwrite) {
        // Create new VF with given parameters
        // (validate them)
        boolean result = KFSFolderVirtual.canBeValid(nameVirtual, pathSystem,
                list, download, upload, overwrite);
        // Validation by canBeValid happens before any path or permission object is built, so
        // invalid input creates nothing and returns false.
        if (true == result) {
            VirtualPath virtual = new VirtualPath(nameVirtual);
            SystemPath system = new SystemPath(pathSystem);
            KFSPermission permission = new KFSPermission(list, download,
                    upload, overwrite);
            KFSFolderVirtual folder = new KFSFolderVirtual(virtual, system,
                    permission);
            result = add(folder);
        }
        return result;
    }

    /**
     * Add Virtual Folder into list.
     */
    public boolean add(KFSFolderVirtual folder) {
        // At the limit nothing is added and an error is logged, so a caller sees false the same as
        // for a duplicate.
        if (size() >= MAX_FOLDERS) {
            DebugLog.log("Too many virtual folders!", DebugLog.Level.ERROR, true);
            return false;
        }
        // Check if any other VF have the same path name
        boolean added = true;
        VirtualPath pathVirtual = folder.getPathVirtual();
        // Duplicate check compares virtual paths with isSamePath, so two folders may share a
        // system path but not a virtual path.
        KFSFolderVirtual found = find(pathVirtual);
        if (null != found) {
            added = false;
            if (FileDebug.DUPLICATES) {
                DebugLog.log("Try to add virtual folder which already exist: " + pathVirtual, DebugLog.Level.ERROR, true);
            }
        } else {
            folders.add(folder);
            // A successful add invalidates the derived maps; they are rebuilt lazily on the next
            // getPathConverter call.
            pathMap = null;
            if (null != FileDebug.CONFIG) {
                DebugLog.print(FileDebug.CONFIG, "Add Virtual folder: " + folder);
            }
        }
        return added;
    }

    @Override
    public String toString() {
        return DebugLog.collectionToString("Virtual folders: ", folders, 0);
    }

    public int size() {
        return folders.size();
    }

    /**
     * Return VF for a path name or <code>null</code> if nothing
     * exist.
     */
    public KFSFolderVirtual find(VirtualPath nameVirtualPathFull) {
        KFSFolderVirtual found = null;
        // The scan does not stop at a match, so if several folders matched the last one in list
        // order would be returned.
        for (int index = 0; index < folders.size(); index++) {
            KFSFolderVirtual virtual = (KFSFolderVirtual) folders.elementAt(index);
            if (virtual.getPathVirtual().isSamePath(nameVirtualPathFull)) {
                found = virtual;
            }
        }
        return found;
    }

    /****************************************
     * Return path which is the following:
     * /name(index), where index is unique for name.
     */
    public VirtualPath getUniquePath(VirtualPath nameVirtualBase) {
        // An unused base path is returned unchanged; otherwise suffixes (1), (2), ... are tried
        // under the same parent until one is free, e.g. with /docs and /docs(1) taken the result
        // is /docs(2).
        KFSFolderVirtual VFBase = find(nameVirtualBase);
        if (null == VFBase) {
            return nameVirtualBase;
        }
        VirtualPath basePath = VFBase.getPathVirtual();
        int index = 1;
        String parent = basePath.getParentName();
        String name = basePath.getItemName();
        while (true) {
            // Find a name which is still not used!
            String findName = name + "(" + index + ")";
            VirtualPath path = new VirtualPath(parent, findName);
            VFBase = find(path);
            if (null == VFBase) {
                return path;
            }
            index++;
        }
    }

    //--------------------------------------------
    // XML
    public int loadFile(File file) {
        // A file that cannot be parsed counts as zero folders loaded and leaves the current
        // folders untouched.
        Document doc = XmlUtil.parseFile(file);
        if (null == doc) {
            return 0;
        }
        return loadDocument(doc);
    }

    public int loadString(String sConfig) {
        // Null or empty input returns 0 without touching the current folders.
        if (null != sConfig && sConfig.length() > 0) {
            TimingStats logTime = null;
            if (FileDebug.TIMING) {
                logTime = new TimingStats(true);
            }
            Document doc = XmlUtil.parseString(sConfig);
            if (FileDebug.TIMING) {
                logTime.stopAndRestart(FileDebug.TIMING_LOG, "\tRead XML");
            }
            if (null == doc) {
                return 0;
            }
            // The timing object exists only when FileDebug.TIMING is set, which is why every use
            // of it is guarded by the same flag.
            int result = loadDocument(doc);
            if (FileDebug.TIMING) {
                logTime.stop(FileDebug.TIMING_LOG, "\tExtract XML");
            }
            return result;
        }
        if (true == TRACE_PATHS) {
            DebugLog.print(FileDebug.PATHS, "String for parse is empty!");
        }
        return 0;
    }

    public String toXml() {
        Element root = XmlUtil.createRoot(TAG_ROOT);
        buildXml(root);
        return XmlUtil.serialize(root.getOwnerDocument());
    }

    /**
     * Writes one folder element per entry in list order, storing only the last segment of the
     * virtual path, the full system path, and the four permissions as "true" or "false" strings,
     * the form loadDocument reads back.
     */
    public void buildXml(Element root) {
        Document doc = root.getOwnerDocument();
        for (int index = 0; index < folders.size(); index++) {
            KFSFolderVirtual virtual = (KFSFolderVirtual) folders.elementAt(index);
            Element element = doc.createElement(TAG_FOLDER);
            element.setAttribute(ATTR_NAME, virtual.getPathVirtual().getItemName());
            element.setAttribute(ATTR_PATH, virtual.getPathSystem().getFullName());

            KFSPermission permission = virtual.getPermission();
            element.setAttribute(ATTR_LIST, Boolean.toString(permission.canList()));
            element.setAttribute(ATTR_DOWNLOAD, Boolean.toString(permission.canDownload()));
            element.setAttribute(ATTR_UPLOAD, Boolean.toString(permission.canUpload()));
            element.setAttribute(ATTR_OVERWRITE, Boolean.toString(permission.canOverwrite()));

            root.appendChild(element);
        }
    }

    private int loadDocument(Document doc) {
        int added = 0;
        try {
            if (null != FileDebug.CONFIG) {
                DebugLog.print(FileDebug.CONFIG, "Load Virtual Config; root="
                        + doc.getDocumentElement().getNodeName());
            }
            // Folder elements are found anywhere in the document by tag name, not only directly
            // under the root.
            NodeList nodeList = doc.getElementsByTagName(TAG_FOLDER);
            int length = nodeList.getLength();
            // The current list is replaced before any element is read, so a load that fails
            // halfway leaves only the folders added so far.
            folders = new Vector(length);
            pathMap = null;
            for (int i = 0; i < length; i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    NamedNodeMap attrs = node.getAttributes();
                    String nameVirtual = XmlUtil.getString(attrs, ATTR_NAME, null);
                    String pathSystem = XmlUtil.getString(attrs, ATTR_PATH, null);
                    // Elements missing a name or path attribute are skipped; missing permission
                    // attributes default to list allowed and download, upload and overwrite
                    // denied.
                    if (null != nameVirtual && null != pathSystem) {
                        boolean ls = XmlUtil.getBoolean(attrs, ATTR_LIST, true);
                        boolean down = XmlUtil.getBoolean(attrs, ATTR_DOWNLOAD, false);
                        boolean up = XmlUtil.getBoolean(attrs, ATTR_UPLOAD, false);
                        boolean overwrite = XmlUtil.getBoolean(attrs, ATTR_OVERWRITE, false);
                        boolean result = addFolder(nameVirtual, pathSystem, ls, down, up,
                                overwrite);
                        // The returned count covers only folders that passed validation, the size
                        // limit and the duplicate check.
                        if (result) {
                            added++;
                        }
                    }
                }
            }
        } catch (Throwable thr) {
            // Any failure while reading is logged and ends the load, and the count of folders
            // added up to that point is still returned.
            DebugLog.logException(thr, DebugLog.Level.ERROR);
        }
        return added;
    }
}
