package qnext.external.services.common.web;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.http.RequestEncodingUtils;

/**
 * A web request with its parameters: the answer's format (xml, json, ...), the JavaScript
 * callback to wrap it in, and whether the client waits for the body's length first.
 */
public class WebRequest extends RequestEncodingUtils
{
	private static final String FORMAT_KEY = "format";
	private static final String CALLBACK_KEY = "callback";
	private static final String BLOCKING_KEY = "blocking";

	private String format;

	public WebRequest(HTTPConnect connect)
	{
		super(connect);
		// The format is read once, here. setFormat can replace it, while the callback is read from
		// the request on every call.
		format = getParameter(FORMAT_KEY);
	}

	/**
	 * The value of the named parameter (query or form), or null.
	 */
	public String getParameter(String name)
	{
		return connect.request.getParam(name);
	}

	public String getRequestPath()
	{
		return getPath();
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	/**
	 * True when the answer is XML, which it is unless another format is asked for.
	 */
	public boolean isXml()
	{
		// A missing format means XML. The comparison ignores case, so "XML" also matches.
		return null == format || format.equalsIgnoreCase("xml");
	}

	public String getCallback()
	{
		return getParameter(CALLBACK_KEY);
	}

	public boolean isBlocking()
	{
		return requiresLengthHeader(connect);
	}

	/**
	 * True when the client asks to be told the body's length before it comes.
	 */
	public static boolean requiresLengthHeader(HTTPConnect connect)
	{
		// Only "true", in any case, turns blocking on. A missing or other value means false.
		return "true".equalsIgnoreCase(connect.request.getParam(BLOCKING_KEY));
	}
}
