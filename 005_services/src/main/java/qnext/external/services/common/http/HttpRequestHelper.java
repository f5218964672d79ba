/*
 * Wraps one HTTPConnect and reads its request: named parameters with boolean and int conversion,
 * multipart form fields, the requested output format, the resource name, session and user IDs, and
 * browser detection from the User-Agent header. Most instance methods read connection.request on
 * each call and cache nothing, so they reflect the request as it is at that moment. The only state
 * kept here is format, set by setFormat and read by isXmlOutput and isJsonFormat. The static
 * helpers accept any HTTPConnect, and toString merges headers, query and params into one map for
 * logging.
 */
package qnext.external.services.common.http;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Request;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.lib.external.util.text.NumberParser;

public class HttpRequestHelper
{
	private static final String htmlParam = "html";
	private static final String scriptParam = "script";
	private static final String xmlParam = "xml";
	private static final String styleParam = "style";
	private static final String swfParam = "swf";
	private static final String gifParam = "gif";
	private static final String pngParam = "png";
	private static final String callbackParam = "callback";
	private static final String outputParam = "output";
	private static final String xmlAltParam = "xml";

	public static final String userAgentHeader = "User-Agent";
	public static final String acceptEncodingHeader = "Accept-Encoding";

	protected final HTTPConnect connection;
	/**
	 * With find(), matching starts at the first dot of the last path segment: "/a/b.json" gives
	 * "json", "/a/b.tar.gz" gives "tar.gz", and "/a.b/c" does not match, because a slash follows
	 * its dot.
	 */
	public static final String extensionRegex = "\\.([^/]+)$";
	public static final Pattern extensionPattern = Pattern.compile(extensionRegex);

	private String format;
	public static final String xmlFormat = "xml";
	public static final String jsonFormat = "json";

	public HttpRequestHelper(HTTPConnect connection)
	{
		this.connection = connection;
	}

	public HTTPConnect getConnection()
	{
		return connection;
	}

	public String getEncoding()
	{
		return connection.request.getEncoding();
	}

	public boolean isBinaryQuery()
	{
		return connection.request.isBinaryQuery();
	}

	public boolean isMultipart()
	{
		return connection.request.isMultipart();
	}

	public byte[] getBinaryQuery()
	{
		return connection.request.getBinaryQuery();
	}

	public String getParam(String name)
	{
		// A null name fails here with a named message instead of being passed on to the request.
		if (null == name)
			throw new NullPointerException("HTTP request parameter name");
		return connection.request.getParam(name);
	}

