/*
 * Serves a web front end for a file-sharing service over HTTP. handle maps operation codes to
 * folder listing, keyword search, single-item description and download. Listing, search and
 * description replies are text of the form callback({path: '...', files: [...]}); names and paths
 * in them are escaped, and listing and search entries carry a permission string built by
 * permissionString. A single download sends the file in chunks over the connection. A zipped
 * download gathers the permitted files into a ZipJob, has a daemon thread write the archive into a
 * pipe, and relays the pipe to the client in chunks.
 */
package qnext.external.services.file.webshare;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Element;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.AbstractService;
import qnext.external.services.common.http.HttpRequestHelper;
import qnext.external.services.common.http.HttpResult;
import qnext.external.services.common.http.HttpServiceHandler;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.FileShareService;
import qnext.external.services.file.common.FileShareModule;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.BaseResource;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.transport.MessageSink;
import qnext.external.services.file.core.access.FileOperations;
import qnext.external.services.file.core.access.FileResourceItem;
import qnext.external.services.lib.archive.zip.ZipWriter;
import qnext.external.services.lib.external.util.TextUtil;
import qnext.external.services.lib.external.util.escape.EscapeUtil;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.services.api.CommonAPI;

public final class FileWebHandler extends HttpServiceHandler implements
    WebFileService {

  /**
   * Passed as the last argument of most DebugLog.log calls in this class.
   */
  private static final boolean ACTIVE_FLAG = true;
  private static final boolean ENABLED_FLAG = true;
  private static final boolean DEBUG_FLAG = false;

  private static final String FILE_KEY = "file";
  private static final String FILES_KEY = "files";
  private static final String PATH_KEY = "path";
  private static final String NAME_KEY = "name";
  private static final String PERMISSIONS_KEY = "permissions";
  private static final String SIZE_KEY = "size";
  private static final String MODIFIED_KEY = "modified";
  private static final String IS_FOLDER_KEY = "isFolder";
  private static final String KEYWORD_KEY = "keyword";
  private static final String CTRAV_KEY = "ctrav";
  private static final String CNOTRAV_KEY = "cnotrav";

  /**
   * One static formatter fixed to GMT, so modified times read the same whatever the server's own
   * time zone is.
   */
  protected final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
      "dd.MM.yyyy HH:mm zzz", Locale.US);
  static {
    DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

  private final FileOperations fileService;

  // Operation checked for a path and the letter it adds to the permission string
  private static final Object[][] OPERATION_LETTERS = {
      { OperationType.BROWSE, "b" }, { OperationType.DOWNLOAD, "d" },
  };

  /**
   * Returns the name unchanged; names and paths go through it before they are written into
   * replies.
   */
  private final String passThrough(String name) {
    return name;
  }

  /**
   * Runs super first, then registers style.css as a served resource and sets the application name.
   */
  public FileWebHandler(final FileOperations fileService_, final CommonAPI api_) {

    super(api_);

    fileService = fileService_;

    resources.add("style.css");
    appName = "QnextFile";
  }

  /**
   * Builds cb({path: '/docs', files: [...]}); for callback parameter cb and path /docs, and
   * returns it with code 4. If BROWSE is denied the reply is code 12 with no content. If the
   * request has no path, only a warning is logged and null is returned.
   */
  private FileResponse listFiles(final FileRequest request_) {
    FileResponse possibleResult = null;
    final VirtualPath path = request_.getPath();
    if (null != path) {
      final String permissions = permissionString(path);
      // An empty permission string means BROWSE was refused for this path.
      if (null != permissions && permissions.length() > 0) {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(request_.getCallbackParam()).append("(");
        buffer.append("{");
        buffer.append(PATH_KEY).append(": ").append("'")
            .append(EscapeUtil.escape(path.getFullName())).append("'").append(", ");
        buffer.append(FILES_KEY).append(": [");
        appendFileList(buffer, path, permissions);
        buffer.append("]");
        buffer.append("});");

        possibleResult = new FileResponse(4, buffer);
      } else {
        possibleResult = new FileResponse(12, null);
      }
    } else {
      DebugLog.log("Cannot get path from the request: " + request_,
          DebugLog.Level.WARNING, ACTIVE_FLAG);
    }

    return possibleResult;
  }

  /**
   * Needs BROWSE on the folder and a keyword that is not blank; a blank keyword or a missing path
   * logs a warning and returns null. A denied BROWSE gives code 12.
   */
  private FileResponse searchFiles(final FileRequest request_) {
    FileResponse possibleResult = null;
    final VirtualPath path = request_.getPath();
    if (null != path) {
      final String keyword = request_.getKeyword();
      if (null != keyword && keyword.trim().length() > 0) {
        final OperationCallback possibleCallback = fileService.check(
            OperationType.BROWSE, path, null);
        if (possibleCallback.isSuccess()) {
          OperationCallback possibleResultCallback = null;
          Long possibleBundleId = null;
          final StringBuffer buffer = new StringBuffer();
          buffer.append(request_.getCallbackParam()).append("(");
          buffer.append("{");
          buffer.append(PATH_KEY).append(": ").append("'")
              .append(EscapeUtil.escape(path.getFullName())).append("'").append(", ");
          buffer.append(KEYWORD_KEY).append(": ").append("'")
              .append(EscapeUtil.escape(keyword)).append("'").append(", ");
          buffer.append(FILES_KEY).append(": [");

          // The visitor appends each match into the same buffer while the search runs, so the
          // closing "]" can only be added after search returns.
          final ResourceListingVisitor resourceVisitor = new ResourceListingVisitor(
              buffer);

          fileService.search(Long.valueOf(0), path, keyword, 0, resourceVisitor);
          buffer.append("]");
          buffer.append("});");

          possibleResult = new FileResponse(4, buffer);
        } else {
          possibleResult = new FileResponse(12, null);
        }
      } else {
        DebugLog.log("FSS Web: try search with empty keyword",
            DebugLog.Level.WARNING, false);
      }
    } else {
      DebugLog.log("Cannot get path from the request: " + request_,
          DebugLog.Level.WARNING, ACTIVE_FLAG);
    }

    return possibleResult;
  }

  /**
   * Checks each operation in OPERATION_LETTERS order and joins the letters that pass. With BROWSE
   * and DOWNLOAD allowed the result is "bd"; with only BROWSE it is "b". If BROWSE fails, "" is
   * returned at once and DOWNLOAD is never checked.
   */
  private String permissionString(final VirtualPath path_) {
    final StringBuffer buffer = new StringBuffer(30);
    for (int i = 0; i < OPERATION_LETTERS.length; ++i) {
      final KOperationBase operation = (KOperationBase) OPERATION_LETTERS[i][0];
      final OperationCallback possibleCallback = fileService.check(operation,
          path_, null);
      if (possibleCallback.isSuccess()) {
        buffer.append(OPERATION_LETTERS[i][1]);
      } else if (OperationType.BROWSE.equals(operation)) {
        return "";
      }
    }
    return buffer.toString();
  }

  /**
   * Appends one {...} object per child of path_, each after its own permission check. Children
   * whose permission string is empty are left out. Because the comma is written only before an
   * entry that is actually added, skipped children leave no stray commas.
   */
  private void appendFileList(final Object object_, final VirtualPath path_,
      final String list_) {
    final StringBuffer buffer = ((StringBuffer) object_);

    final OperationCallback possibleCallback = fileService.listResource(path_,
        false);
    String itemPermissionString;
    if (possibleCallback.hasResult()) {
      final KFSListResource listing = (KFSListResource) possibleCallback
          .getResult();

      boolean firstFlag = true;
      BaseResource item;
      for (final Enumeration it = listing.getEnumResValues(); it
          .hasMoreElements();) {
        item = (BaseResource) it.nextElement();
        long size = item.getSize();
        itemPermissionString = permissionString(new VirtualPath(path_, item
            .getName()));
        if (null != itemPermissionString && itemPermissionString.length() > 0) {
          // Sizes of zero or less become -1, which makes appendEntry leave out the size key; a
          // 0-byte file therefore shows no size.
          if (size <= 0) {
            size = -1;
          }
          String ext = null;
          if (firstFlag) {
            firstFlag = false;
          } else {
            buffer.append(",");
          }
          buffer.append("{");
          appendEntry(buffer, item.getName(), itemPermissionString, size,
              item.getLastModified(), item.isTraversable(), -1, -1);
          buffer.append("}");
        }
      }
    }
  }

  /**
   * Writes key: value pairs with no surrounding braces; callers add the braces and any leading
   * keys. isFolder is always written. permissions is written when it is not null, size when it is
   * >= 0, modified when the time is > 0, and ctrav and cnotrav when they are >= 0. Example output:
   * name: 'a.txt',permissions: 'bd',size: 120,isFolder: false.
   */
  private void appendEntry(final Object object_, final String name_,
      final String permissions_, final long size_,
      final long utcTime_, final boolean folderFlag_, final int ctrav_,
      final int cnotrav_) {
    String name;
    final StringBuffer buffer = ((StringBuffer) object_);

    name = passThrough(name_);
    buffer.append(NAME_KEY).append(": ").append("'")
        .append(EscapeUtil.escape(name)).append("'");
    if (null != permissions_) {
      // The permission string holds only letters from OPERATION_LETTERS, so it is written without
      // escaping.
      buffer.append(",").append(PERMISSIONS_KEY).append(": ")
          .append("'" + permissions_ + "'");
    }

    if (size_ >= 0) {
      buffer.append(",").append(SIZE_KEY).append(": ").append(size_);
    }

    if (utcTime_ > 0) {
      // The millisecond time is formatted in GMT by the shared DATE_FORMAT as day.month.year,
      // hours:minutes and zone.
      final String text = DATE_FORMAT.format(new Date(utcTime_));
      buffer.append(",").append(MODIFIED_KEY).append(": ").append("'")
          .append(text).append("'");
    }

    buffer.append(",").append(IS_FOLDER_KEY).append(": ")
        .append(String.valueOf(folderFlag_));

    if (ctrav_ >= 0) {
      buffer.append(",").append(CTRAV_KEY).append(": ")
          .append(String.valueOf(ctrav_));
    }
    if (cnotrav_ >= 0) {
      buffer.append(",").append(CNOTRAV_KEY).append(": ")
          .append(String.valueOf(cnotrav_));
    }
  }

  /**
   * The request's zipped flag decides between one raw file and an archive of several paths.
   */
  private FileResponse download(final FileRequest request_) {
    FileResponse possibleResult = null;

    if (request_.isZipped()) {
      possibleResult = downloadMultiple(request_);
    } else {
      possibleResult = downloadSingle(request_);
    }

    return possibleResult;
  }

  /**
   * Checks DOWNLOAD before resolving the system path, so the local file is only looked up after
   * permission is granted. A refusal gives code 12; a missing path gives null.
   */
  private FileResponse downloadSingle(final FileRequest request_) {
    FileResponse possibleResult = null;

    final VirtualPath path = request_.getPath();
    if (null != path) {
      final OperationCallback possibleCallback = fileService.check(
          OperationType.DOWNLOAD, path, null);
      if (possibleCallback.isSuccess()) {
        final SystemPath systemPath = fileService.getSystemPath(
            OperationType.DOWNLOAD, path);
        possibleResult = sendSingleFile(request_.getConnection(), systemPath);
      } else {
        possibleResult = new FileResponse(12, null);
      }
    } else {
      DebugLog.log("Cannot get path from the request: " + request_,
          DebugLog.Level.WARNING, ACTIVE_FLAG);
    }

    return possibleResult;
  }

  /**
   * Returns null when the request has no path list or when no listed path passes the download
   * check.
   */
  private FileResponse downloadMultiple(final FileRequest request_) {
    FileResponse possibleResult = null;

    final List paths = request_.getPaths();
    if (null != paths) {
      final ZipJob job = buildZipJob(paths, OperationType.DOWNLOAD);

      if (job.getFileCount() > 0) {
        possibleResult = streamZip(job, request_);
      } else {
        DebugLog
            .log(
                "There is no files with permissions to download in the request: "
                    + request_, DebugLog.Level.WARNING, ACTIVE_FLAG);
      }
    } else {
      DebugLog.log("Cannot get list with paths from the request: " + request_,
          DebugLog.Level.WARNING, ACTIVE_FLAG);
    }

    return possibleResult;
  }

  /**
   * Turns the permitted virtual paths into local files. Paths that fail the check are skipped
   * without logging; paths with no system path are logged. It also tracks a shared parent: the
   * first accepted path sets currentParent, and any later path whose parent fails hasSameParent
   * clears it to null. Once null, it stays null.
   */
  private ZipJob buildZipJob(final List input_, final KOperationBase operation_) {
    final List files = new ArrayList(input_.size());
    VirtualPath path;
    VirtualPath currentParent = null;
    boolean checkParentFlag = false;
    SystemPath possibleSystemPath;
    for (int i = 0; i < input_.size(); ++i) {
      path = (VirtualPath) input_.get(i);
      final OperationCallback possibleCallback = fileService.check(operation_,
          path, null);
      if (possibleCallback.isSuccess()) {
        possibleSystemPath = fileService.getSystemPath(operation_, path);
        if (null != possibleSystemPath) {
          files.add(possibleSystemPath.getFile());
          if (false == checkParentFlag) {
            currentParent = path.getParent();
            checkParentFlag = true;
          } else {
            final VirtualPath nextParent = path.getParent();
            if (null != currentParent && false == currentParent.hasSameParent(nextParent)) {
              currentParent = null;
            }
          }
        } else {
          DebugLog.log("Cannot add to zip: " + path, DebugLog.Level.ERROR,
              ACTIVE_FLAG);
        }
      }
    }

    // Name the archive after the single file or the common parent folder
    String zoneName = null;
    // Example: with one collected file from a.txt, the name is a.txt and the archive becomes
    // a.txt.zip. With several files under /docs it is docs.zip. Mixed parents, or the root as
    // parent, fall through to the zone name below.
    if (null != currentParent) {
      if (files.size() == 1) {
        zoneName = ((VirtualPath) input_.get(0)).getItemName();
      } else if (false == currentParent.isRoot()) {
        zoneName = currentParent.getItemName();
      }
    }

    if (null == zoneName || zoneName.trim().length() <= 0) {
      zoneName = zone.getZoneName();
    }

    return new ZipJob(files, zoneName);
  }

  /**
   * Reply order: code 113 opens the download with ZipJob length and file name, code 114 carries
   * each chunk, then the result is code 115 if every chunk was sent or 112 if a send failed.
   * Failing to create the pipe returns code 116 with the exception message before any thread
   * starts.
   */
  private FileResponse streamZip(final ZipJob job_, final FileRequest request_) {
    FileResponse possibleResult = null;
    PipedInputStream pipeIn;
    PipedOutputStream pipeOut;

    try {
      pipeIn = new PipedInputStream();
      pipeOut = new PipedOutputStream(pipeIn);
    } catch (final IOException x) {
      DebugLog.logException(x, DebugLog.Level.WARNING);
      possibleResult = new FileResponse(116, x.getMessage());

      return possibleResult;
    }

    // The archive is written into the pipe by a separate thread and read here
    final AtomicBoolean abortFlag = new AtomicBoolean(false);
    // The writer closes pipeOut in its finally block, so the reading side sees end of stream and
    // the copy loop in copyStream ends.
    final Thread t = new Thread(new Runnable() {
      public void run() {
        final ZipWriter zipper = ZipWriter.create(pipeOut);
        zipper.configure(true);
        try {
          for (int i = 0, n = job_.files.size(); i < n; ++i) {
            zipper.addFile((File) job_.files.get(i));
          }
          zipper.finish();
        } catch (IOException x) {
          // abortFlag is set when the client stops taking chunks; the writer's resulting
          // IOException is then expected and not logged.
          if (false == abortFlag.get()) {
            DebugLog.logException(x, DebugLog.Level.ERROR);
          }
        } finally {
          try {
            pipeOut.close();
          } catch (IOException x) {
            DebugLog.logException(x, DebugLog.Level.WARNING);
          }
        }
      }
    }, "FSS zipping [" + job_.getTimestampText() + "]");
    // Daemon, so a writer blocked on a stalled pipe does not keep the JVM running.
    t.setDaemon(true);
    t.start();

    final String fileName = job_.getFileName();
    final Object[] args = { job_.getLength(), fileName };

    final HTTPConnect connection = request_.getConnection();
    final FileResponse openResponse = new FileResponse(113, args);
    openResponse.send(connection);
    boolean successFlag = true;
    try {
      // The pipe blocks the writer while its buffer is full, so the archive is handed on piece by
      // piece instead of being built whole in memory first.
      successFlag = copyStream(connection, pipeIn, true);
      if (false == successFlag) {
        abortFlag.set(true);
      }
    } catch (final IOException x) {
      DebugLog.logException(x, DebugLog.Level.WARNING);
    } finally {
      // Closing both ends here also ends the writer's work when copying stopped early.
      try {
        pipeIn.close();
      } catch (IOException x) {
        DebugLog.logException(x, DebugLog.Level.WARNING);
      }
      try {
        pipeOut.close();
      } catch (IOException x) {
        DebugLog.logException(x, DebugLog.Level.WARNING);
      }
    }

    if (successFlag) {
      possibleResult = new FileResponse(115, null);
    } else {
      possibleResult = new FileResponse(112, null);
    }

    return possibleResult;
  }

  /**
   * Only a regular file is sent; a null path or a directory gets code 116 with a text. It sends
   * code 110 with the file length and name, then code 111 chunks through copyStream, and returns
   * code 112. A file that cannot be opened gives code 116 before anything is sent.
   */
  private FileResponse sendSingleFile(final HTTPConnect connection_,
      final SystemPath systemPath_) {
    FileResponse response;

    if (null != systemPath_ && !systemPath_.isDirectory()) {
      final File file = systemPath_.getFile();
      final long length = file.length();

      FileInputStream stream;
      try {
        stream = new FileInputStream(file);
      } catch (final FileNotFoundException x) {
        DebugLog.logException(x, DebugLog.Level.WARNING);
        response = new FileResponse(116, x.getMessage());

        return response;
      }

      final Object[] args = { length, file.getName() };
      final FileResponse openResponse = new FileResponse(110, args);
      openResponse.send(connection_);

      boolean successFlag = true;
      try {
        // An empty file gets only the opening reply, with no data chunks.
        if (length > 0) {
          copyStream(connection_, stream, false);
        }
      } catch (IOException x) {
        DebugLog.logException(x, DebugLog.Level.WARNING);
        successFlag = false;
      } finally {
        try {
          if (null != stream) {
            stream.close();
          }
        } catch (IOException x) {
          DebugLog.logException(x, DebugLog.Level.WARNING);
          successFlag = false;
        }
      }

      if (successFlag) {
        response = new FileResponse(112, null);
      } else {
        response = new FileResponse(112, null);
      }
    } else {
      final String text = "Cannot send: " + systemPath_;
      DebugLog.log(text, DebugLog.Level.ERROR, ACTIVE_FLAG);
      response = new FileResponse(116, text);
    }

    return response;
  }

  /**
   * Reads in 8192-byte pieces and sends each piece as its own response, code 114 when composeFlag_
   * is set and 111 when it is not. Example: 20000 bytes go out as 8192, 8192 and 3616. Returns
   * false as soon as a send fails, and stops reading then; read errors propagate to the caller.
   */
  private boolean copyStream(final HTTPConnect connection_,
      final InputStream stream_, final boolean composeFlag_) throws IOException {
    boolean successFlag = true;

    final byte[] buffer = new byte[8192];
    int bytesRead;

    FileResponse event;
    while (true) {
      bytesRead = stream_.read(buffer);
      if (bytesRead == -1) {
        break;
      }

      // A short read is copied into an array of the exact size so the chunk holds only real data.
      // A full read passes the shared buffer itself.
      byte[] content = buffer;
      if (bytesRead < buffer.length) {
        content = new byte[bytesRead];
        System.arraycopy(buffer, 0, content, 0, content.length);
      }
      if (composeFlag_) {
        event = new FileResponse(114, content);
      } else {
        event = new FileResponse(111, content);
      }
      successFlag = event.send(connection_);
      if (false == successFlag) {
        break;
      }
    }

    return successFlag;
  }

  /**
   * A code carried by the request wins; -1 means none was given, and the superclass decides.
   */
  @Override
  protected int operationCode(final HttpRequestHelper request_) {
    final FileRequest request = (FileRequest) request_;
    int operation = request.getOperationCode();
    if (operation != -1) {
      return operation;
    }
    return super.operationCode(request_);
  }

  /**
   * Every request becomes a FileRequest whatever the operation code, and handle relies on that
   * cast.
   */
  @Override
  public HttpRequestHelper createRequest(final HTTPConnect connect_,
      final int operationCode) {
    return new FileRequest(connect_);
  }

  @Override
  public HttpResult createResponse(final int responseCode_, final Object content_) {
    return new FileResponse(responseCode_, content_);
  }

  /**
   * Codes 100, 110, 130 and 131 go to list, download, search and describe; any other code is left
   * to the superclass.
   */
  @Override
  public HttpResult handle(final HttpRequestHelper request_) {
    final FileRequest request = (FileRequest) request_;
    final int operation = operationCode(request);
    HttpResult result = null;
    switch (operation) {
      case 100:
        result = listFiles(request);
        break;
      case 110:
        result = download(request);
        break;
      case 130:
        result = searchFiles(request);
        break;
      case 131:
        result = describeItem(request);
        break;
      default:
        result = super.handle(request_);
    }
    return result;
  }

  @Override
  protected AbstractService getService() {
    return FileShareModule.getInstance();
  }

  @Override
  protected Class getServiceClass() {
    return FileShareService.class;
  }

  /**
   * A request that names a path is served as a single-file download; otherwise the superclass
   * handles it.
   */
  @Override
  protected HttpResult handleFileRequest(final HttpRequestHelper request_) {
    HttpResult result = null;
    final FileRequest request = (FileRequest) request_;
    if (null != request.getPath()) {
      result = downloadSingle(request);
    } else {
      result = super.handleFileRequest(request_);
    }
    return result;
  }

  /**
   * Builds one entry with ctrav and cnotrav counts and no permission string. Returns null when the
   * path is missing or getItemInfo has no result, so a partly built buffer is then dropped.
   */
  private HttpResult describeItem(final FileRequest request_) {
    HttpResult response = null;
    final VirtualPath path = request_.getPath();
    if (null == path) {
      DebugLog.log("Cannot get path from the request: " + request_, DebugLog.Level.WARNING, ACTIVE_FLAG);
      return response;
    }
    final StringBuffer buffer = new StringBuffer();
    buffer.append(request_.getCallbackParam()).append("(");
    buffer.append("{");
    buffer.append(PATH_KEY).append(": ").append("'").append(EscapeUtil.escape(path.getFullName())).append("'").append(", ");
    buffer.append(FILES_KEY).append(": [{");
    final OperationCallback callback = fileService.getItemInfo(path);
    if (callback.hasResult()) {
      final FileResourceItem item = (FileResourceItem) callback.getResult();
      long size = item.getSize();
      appendEntry(buffer, item.getName(), null, size,
          item.getLastModified(), item.isTraversable(), item.getCtravCount(),
          item.getCnotravCount());
      buffer.append("}]");
      buffer.append("});");
      response = new FileResponse(4, buffer);
    }
    return response;
  }

  /**
   * Holds the local files to archive and the archive file name. Its creation time labels the
   * writer thread.
   */
  private static class ZipJob {
    private static final String DEFAULT_ZIP_NAME = "QnextFileWebcast.zip";

    private final List files;
    private final long timestamp;
    private final String zipName;

    public ZipJob(final List files_, final String name_) {
      files = files_;
      timestamp = System.currentTimeMillis();
      if (null != name_ && name_.length() > 0) {
        // The name goes through TextUtil.sanitize before .zip is appended; a null or empty name
        // uses DEFAULT_ZIP_NAME.
        zipName = TextUtil.sanitize(name_, -1, 60, '_')
            + ".zip";
      } else {
        zipName = DEFAULT_ZIP_NAME;
      }
    }

    public int getFileCount() {
      return files.size();
    }

    /**
     * The archive is produced while it streams, so no length is known up front; -1 is what goes
     * into the 113 reply.
     */
    public Long getLength() {
      return -1L;
    }

    public String getFileName() {
      return zipName;
    }

    public String getTimestampText() {
      return String.valueOf(timestamp);
    }

    @Override
    public String toString() {
      return getTimestampText() + " files count=" + files.size();
    }

  }

  /**
   * Receives search matches from fileService.search and writes each one into the shared buffer as
   * {path:'...',name: ...}, with permissions computed for the match's actual path. count drives
   * comma placement. A RuntimeException from one match is logged and dropped, so it does not reach
   * the search loop.
   */
  private class ResourceListingVisitor implements MessageSink {

    private Element element;
    private StringBuffer buffer;
    private int count = 0;

    public ResourceListingVisitor(final Object object_) {
      buffer = (StringBuffer) object_;
    }

    public void accept(final OperationCallback callback_) {
      try {
        // Skipped callbacks carry no item and produce no entry or comma.
        if (callback_.isSkipped()) {
          return;
        }
        final BaseResource item = (BaseResource) callback_.getResult();
        final VirtualPath actualPath = (VirtualPath) callback_
            .getStatus().getPath();

        final String permissions = permissionString(actualPath);

        final String actualPathString = passThrough(actualPath.getFullName());
        // A comma goes only before the second and later entries, keeping the array valid.
        if (0 < count) {
          buffer.append(",");
        }
        buffer.append("{path:'");
        final String escapedPath = EscapeUtil.escape(actualPath.getFullName());
        buffer.append(escapedPath);
        buffer.append("',");
        long size = item.getSize();
        // Same rule as the folder listing: a size of zero or less is written as -1, which leaves
        // the size key out.
        if (size <= 0) {
          size = -1;
        }
        appendEntry(buffer, item.getName(), permissions, size,
            item.getLastModified(), item.isTraversable(), -1, -1);
        count++;
        buffer.append("}");
      } catch (final RuntimeException x) {
        DebugLog.logException(x, DebugLog.Level.ERROR);
      }
    }

    public int getCount() {
      return count;
    }
  }
}
