package qnext.external.services.file.common.data.config;

import java.io.File;
import java.util.Vector;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.data.path.PathConverter;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.ResourceProvider;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.lib.io.file.FileOperations;

/**
 * Serves file resources for virtual paths by mapping them to system paths through the given
 * converter.
 */
public class ResourceLister implements ResourceProvider {

    private PathConverter pathConverter = null;

    public ResourceLister(PathConverter pathConverterFSS) {
        pathConverter = pathConverterFSS;
    }

    /**************************************************************************
     * Creates a resource with info about the file, or null if it cannot be made.
     ***************************************************************************/
    private static final KFSResource toResource(File file) {
        KFSResource item = null;
        try {
            if (SystemPath.isFileOfType(file, 1)) {
                item = ResourceFactory.create(file);
            }
        } catch (Throwable thr) {
            DebugLog.logException(thr, DebugLog.Level.ERROR);
        }
        return item;
    }

    /***************************************************************************
     * Try to add into the list all possible items (subfiles) based on the
     * virtual path of the given list resource.
     * @param resource list to be filled, its virtual path is the root base
     ***************************************************************************/
    public final boolean list(KFSListResource resource) {
        VirtualPath pathVirtual = resource.getPathVirtual();
        SystemPath system = pathConverter.toSystemPath(pathVirtual);
        boolean result = false;
        if (null != system && system.isValid()) {
            result = system.isType(1);
            if (true == result) {
                result = listFolder(system.toFile(), resource);
            }
        }
        return result;
    }

    /**************************************************************************
     * @param pathVirtual path to the file we have to extract info
     * @param items the list where the extracted item is stored
     ***************************************************************************/
    public final int getInfo(VirtualPath pathVirtual, Vector items) {
        SystemPath pathSystem = pathConverter.toSystemPath(pathVirtual);
        int responseStatus = 0;
        if (null != pathSystem && pathSystem.isValid()) {
            if (pathSystem.isType(1)) {
                KFSResource file = fromFile(pathSystem.toFile());
                if (null != file) {
                    items.add(file);
                    responseStatus = -1;
                } else {
                    responseStatus = 103;
                }
            } else {
                responseStatus = 7;
            }
        } else {
            responseStatus = 9;
        }
        return responseStatus;
    }

    /**
     * Returns null when the path does not map to a valid system path or no resource can be made.
     */
    public final KFSResource getResource(VirtualPath pathVirtual) {
        SystemPath path = pathConverter.toSystemPath(pathVirtual);
        KFSResource item = null;
        if (null != path && true == path.isValid()) {
            item = toResource(path.toFile());
        }
        return item;
    }

    /**************************************************************************
     * @param path path to the file we have to extract info
     ***************************************************************************/
    public final KFSResource getSystemResource(SystemPath path) {
        return toResource(path.toFile());
    }

    /***************************************************************************
     * Try to add into the list all possible items (subfiles and folders) based on the input path.
     * @param file folder from where we list
     * @param items list to be filled of items
     ***************************************************************************/
    private static final boolean listFolder(File file, KFSListResource items) {
        File[] all = FileOperations.listFiles(file, FileOperations.LIST_ALL);
        if (null == all) {
            return false;
        }
        int length = all.length;
        for (int index = 0; index < length; index++) {
            KFSResource item = toResource(all[index]);
            if (null != item) {
                items.put(item);
            }
        }
        return true;
    }

    /**************************************************************************
     * @param file the file we have to extract info
     ***************************************************************************/
    public static final KFSResource fromFile(File file) {
        return toResource(file);
    }
}
