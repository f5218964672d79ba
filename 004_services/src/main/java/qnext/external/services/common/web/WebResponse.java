package qnext.external.services.common.web;

import java.io.UnsupportedEncodingException;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Response;
import qnext.external.services.common.http.HttpDateFormatter;

/**
 * A web response whose status is one of the WebResponseCodes: text (XML or JavaScript) sent
 * whole, or the parts of a streamed body.
 */
public class WebResponse extends HttpDateFormatter implements WebResponseCodes
{
	private static final String MIME_XML = "text/xml; charset=UTF-8";
	private static final String MIME_JAVASCRIPT = "text/javascript; charset=UTF-8";

	/** The text or bytes to write. */
	protected Object content;

	/** Length of the body, or -1 when it is not known. */
	protected long length;

	public WebResponse(int status, Object content, long length)
	{
		super(status);
		this.content = content;
		this.length = length;
	}

	public WebResponse(int status, Object content)
	{
		// A length of -1 means prepare adds no Content-Length header.
		this(status, content, -1);
	}

	/**
	 * Readies the connection before the response adds its own headers: a known length is set.
	 */
	protected void prepare(HTTPConnect connect)
	{
		// Zero counts as a known length and gives "Content-Length: 0".
		if (0 <= length) {
			setContentLength(connect.response, length);
		}
	}

	protected void setContentLength(Response response, long contentLength)
	{
		response.addHeader("Content-Length", String.valueOf(contentLength));
	}

	@Override
	public boolean write(HTTPConnect connect, int reason)
	{
		boolean result = false;
		switch (reason) {
			case XML:
				result = sendText(connect, MIME_XML);
				break;

			case JAVASCRIPT:
				result = sendText(connect, MIME_JAVASCRIPT);
				break;

			case STREAM_CHUNK:
			case BODY_BYTES:
				// For these reasons the content must be a byte[], or the cast throws
				// ClassCastException.
				result = connect.response.send((byte[]) content);
				break;

			case STREAM_END:
			case BODY_END:
				// The end reasons close the session and ignore the content.
				connect.closeSession();
				result = true;
				break;

			default:
				// An unknown reason writes nothing and returns false.
				break;
		}
		return result;
	}

	private boolean sendText(HTTPConnect connect, String mimeType)
	{
		try {
			// The content may be any object; its String.valueOf text is sent as UTF-8.
			byte[] bytes = String.valueOf(content).getBytes("UTF-8");
			return connect.response.send(bytes, mimeType, System.currentTimeMillis(), false);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not expected to run.
			return false;
		}
	}
}
