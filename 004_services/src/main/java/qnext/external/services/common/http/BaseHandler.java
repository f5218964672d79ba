package qnext.external.services.common.http;

import java.util.ArrayList;
import java.util.List;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.ExtensionConstants;
import qnext.services.api.CommonAPI;

/**
 * Base of a service's web handler: each request is made into a request object, routed to an
 * action, and the response that the action builds is sent. Resource requests are left to the
 * host, which serves the files itself.
 */
public abstract class BaseHandler implements ServiceHttpServer
{
	protected final CommonAPI api;

	/** Style sheets that the handler's pages link. */
	protected List stylesheets = new ArrayList();

	/** Title of the handler's pages. */
	protected String title;

	protected BaseHandler(CommonAPI api)
	{
		this.api = api;
	}

	/**
	 * Routes a GET (1) or POST (2) request and sends its response.
	 *
	 * @return false when nothing answered the request, or its response could not be sent
	 */
	public boolean handleRequest(HTTPConnect connect, int requestType)
	{
		// Request type 3 gets false before any request object is built. Only the other types reach
		// route.
		if (3 == requestType) {
			return false;
		}
		HttpDateFormatter response = route(createRequest(connect, requestType));
		// A null response means no action answered. The caller then gets false and may answer the
		// request another way.
		if (null == response) {
			return false;
		}
		return response.send(connect);
	}

	/**
	 * Picks the response for a request; by default through its action code.
	 */
	protected HttpDateFormatter route(RequestEncodingUtils request)
	{
		// Subclasses can override this to choose a response before the action code is used.
		return dispatch(request);
	}

	/**
	 * The response for an action that no subclass handles: none.
	 */
	public HttpDateFormatter dispatch(RequestEncodingUtils request)
	{
		// Returning null here makes handleRequest return false for any action a subclass leaves
		// unhandled.
		return null;
	}

	protected String getAccountPath()
	{
		return api.getAccountPath();
	}

	public abstract int resolveAction(RequestEncodingUtils request);

	public abstract RequestEncodingUtils createRequest(HTTPConnect connect, int requestType);

	public abstract HttpDateFormatter createResponse(int actionCode, Object payload);

	protected abstract ExtensionConstants getConstants();

	protected abstract Class getServiceClass();
}
