package qnext.external.services.common.http;

import qnext.client.http.HTTPConnect;

/**
 * Serves the web requests of a service.
 */
public interface ServiceHttpServer
{
	/**
	 * @param requestType 1 GET, 2 POST, 3 resource request
	 * @return true when the request was answered
	 */
	boolean handleRequest(HTTPConnect hc, int requestType);
}
