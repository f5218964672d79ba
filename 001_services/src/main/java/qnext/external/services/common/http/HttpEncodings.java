package qnext.external.services.common.http;

import qnext.client.http.HTTPConnect;

/**
 * What the browser of a request accepts.
 */
public final class HttpEncodings
{
	private HttpEncodings()
	{
	}

	/**
	 * True when the Accept-Encoding header of the request names gzip.
	 */
	public static boolean supportsGzip(HTTPConnect conn)
	{
		String accept = conn.request.getHeader("Accept-Encoding");
		// A missing header means no gzip. The match ignores case and finds gzip inside any longer
		// token too.
		return null != accept && accept.toLowerCase().indexOf("gzip") >= 0;
	}
}
