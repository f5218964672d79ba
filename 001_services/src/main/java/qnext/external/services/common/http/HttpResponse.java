package qnext.external.services.common.http;

import qnext.client.http.HTTPConnect;

/**
 * The answer to one web request.
 */
public interface HttpResponse
{
	/**
	 * @return false when the connection refused it
	 */
	boolean send(HTTPConnect context);
}
