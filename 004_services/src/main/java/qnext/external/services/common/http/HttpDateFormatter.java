package qnext.external.services.common.http;

import qnext.client.http.HTTPConnect;

/**
 * Base of a web response: a status that says how it is written, and the send that writes it on a
 * connection.
 */
public abstract class HttpDateFormatter
{
	/**
	 * The status is fixed when the response is made, and send always passes it to write as the
	 * reason.
	 */
	protected final int status;

	protected HttpDateFormatter(int status)
	{
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}

	/**
	 * Writes the response on the connection as its status says.
	 *
	 * @return false when the connection could not be written
	 */
	public boolean send(HTTPConnect connect)
	{
		return write(connect, status);
	}

	public abstract boolean write(HTTPConnect connect, int reason);
}
