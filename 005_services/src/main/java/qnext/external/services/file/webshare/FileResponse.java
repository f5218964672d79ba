package qnext.external.services.file.webshare;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Response;
import qnext.external.services.common.http.HttpResponseHelper;

/**
 * See the superclass.
 */
class FileResponse extends HttpResponseHelper
{
  /**
   * See the superclass for the parameter details.
   *
   * @param op - op code.
   * @param data - response data.
   */
  public FileResponse (int op, Object data)
  {
    super(op, data);
  }

  /**
   * Sends the response for the specified operation.
   *
   * @param conn - request.
   * @param op - op code.
   *
   * @return true if the response was sent.
   */
  @Override
  public boolean sendResponse (HTTPConnect conn, int op)
  {
    boolean result = true;
    Response response = conn.response;

    switch(op)
    {
      /*
       * Typical responses from the base class.
       */
      case 100:
      case 130:
      case 131:
        // These list, search and info codes are sent as base code 3 after preparing the response.
        prepareResponse(conn);
        result = super.sendResponse(conn, 3);
        break;
      /*
       * Responses for downloads.
       */
      case 110:
        {
          /*
           * Set up the response header.
           */
          Object[] o = (Object[])responseData;
          long size = ((Long)o[0]).longValue();
          String fileName = (String)o[1];

          // A negative size means unknown, so no Content-Length is set.
          if(0 <= size)
            setContentLength(response, size);
          response.addHeader("Content-Disposition", "attachment; filename=" + encodeFilename(fileName, conn));
          // Only headers go out here; the body is written separately.
          result = response.send(null, "application/octet-stream", System.currentTimeMillis(), false);
        }
        break;
      case 111:
        // Data for this case must be a byte[].
        result = response.send((byte[])responseData);
        break;
      case 112:
        // Sends nothing and still reports success.
        break;
      case 113:
        {
          Object[] o = (Object[])responseData;
          long size = ((Long)o[0]).longValue();
          String fileName = (String)o[1];

          // An unknown size is sent chunked.
          if(size < 0)
            response.addHeader("Transfer-Encoding", "chunked");
          response.addHeader("Content-Disposition", "attachment; filename=" + encodeFilename(fileName, conn));
          result = response.send(null, "application/octet-stream", System.currentTimeMillis(), false);
        }
        break;
      case 114:
        result = super.sendResponse(conn, 14);
        break;
      case 115:
        result = super.sendResponse(conn, 15);
        break;
      case 116:
        result = super.sendResponse(conn, 0);
        break;
      default:
        // Codes not handled here go to the base class unchanged.
        result = super.sendResponse(conn, op);
    }
    return result;
  }
}
