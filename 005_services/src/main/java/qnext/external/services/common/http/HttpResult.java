package qnext.external.services.common.http;

import qnext.client.http.HTTPConnect;

/**
 * The answer to a web request, sent on the request's connection.
 */
public interface HttpResult
{
	/**
	 * Returns whether the answer could be sent.
	 */
	boolean send(HTTPConnect connection);
}
