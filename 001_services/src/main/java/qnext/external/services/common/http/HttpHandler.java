package qnext.external.services.common.http;

import java.util.ArrayList;
import java.util.List;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.ServiceConstant;
import qnext.services.api.CommonAPI;
import qnext.services.api.ResourceAPI;

/**
 * Base of a service's web server. It answers the requests whose path starts with
 * "/&lt;appName&gt;/": a path naming one of the service's web files (resources under "http/" beside
 * the service class) gets that file, any other path is handed to handleRequest.
 */
public abstract class HttpHandler implements ServiceHttpServer
{
	private static final String RESOURCE_FOLDER = "http/";
	private static final String INDEX_PAGE = "index.html";

	protected final CommonAPI api;

	/**
	 * Style sheets that the service's pages link.
	 */
	protected List styleSheets = new ArrayList();

	/**
	 * Name of the web application, the first segment of its paths.
	 */
	protected String appName;

	protected HttpHandler(CommonAPI api)
	{
		this.api = api;
	}

	public boolean handleRequest(HTTPConnect hc, int requestType)
	{
		// appName must be set before requests arrive, or the prefix becomes "/null/".
		String prefix = "/" + appName + "/";
		String path = hc.request.getPath();
		// A path outside the application is left unanswered (false).
		if(null == path || false == path.startsWith(prefix))
		{
			return false;
		}
		String name = path.substring(prefix.length());
		// The bare application path opens index.html only when there are no parameters. With
		// parameters it goes to handleRequest.
		if(0 == name.length() && 0 == hc.request.countParams())
		{
			name = INDEX_PAGE;
		}
		// Web files are tried first, so a file name hides any request handling of the same path.
		byte[] resource = findResource(name);
		if(null != resource)
		{
			sendingResource(hc, name);
			return hc.response.send(resource, resourceType(name), System.currentTimeMillis(), true);
		}
		// A resource request (type 3) that names no web file is never dispatched.
		if(3 == requestType)
		{
			return false;
		}
		HttpResponse response = handleRequest(createRequest(hc, requestType));
		if(null == response)
		{
			return false;
		}
		return response.send(hc);
	}

	/**
	 * The bytes of the web file, or null when the name is not one (or leaves the folder).
	 */
	protected byte[] findResource(String name)
	{
		// Only names directly in the folder pass. Separators and ".." are refused, so "../x" and
		// "a/b.css" both give null.
		if(0 == name.length() || name.indexOf("..") >= 0 || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0)
		{
			return null;
		}
		return ResourceAPI.getServiceResource(getServiceClass(), RESOURCE_FOLDER + name);
	}

	protected static String resourceType(String name)
	{
		// The type is matched by extension, ignoring case, so "LOGO.PNG" is image/png.
		String lower = name.toLowerCase();
		if(lower.endsWith(".html") || lower.endsWith(".htm"))
		{
			return "text/html; charset=UTF-8";
		}
		if(lower.endsWith(".css"))
		{
			return "text/css";
		}
		if(lower.endsWith(".js"))
		{
			return "text/javascript";
		}
		if(lower.endsWith(".png"))
		{
			return "image/png";
		}
		if(lower.endsWith(".gif"))
		{
			return "image/gif";
		}
		if(lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
		{
			return "image/jpeg";
		}
		return "application/octet-stream";
	}

	/**
	 * Tells the service that its web file is being sent, as the host does, so that it adds its
	 * headers; by default nothing.
	 */
	protected void sendingResource(HTTPConnect hc, String name)
	{
	}

	/**
	 * Answers a request that names no web file; by default through its request type.
	 */
	protected HttpResponse handleRequest(HttpRequest request)
	{
		return dispatch(request);
	}

	protected abstract int getRequestType(HttpRequest request);

	public abstract HttpRequest createRequest(HTTPConnect c, int requestType);

	public abstract HttpResponse createResponse(int responseType, Object data);

	public abstract HttpResponse dispatch(HttpRequest request);

	protected abstract ServiceConstant getServiceInfo();

	protected abstract Class getServiceClass();
}
