package qnext.external.services.gtc.session;

import qnext.external.services.http.HttpResponse;

/**
 * HTTP response of the web group text chat.
 */
public class GtcResponse extends HttpResponse {
    /**
     * Adds no behaviour; passes an explicit timeout to HttpResponse.
     */
    public GtcResponse(int type, Object data, long timeout) {
        super(type, data, timeout);
    }

    public GtcResponse(int type, Object data) {
        super(type, data);
    }
}