	/**
	 * The words are compared without regard to case. A missing parameter raises
	 * IllegalStateException, and any other word, such as "1", raises NumberFormatException.
	 */
	public boolean getBooleanParam(String name) throws IllegalStateException, NumberFormatException
	{
		final String value = getParam(name);
		if (null == value)
			throw new IllegalStateException("Parameter " + name + " is not specified");
		if ("true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value))
			return true;
		if ("false".equalsIgnoreCase(value) || "off".equalsIgnoreCase(value) || "no".equalsIgnoreCase(value))
			return false;
		throw new NumberFormatException("Parameter " + name + " value '" + value + "' is not boolean");
	}

	public final int getIntParam(String name, final int defaultValue)
	{
		return NumberParser.parseInt(getParam(name), defaultValue);
	}

	// Multipart form field: the value is the second line after its Content-Disposition line
	public String getFormValue(String query)
	{
		String res = null;
		try
		{
			byte[] array = connection.request.getBinaryQuery();
			// The whole binary body is decoded as UTF-8 before it is split into lines.
			String queryStr = new String(array, "utf-8");
			Collection<String> queryLinesCollection = new LinkedList<String>();

			int index;
			// Only lines ended by CRLF are collected, so text after the last CRLF never becomes a
			// line.
			while (-1 != (index = queryStr.indexOf("\r\n")))
			{
				queryLinesCollection.add(queryStr.substring(0, index));
				queryStr = queryStr.substring(index + 2);
			}
			// A contains test, so a header line such as name="title"; filename="x" also matches
			// the query "title".
			String queryLine = "Content-Disposition: form-data; name=\"" + query + "\"";
			Iterator<String> it = queryLinesCollection.iterator();
			while (it.hasNext())
			{
				if (it.next().contains(queryLine))
				{
					// If the matching header is one of the last two collected lines, next() throws
					// NoSuchElementException, which this method does not catch.
					it.next();
					res = it.next();
					break;
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			// In that case the error is logged and null is returned.
			DebugLog.logException(e);
		}
		return res;
	}

	public String getHtmlParam()
	{
		return this.getParam(htmlParam);
	}

	public String getXmlParam()
	{
		return this.getParam(xmlParam);
	}

	public String getGifParam()
	{
		return this.getParam(gifParam);
	}

	public String getPngParam()
	{
		return this.getParam(pngParam);
	}

	public String getScriptParam()
	{
		return this.getParam(scriptParam);
	}

	public String getStyleParam()
	{
		return this.getParam(styleParam);
	}

	public String getSwfParam()
	{
		return this.getParam(swfParam);
	}

	public String getCallbackParam()
	{
		return this.getParam(callbackParam);
	}

	public String getOutput()
	{
		String output = getParam(outputParam);
		if (null == output)
		{
			// fall back to the resource's file extension
			final String resource = getResource();
			// Example: with no output parameter and the resource "/feed.xml", the match starts at
			// the dot, and start()+1 skips it, giving "xml". With no match, the result stays null.
			final Matcher matcher = extensionPattern.matcher(resource);
			if (matcher.find())
				output = resource.substring(matcher.start() + 1);
		}
		return output;
	}

	public boolean isXmlOutput()
	{
		// A format set through setFormat wins. Otherwise only the explicit output parameter
		// counts, not the extension fallback used by getOutput.
		if (null != format && format.equals(xmlFormat))
			return true;
		final String output = getParam(outputParam);
		return null != output && output.equals(xmlAltParam);
	}

	public void setFormat(String frmt)
	{
		this.format = frmt;
	}

	public boolean isJsonFormat()
	{
		return null != format && format.equals(jsonFormat);
	}

	public int getSessionID()
	{
		return connection.getSessionID();
	}

	public int getSourceUID()
	{
		return connection.getSourceUID();
	}

	public int getDestinationUID()
	{
		return connection.getDestinationUID();
	}

	public boolean isIe()
	{
		return isInternetExplorer(connection);
	}

	public boolean isIe7()
	{
		return isIe7Static(connection);
	}

	public static String getHeader(HTTPConnect connect, String header)
	{
		return connect.request.getHeader(header);
	}

	public static boolean isGzipAccepted(HTTPConnect connect)
	{
		String acceptEncoding = getHeader(connect, acceptEncodingHeader);
		// This is a substring test, so any token that contains "gzip" counts.
		return null != acceptEncoding && -1 != acceptEncoding.indexOf("gzip");
	}

	public static boolean isInternetExplorer(HTTPConnect connect)
	{
		// These User-Agent checks are independent substring tests, so more than one of them can be
		// true for the same header.
		return -1 != getHeader(connect, userAgentHeader).indexOf("MSIE");
	}

	public static boolean isIe6(HTTPConnect connect)
	{
		return -1 != getHeader(connect, userAgentHeader).indexOf("MSIE 6");
	}

	public static boolean isIe7Static(HTTPConnect connect)
	{
		return -1 != getHeader(connect, userAgentHeader).indexOf("MSIE 7");
	}

	public static boolean isOpera(HTTPConnect connect)
	{
		return -1 != getHeader(connect, userAgentHeader).indexOf("Opera");
	}

	public static boolean isMozilla(HTTPConnect connect)
	{
		return -1 != getHeader(connect, userAgentHeader).indexOf("Mozilla");
	}

	public static boolean isSafari(HTTPConnect connect)
	{
		return -1 != getHeader(connect, userAgentHeader).indexOf("Safari");
	}

	public String getResource()
	{
		return connection.getResource();
	}

	/**
	 * Returns the text after the last slash: "/dir/page.html" gives "page.html", "/" gives "", and
	 * a resource with no slash gives null.
	 */
	public String getResourceName()
	{
		String result = null;
		final String res = getResource();
		final int slashIx = res.lastIndexOf('/');
		if (-1 != slashIx)
			result = res.substring(slashIx + 1);
		return result;
	}

	public boolean isRootWithoutParams()
	{
		final String res = getResource();
		final int paramCount = connection.request.countParams();
		// True only when the resource is exactly "/" and the request has no parameters at all.
		return res.equals("/") && 0 == paramCount;
	}

	private final void copyHeaders(Map resultMap)
	{
		Request req = this.connection.request;
		int countHeaders = req.countHeaders();
		for (int i = 0; i < countHeaders; i++)
		{
			String headerKey = req.getHeaderKey(i);
			String headerValue = req.getHeader(headerKey);
			resultMap.put(headerKey, headerValue);
		}
	}

	private final void copyQuery(Map resultMap)
	{
		Request req = this.connection.request;
		int countQueries = req.countQuery();
		for (int i = 0; i < countQueries; i++)
		{
			String queryKey = req.getQueryKey(i);
			String queryValue = req.getQuery(queryKey);
			resultMap.put(queryKey, queryValue);
		}
	}

	private final void copyParams(Map resultMap)
	{
		Request req = this.connection.request;
		int countParams = req.countParams();
		for (int i = 0; i < countParams; i++)
		{
			String paramKey = req.getParamKey(i);
			String paramValue = req.getParam(paramKey);
			resultMap.put(paramKey, paramValue);
		}
	}

	private final Map buildParamMap()
	{
		// Headers are copied first, then query values, then params. A later put replaces an
		// earlier one with the same key, so a param hides a header or query entry of the same
		// name.
		HashMap resultMap = new HashMap();
		this.copyHeaders(resultMap);
		this.copyQuery(resultMap);
		this.copyParams(resultMap);
		return resultMap;
	}

	@Override
	public String toString()
	{
		final Map resultMap = this.buildParamMap();
		return DebugLog.mapToString(getResource(), resultMap, 1);
	}

	/**
	 * Strips at most one leading slash from each side and compares the rest without regard to
	 * case: "/Index.html" equals "index.HTML", but "//a" and "a" differ, since their remaining
	 * lengths are 1 and 0.
	 */
	public static final boolean pathsEqual(String a, String b)
	{
		final int aOffset = a.startsWith("/") ? 1 : 0;
		final int bOffset = b.startsWith("/") ? 1 : 0;
		final int aLength = a.length() - aOffset;
		if (aLength != b.length() - bOffset)
			return false;
		return a.regionMatches(true, aOffset, b, bOffset, aLength);
	}
}
