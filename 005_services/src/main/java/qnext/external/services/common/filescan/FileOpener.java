/*
 * Opens a path or URL through the application's BaseAPI: directories go to exploreDirectory, files
 * go to the "File Transfer" peer-node API for a view confirmation, and URLs with a supported
 * protocol go to activateBrowser. Each method returns false for the wrong kind of input or when
 * the call throws, logging the Throwable instead of passing it on.
 */
package qnext.external.services.common.filescan;

import java.net.URL;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.lib.filter.ResourceFilter;
import qnext.external.services.lib.external.util.DesktopUtils;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.peernode.transfer.FileTransferAPI;
import qnext.services.api.BaseAPI;

public class FileOpener implements ResourceFilter {
    ////////////////////////////////////////////
    // data
    private static final boolean DEBUG = false;
    
    private final BaseAPI baseApi;
    
    public FileOpener(BaseAPI api) {
        if (null == api) {
            // Failing here means the methods below never need to test baseApi for null.
            throw new NullPointerException("baseAPI");
        }
        
        baseApi = api;
    }
    
    public boolean accepts(SystemPath fpath) {
        if (fpath.isDirectory()) {
            try {
                return baseApi.exploreDirectory(fpath.getFile().getAbsolutePath());
            } catch (Throwable e) {
                DebugLog.logException(e, DebugLog.Level.ERROR);
            } // try
        } else {
           DebugLog.log("Only folders can be open: " + fpath, DebugLog.Level.WARNING, true);
        } // else

        return false;
    }
    
    public boolean rejects(SystemPath fpath) { 
        if (fpath.isFile()) {             
            try {
                FileTransferAPI ftapi;
                // The cast through Object compiles whatever accessPeerNodeAPI declares; a wrong
                // type raises ClassCastException, which is caught and logged below.
                ftapi = (FileTransferAPI) (Object) baseApi.accessPeerNodeAPI(
                         "File Transfer");
                ftapi.confirmView(fpath.getFile());
                // True once confirmView returns without throwing.
                return true;
            } catch (Throwable e) {
                DebugLog.logException(e, DebugLog.Level.ERROR);
            } // try
        } else {
           DebugLog.log("Only files can be open: " + fpath, DebugLog.Level.WARNING, true);
        } // else

        return false;
    }
    
    public boolean accepts(URL url) {            
        if (true == DesktopUtils.isSupportedProtocol(url)) {       
            try {
                return baseApi.activateBrowser(url.toExternalForm());
            } catch (Throwable e) {
                DebugLog.logException(e, DebugLog.Level.ERROR);
            } // try
        } else {
            // Unsupported protocols log at ERROR, unlike the path cases, which log at WARNING.
            DebugLog.log("Unknown/unsupported protocol of url: " + url,
                    DebugLog.Level.ERROR, true);
        } // else

        return false;
    }
}
