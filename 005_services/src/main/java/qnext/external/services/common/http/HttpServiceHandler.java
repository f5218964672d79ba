package qnext.external.services.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.AbstractService;
import qnext.services.api.CommonAPI;

/**
 * Serves a service's web requests. The subclass reads the operation from the request and answers it; a request without an
 * operation gets one of the service's resource files (named in resources), read from the
 * folder of the service class.
 */
public abstract class HttpServiceHandler
{
	/**
	 * The list of resource file names the handler may serve; anything else gets 404.
	 */
	protected final CommonAPI api;
	protected final List resources = new ArrayList();
	protected String appName;
	protected final Zone zone = new Zone();

	protected HttpServiceHandler(CommonAPI api)
	{
		this.api = api;
	}

	/** The zone the answers are about. */
	protected class Zone
	{
		public String getZoneName()
		{
			return getService().getDisplayName();
		}
	}

	/** Answers the request (the host ends the response afterwards). */
	public boolean handle(HTTPConnect connect)
	{
		// The request is built with operation -1; the subclass finds the operation afterwards.
		HttpRequestHelper request = createRequest(connect, -1);
		HttpResult result = handle(request);
		if (null == result)
			result = createResponse(0, "Cannot answer " + connect.getResource());
		result.send(connect);
		// True even when sending fails; the result of send is not passed on.
		return true;
	}

	/** The operation of the request; -1 when it names none. */
	protected int operationCode(HttpRequestHelper request)
	{
		return -1;
	}

	public abstract HttpRequestHelper createRequest(HTTPConnect connect, int operationCode);

	public abstract HttpResult createResponse(int responseCode, Object content);

	/** Requests without an operation of the subclass get a resource file. */
	public HttpResult handle(HttpRequestHelper request)
	{
		return handleFileRequest(request);
	}

	protected abstract AbstractService getService();

	protected abstract Class getServiceClass();

	/** One of the resource files, by the last name of the request's resource; else 404. */
	protected HttpResult handleFileRequest(HttpRequestHelper request)
	{
		String name = request.getResourceName();
		// Only names listed in resources are read, so no other file of the class's folder is
		// served.
		if (null == name || false == resources.contains(name))
			return createResponse(404, null);
		// A name without a leading '/' is looked up in the package folder of the service class.
		InputStream in = getServiceClass().getResourceAsStream(name);
		if (null == in)
			return createResponse(404, null);
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end; with an 8192-byte buffer it never returns 0.
			for (int n; (n = in.read(buffer)) > 0;)
				bytes.write(buffer, 0, n);
			in.close();
			String mime = URLConnection.guessContentTypeFromName(name);
			// The name-based guess may not know .css, so it is set here; other unknown names
			// become application/octet-stream.
			if (null == mime && name.endsWith(".css"))
				mime = "text/css";
			return createResponse(5, new Object[] { bytes.toByteArray(), null == mime ? "application/octet-stream" : mime });
		}
		catch (IOException e)
		{
			return createResponse(0, e.getMessage());
		}
	}
}
