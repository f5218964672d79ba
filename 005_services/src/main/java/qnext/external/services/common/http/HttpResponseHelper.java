package qnext.external.services.common.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Response;

/**
 * An answer to a web request: a response code and its data. Base codes: 0 error (text), 3 and 4
 * script text (JSONP), 5 a resource file ({bytes, mime type}), 12 forbidden, 14 a part of a
 * streamed body (bytes), 15 the end of a streamed body; other codes give 404.
 */
public abstract class HttpResponseHelper implements HttpResult
{
	protected final int responseCode;
	protected final Object responseData;

	/**
	 * The data must match the code: Object[] {byte[], String} for 5, byte[] for 14.
	 */
	protected HttpResponseHelper(int responseCode, Object responseData)
	{
		this.responseCode = responseCode;
		this.responseData = responseData;
	}

	public boolean send(HTTPConnect connection)
	{
		return sendResponse(connection, responseCode);
	}

	public boolean sendResponse(HTTPConnect connection, int op)
	{
		Response response = connection.response;
		switch (op)
		{
			case 3:
			case 4:
				// The body is the text of the data as UTF-8; null data sends an empty script.
				return response.send(text().getBytes(StandardCharsets.UTF_8), "text/javascript; charset=UTF-8",
					System.currentTimeMillis(), false);
			case 5:
			{
				Object[] resource = (Object[])responseData;
				return response.send((byte[])resource[0], (String)resource[1], System.currentTimeMillis(), true);
			}
			case 12:
				return response.commit("HTTP/1.1 403 Forbidden", false);
			case 14:
				return response.send((byte[])responseData);
			case 15:
				// The end of a streamed body sends nothing more here.
				return true;
			case 0:
				// The error text is written before the status is committed.
				response.out(text());
				return response.commit("HTTP/1.1 500 Internal Server Error", false);
			default:
				return response.commit("HTTP/1.1 404 Not Found", false);
		}
	}

	private String text()
	{
		return null == responseData ? "" : responseData.toString();
	}

	/** Marks the answer as not to be cached. */
	protected void prepareResponse(HTTPConnect connection)
	{
		connection.response.addHeader("Cache-Control", "no-cache");
	}

	protected void setContentLength(Response response, long length)
	{
		response.addHeader("Content-Length", Long.toString(length));
	}

	/** The file name for a Content-Disposition header: quoted, UTF-8 percent-encoded. */
	protected String encodeFilename(String name, HTTPConnect connection)
	{
		try
		{
			// URLEncoder turns spaces into '+', so they are changed to %20: "my file.txt" gives
			// "\"my%20file.txt\"".
			return "\"" + URLEncoder.encode(name, "UTF-8").replace("+", "%20") + "\"";
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java platform supports UTF-8, so this branch is not reached in practice.
			return "\"" + name + "\"";
		}
	}
}
