package qnext.external.services.common.http;

import java.io.UnsupportedEncodingException;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Response;

/**
 * A response code with its payload; sendResponse writes it to the connection.
 */
public class HttpResponder implements HttpResponse, HttpCodes
{
	protected final int code;
	protected final Object payload;

	public HttpResponder(int code, Object payload)
	{
		this.code = code;
		this.payload = payload;
	}

	public boolean send(HTTPConnect context)
	{
		// Sends with the code this response was made with.
		return sendResponse(context, code);
	}

	/**
	 * Sends the payload the way the code says (see HttpCodes); an unknown code is a server error.
	 */
	public boolean sendResponse(HTTPConnect context, int code)
	{
		Response response = context.response;
		switch(code)
		{
		case SEND_TEXT:
			return response.send(bytes(payload), "text/plain; charset=UTF-8", System.currentTimeMillis(), false);
		case SEND_XML:
			return response.send(bytes(payload), "text/xml; charset=UTF-8", System.currentTimeMillis(), false);
		case SEND_SCRIPT:
			return response.send(bytes(payload), "text/javascript; charset=UTF-8", System.currentTimeMillis(), false);
		case SEND_DATA:
			// Data with no bytes answers 404 rather than an empty body.
			if(null == payload)
			{
				return response.commit("HTTP/1.1 404 Not Found", false);
			}
			return response.send((byte[])payload, contentType((byte[])payload), System.currentTimeMillis(), true);
		case NOT_FOUND:
			return response.commit("HTTP/1.1 404 Not Found", false);
		case FORBIDDEN:
			return response.commit("HTTP/1.1 403 Forbidden", false);
		case SEND_PART:
			// Parts go out as they are, with no type. SEND_END then ends the body without writing
			// anything.
			return response.send((byte[])payload);
		case SEND_END:
			return true;
		default:
			// Any other code answers 500.
			return response.commit("HTTP/1.1 500 Internal Server Error", false);
		}
	}

	/**
	 * Announces the length of the body that follows.
	 */
	protected void addRange(Response response, long length)
	{
		response.addHeader("Content-Length", String.valueOf(length));
	}

	/**
	 * The file name quoted for a Content-Disposition header.
	 */
	protected String formatFileName(String fileName, HTTPConnect context)
	{
		// Double quotes become single quotes so the name cannot close the quoted value early. The
		// name a"b comes out as "a'b".
		return "\"" + fileName.replace('"', '\'') + "\"";
	}

	private static byte[] bytes(Object text)
	{
		// A null payload sends an empty body.
		if(null == text)
		{
			return new byte[0];
		}
		try
		{
			return text.toString().getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this is not expected to happen.
			return new byte[0];
		}
	}

	/**
	 * The type of image bytes by their signature; other bytes are a plain octet stream.
	 */
	protected static String contentType(byte[] data)
	{
		// Each check requires more bytes than it reads, so shorter data is an octet stream.
		if(data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8)
		{
			return "image/jpeg";
		}
		if(data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G')
		{
			return "image/png";
		}
		if(data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F')
		{
			return "image/gif";
		}
		return "application/octet-stream";
	}
}
