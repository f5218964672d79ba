/*
 * Wraps an HTTP connection as a chat request, classifying it by which parameters it carries and
 * extracting the XML payload of message requests. The chat handler calls getRequestType to choose
 * a branch and, for type 100, getXmlRequest for the body.
 */
package qnext.external.services.gtc.session;

import qnext.client.http.HTTPConnect;
import qnext.external.services.http.RequestContext;
import qnext.external.services.gtc.GtcLog;

public final class GtcHttpRequest extends RequestContext
{
    private static final String OPERATION_PARAM = "message";
    private static final String TEXT_PARAM = "text";
    private static final String EMOTICON_PARAM = "emoticonid";

    public GtcHttpRequest(HTTPConnect connect)
    {
        super(connect);
    }

    private String getOperation()
    {
        return getParameter(OPERATION_PARAM);
    }

    public String getXmlRequest()
    {
        // Get request type
        String buf = getOperation();
        if (null == buf) {
            GtcLog.warn(15
                , "XML request can be get only if operation is 'message'", true);
            return null;
        }
        // An empty message parameter means the XML comes from the text query value instead; a
        // non-empty one is itself the XML.
        if (buf.length() <= 0) {
            buf = getQuery(TEXT_PARAM);
            if (null == buf) {
                GtcLog.warn(15, "Cannot get request XML", true);
                return null;
            }
        }
        return buf;
    }

    @Override
    public String getQuery(String name)
    {
        return connection.request.getQuery(name);
    }

    public int getRequestType()
    {
        int result = -1;
        // Only presence counts, so an empty message still yields 100; with neither parameter the
        // result stays -1.
        if (null != getOperation()) { // First priority goes to the message operation
            result = 100;
        }
        else if (null != getParameter(EMOTICON_PARAM)) {
            result = 101;
        }
        return result;
    }
}
