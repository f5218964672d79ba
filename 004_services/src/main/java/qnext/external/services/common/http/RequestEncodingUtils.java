package qnext.external.services.common.http;

import qnext.client.http.HTTPConnect;

/**
 * Base of a web request made to a service: the connection it came on and its path, with the
 * header look-up that handlers use on a bare connection.
 */
public abstract class RequestEncodingUtils
{
	protected final HTTPConnect connect;

	protected RequestEncodingUtils(HTTPConnect connect)
	{
		this.connect = connect;
	}

	public HTTPConnect getConnection()
	{
		return connect;
	}

	/**
	 * The path of the request, without its query.
	 */
	public String getPath()
	{
		// The path is read from the connection on every call; it is not kept.
		return connect.request.getPath();
	}

	/**
	 * The value of the named header of the connection's request, or null.
	 */
	public static String getHeader(HTTPConnect connect, String name)
	{
		// This is static so a handler can read a header before a request object exists.
		return connect.request.getHeader(name);
	}
}
