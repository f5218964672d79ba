package qnext.external.services.file.common.io;

import java.io.File;
import java.util.Enumeration;

import qnext.external.services.common.transfer.FileTransferManager;
import qnext.external.services.common.transfer.TransferInfo;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.services.api.CommonAPI;

/**
 * Registers files, folders and tagged paths with the file transfer manager.
 */
public class FileManager
{
  public static final boolean TRACE_ENABLED = false;
  /**
   * Path separator for path representations.
   */
  public static final char PATH_SEPARATOR = '/';

  public final static String SCHEME = "fts:";
  
  private FileTransferManager index;

  public boolean init(CommonAPI context)
  {
    index = new FileTransferManager();
    return index.initialize(context);
  }
  
  public void addListener(FileTransferManager.FileTransferCallback listener) {
	  index.setListener(listener);
  }
  
  // Folder operations ------------------------------------------
  /*
   * Returns -1 on success, otherwise an error code.
   */
  public int addFile(int entryTag, KPath realPath, KPath fullName)
  {
    // -1 means success; any other value is an error code.
    int error = -1;
    
    // The duplicate check runs only outside server mode; in server mode an active entry with the
    // same path does not block the send.
    if (false == index.isServer())
    {
      TransferInfo tableEntry = findEntry(entryTag, realPath, true);
      if (null != tableEntry && tableEntry.isActive())
      {
        DebugLog.log("There is a active file with same path " + tableEntry, DebugLog.Level.WARNING, false);
        // 17 is returned when an active inbound entry with the same path already exists, and no
        // send is tried.
        error = 17;
      } 
    }
    
    if (error == -1) {
      
      if (index.sendFileAbsolute(entryTag, realPath, fullName, 1))
      {
        error = -1;
      }
      else
      {
        KPath systemPath = realPath;
        // Assumes realPath is a SystemPath; any other KPath throws ClassCastException here.
        if (((SystemPath)systemPath).isRemote()) {
          // The failure code tells remote paths (10) apart from local ones (3).
          error = 10;
        } else {
          error = 3;
        }
      }
    }
    
    return error;
  }
  
  public void removeFile(KPath fileName)
  {
    index.registerFile(fileName);
  }
  
  public void dropPath(KPath path)
  {
    index.unregisterFile(path);
  }
  
  public void addFolders(int listener, Enumeration files)
  {
    while (files.hasMoreElements())
    {
      // Each element must be a KFSFolderVirtual or the cast throws.
      KFSFolderVirtual file = (KFSFolderVirtual)files.nextElement();
      // Only entries whose system path is not a plain file are registered.
      if (false == file.getPathSystem().getFile().isFile())
      {
        // Each folder is registered under its virtual tag name, pointing at its system path.
        index.addTagName(listener, file.getPathVirtual().getTagName(), file.getPathSystem());
      }
    }
  }
  
  public void removeFolders(int listener, Enumeration files)
  {
    while (files.hasMoreElements())
    {
      KFSFolderVirtual file = (KFSFolderVirtual)files.nextElement();
      index.removeTagName(listener, file.getPathVirtual().getTagName());
    }
  }
  
  public void addEntry(int listener, String label, SystemPath absPath) {
	  index.addTagName(listener, label, absPath);
  }
  
  public void removeEntry(int listener, String label) {
	  index.removeTagName(listener, label);
  }
  
  // -------------------------------------------------------------                                           
  // Entry operations
  // -------------------------------------------------------------
  
  public SystemPath findPathSystem(int listener, KPath virtualKey)
  {
    return index.getSystemPathFromTag(listener, virtualKey);
  }

  public TransferInfo findEntry(int index2, KPath fileName, boolean transferInward)
  {
    return index.findAbsoluteEvent(index2, fileName, transferInward);
  }
  
  public TransferInfo getEntry(int index2, KPath fullName)
  {
    // Looks for an outbound entry first and falls back to an inbound one, so outbound wins when
    // both exist.
    TransferInfo file = index.findAbsoluteEvent(index2, fullName, false);
    if (file == null)
    {
      file = index.findAbsoluteEvent(index2, fullName, true);
    }
    return file;
  }
  
  public boolean containsPath(int listener, KPath path)
  {
    return index.hasTag(listener, path);
  }
  
  public void unregisterFile(KPath fullName)
  {
    // The check uses a File built from the path's full name, so the path has to be in a form the
    // local file system understands.
    File check = new File(fullName.getFullName());
    index.confirmView(check);
  }

  public void clear()
  {
    index.dumpRegisteredFiles();
  }
  
  // -------------------------------------------------------------
  // Workers
  // -------------------------------------------------------------
 
  public void flush()
  {
    index.closeAll();
  }

  //----------------------------------------------------------------------------------
  // Logging
  //----------------------------------------------------------------------------------
  /**
   * Passes given message to the debug log when logging is enabled.
   */
  public static void log(String message) {
    if (true == Config.LOG_ENABLED) {
      DebugLog.print(Config.LOG_TAG, message);
    }
  }

}
