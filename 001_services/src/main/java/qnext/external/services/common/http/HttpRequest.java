package qnext.external.services.common.http;

import java.util.Iterator;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Part;

/**
 * One web request to a service, with typed access to its parameters.
 */
public abstract class HttpRequest
{
	private static final String CALLBACK_PARAM = "callback";

	protected final HTTPConnect context;

	protected HttpRequest(HTTPConnect context)
	{
		this.context = context;
	}

	public HTTPConnect getConnection()
	{
		return context;
	}

	public String getPath()
	{
		return context.request.getPath();
	}

	public String getParam(String name)
	{
		return context.request.getParam(name);
	}

	/**
	 * The uploaded file of that name when there is one, else the parameter's text.
	 */
	public <T> T getParamValue(String name)
	{
		// Uploaded parts are searched first, so a file field wins over a plain parameter of the
		// same name.
		for(Iterator it = context.request.getParts().iterator(); it.hasNext();)
		{
			Part part = (Part)it.next();
			if(name.equals(part.getName()))
			{
				// This is an unchecked cast: a caller expecting the wrong type gets
				// ClassCastException where it uses the result.
				return (T)part;
			}
		}
		return (T)getParam(name);
	}

	/**
	 * @throws IllegalStateException when the parameter is missing
	 * @throws NumberFormatException when it is neither "true" nor "false"
	 */
	public boolean getBooleanParam(String name)
	{
		String value = getParam(name);
		if(null == value)
		{
			throw new IllegalStateException("Missing parameter " + name);
		}
		// Case is ignored, so "TRUE" and "False" are both accepted.
		if("true".equalsIgnoreCase(value))
		{
			return true;
		}
		if("false".equalsIgnoreCase(value))
		{
			return false;
		}
		throw new NumberFormatException(name + "=" + value);
	}

	public byte[] getBody()
	{
		return context.request.getBody();
	}

	/**
	 * The name of the JavaScript function that a JSONP answer calls.
	 */
	public String getCallback()
	{
		return getParam(CALLBACK_PARAM);
	}
}
