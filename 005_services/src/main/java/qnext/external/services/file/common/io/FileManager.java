/*
 * Registers files, tagged folders and labelled entries with a FileTransferManager and looks them
 * up per channel. init creates that manager, so it must be called before any other instance
 * method, because until then the field is null and every delegating call would fail. addFile is
 * the only method with its own logic: it checks for an active duplicate, sends the file, and turns
 * the outcome into a numeric code. The folder and entry methods add or remove tag names for a
 * channel, and the lookup methods pass straight through to the manager.
 */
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
  
  private FileTransferManager transferManager;

  public boolean init(CommonAPI context)
  {
    transferManager = new FileTransferManager();
    return transferManager.initialize(context);
  }
  
  public void addListener(FileTransferManager.FileTransferCallback listener) {
	  transferManager.setListener(listener);
  }
  
  // Folder operations ------------------------------------------
  /*
   * Returns -1 on success, otherwise an error code.
   */
  public int addFile(int entryTag, KPath realPath, KPath fullName)
  {
    // -1 means success; the codes set below are 17 for an active duplicate, 10 for a failed remote
    // send and 3 for a failed local send.
    int error = -1;
    
    // The duplicate check is skipped when the manager runs as server, so a server always goes on
    // to attempt the send.
    if (false == transferManager.isServer())
    {
      // Only the inward lookup (true) is consulted here, and an entry that exists but is inactive
      // does not block the send.
      TransferInfo tableEntry = findEntry(entryTag, realPath, true);
      if (null != tableEntry && tableEntry.isActive())
      {
        DebugLog.log("There is a active file with same path " + tableEntry, DebugLog.Level.WARNING, false);
        error = 17;
      } 
    }
    
    if (error == -1) {
      
      if (transferManager.sendFileAbsolute(entryTag, realPath, fullName, 1))
      {
        error = -1;
      }
      else
      {
        KPath systemPath = realPath;
        // realPath must be a SystemPath; any other KPath reaching this failure branch throws
        // ClassCastException.
        if (((SystemPath)systemPath).isRemote()) {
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
    transferManager.registerFile(fileName);
  }
  
  public void dropPath(KPath path)
  {
    transferManager.unregisterFile(path);
  }
  
  public void addFolders(int channel, Enumeration files)
  {
    while (files.hasMoreElements())
    {
      // Every element must be a KFSFolderVirtual, or the cast throws.
      KFSFolderVirtual file = (KFSFolderVirtual)files.nextElement();
      // Only entries whose system path is not a plain file are registered.
      if (false == file.getPathSystem().getFile().isFile())
      {
        transferManager.addTagName(channel, file.getPathVirtual().getTagName(), file.getPathSystem());
      }
    }
  }
  
  public void removeFolders(int channel, Enumeration files)
  {
    while (files.hasMoreElements())
    {
      KFSFolderVirtual file = (KFSFolderVirtual)files.nextElement();
      // Unlike addFolders there is no plain-file check, so every element's tag name is removed,
      // including any that were never added.
      transferManager.removeTagName(channel, file.getPathVirtual().getTagName());
    }
  }
  
  public void addEntry(int channel, String label, SystemPath absPath) {
	  transferManager.addTagName(channel, label, absPath);
  }
  
  public void removeEntry(int channel, String label) {
	  transferManager.removeTagName(channel, label);
  }
  
  // -------------------------------------------------------------                                           
  // Entry operations
  // -------------------------------------------------------------
  
  public SystemPath findPathSystem(int channel, KPath virtualKey)
  {
    return transferManager.getSystemPathFromTag(channel, virtualKey);
  }

  public TransferInfo findEntry(int channel, KPath fileName, boolean transferInward)
  {
    return transferManager.findAbsoluteEvent(channel, fileName, transferInward);
  }
  
  public TransferInfo getEntry(int channel, KPath fullName)
  {
    // The outward lookup (false) is tried first, so when both directions hold an entry the outward
    // one is returned.
    TransferInfo file = transferManager.findAbsoluteEvent(channel, fullName, false);
    if (file == null)
    {
      file = transferManager.findAbsoluteEvent(channel, fullName, true);
    }
    return file;
  }
  
  public boolean containsPath(int channel, KPath path)
  {
    return transferManager.hasTag(channel, path);
  }
  
  public void unregisterFile(KPath fullName)
  {
    File check = new File(fullName.getFullName());
    transferManager.confirmView(check);
  }

  public void clear()
  {
    transferManager.dumpRegisteredFiles();
  }
  
  // -------------------------------------------------------------
  // Workers
  // -------------------------------------------------------------
 
  public void flush()
  {
    transferManager.closeAll();
  }

  //----------------------------------------------------------------------------------
  // Logging
  //----------------------------------------------------------------------------------
  /**
   * Passes given message to the debug log when logging is enabled.
   */
  public static void log(String message) {
    // Messages are dropped unless Config.LOG_ENABLED is set.
    if (true == Config.LOG_ENABLED) {
      DebugLog.print(Config.LOG_TAG, message);
    }
  }

}
