/*
 * Reads a file-service HTTP request through the inherited getParam, getResource and getFormValue,
 * URL-decoding values where needed. getOperationCode maps the "op" parameter to the numeric codes
 * that FileResponse switches on. getPath prefers an absolute path taken from the request resource
 * and falls back to the "path" parameter. getPaths splits a "|"-separated list, resolving it
 * against an optional base path. Invalid paths are logged and left out.
 */
package qnext.external.services.file.webshare;

import java.util.ArrayList;
import java.util.List;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.http.HttpRequestHelper;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.lib.external.util.codec.UrlCodec;
import qnext.external.services.logging.DebugLog;

/**
 * A helper for reading the parameters of file service HTTP requests.
 */
class FileRequest extends HttpRequestHelper
{
  private static final String OP_KEY = "op";
  private static final String LIST_OP = "list";
  private static final String DOWNLOAD_OP = "download";
  private static final String SEARCH_OP = "search";
  private static final String INFO_OP = "info";

  private static final String PATH_KEY = "path";
  private static final String LIST_KEY = "list";
  private static final String ZIPPED_KEY = "zipped";
  private static final String KEYWORD_KEY = "keyword";

  public FileRequest (HTTPConnect conn)
  {
    super(conn);
  }

  private String getOperation()
  {
    return getParam(OP_KEY);
  }

  private String readParam(String key)
  {
    // Null means the parameter is absent; only a present value is URL-decoded.
    String val = getParam(key);
    if(null != val)
      val = UrlCodec.decode(val);
    return val;
  }

  public VirtualPath getPath()
  {
    String res = getResource();
    // One leading slash is stripped so the resource is tested for absoluteness without it.
    if(null != res && res.startsWith("/"))
      res = res.substring(1);

    VirtualPath path = null;
    // The resource is decoded only after it passes the absolute check, while the "path" fallback
    // is already decoded by readParam.
    if(null != res && VirtualPath.isAbsolute(res))
    {
      res = UrlCodec.decode(res);
      path = new VirtualPath(res);
    }
    else
    {
      String pathString = readParam(PATH_KEY);
      if(null != pathString)
      {
        if(VirtualPath.isAbsolute(pathString))
          path = new VirtualPath(pathString);
        else
          DebugLog.log("FSS HTTP requested path is not absolute: " + pathString, DebugLog.Level.ERROR, false);
      }
    }
    return path;
  }

  public List getPaths()
  {
    String basePath = readParam(PATH_KEY);
    // A relative base path is discarded, so every list entry must then be absolute to be kept.
    if(null != basePath && false == VirtualPath.isAbsolute(basePath))
    {
      DebugLog.log("FSS HTTP: Invalid base path: " + basePath, DebugLog.Level.ERROR, false);
      basePath = null;
    }

    /*
     * Read list and paths.
     */
    String listStr = readParam(LIST_KEY);
    // When the list is not a request parameter, it is read from the submitted form instead.
    if(null == listStr)
    {
      String httpListStr = getFormValue(LIST_KEY);
      if(null != httpListStr)
        listStr = UrlCodec.decode(httpListStr);
    }

    List paths = null;
    if(null != listStr)
    {
      // For example, base path "B" with list "x|y" gives two paths built as VirtualPath("B","x")
      // and VirtualPath("B","y").
      String[] names = listStr.split("\\|");
      paths = new ArrayList(names.length);
      for(int i = 0; i < names.length; i++)
      {
        // Relative entries need a base path; absolute entries must come without one.
        boolean absolute = VirtualPath.isAbsolute(names[i]);
        VirtualPath path = null;
        // Each entry is kept only in two cases: relative with a base path, or absolute without
        // one.
        if(null != basePath && false == absolute)
          path = new VirtualPath(basePath, names[i]);
        else if(null == basePath && true == absolute)
          path = new VirtualPath(names[i]);
        else
          DebugLog.log("FSS HTTP Invalid current path: " + names[i], DebugLog.Level.ERROR, false);

        if(null != path)
          paths.add(path);
      }
    }
    // Null when no list was sent at all; an empty list when every entry was rejected.
    return paths;
  }

  public boolean isZipped()
  {
    // False when the parameter is missing or is anything but "true", ignoring case.
    return Boolean.parseBoolean(getParam(ZIPPED_KEY));
  }

  public String getKeyword()
  {
    return UrlCodec.decode(getParam(KEYWORD_KEY));
  }

  public int getOperationCode()
  {
    // Stays -1 when the operation is missing or unknown.
    int opCode = -1;
    String opStr = getOperation();
    if(null != opStr)
    {
      if(opStr.equals(LIST_OP))
        opCode = 100;
      else if(opStr.equals(DOWNLOAD_OP))
        opCode = 110;
      else if(opStr.equals(SEARCH_OP))
        opCode = 130;
      else if(opStr.equals(INFO_OP))
        opCode = 131;
      else
        DebugLog.log("FSS Unknown HTTP request: " + opStr, DebugLog.Level.WARNING, false);
    }
    else
      DebugLog.log("FSS No operation in HTTP request:" + toString(), DebugLog.Level.WARNING, false);
    return opCode;
  }
}
