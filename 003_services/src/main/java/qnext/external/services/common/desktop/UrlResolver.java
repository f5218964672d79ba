package qnext.external.services.common.desktop;

import java.net.MalformedURLException;
import java.net.URL;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.logging.AppLogger.LogLevel;
import qnext.external.services.api.actions.UrlProvider;
import qnext.services.api.BaseAPI;

/**
 * Utility implementation of the UrlProvider. This implementation requires BaseAPI for looking for urls.
 * It also defines a default url to be used when a url is not found for the specified uid name.
 */
public class UrlResolver implements UrlProvider{

	/** The default url. */
	private final static String DEFAULT_URL = "http://www.vendor.example/";
	
	/** The client base api. Used to get urls. */
	private final BaseAPI baseAPI;
	
	/**
	 * Creates new instance using the specified api.
	 * @param api the api to be used for looking urls
	 * @throws NullPointerException if the api is null.
	 */
	public UrlResolver(BaseAPI api){
		if(null==api){
			throw new NullPointerException("BaseAPI");
		}
		this.baseAPI = api;
	}
	
	/**
	 * Looks up the 'url' for the specified uid/name.
	 * If url is not found the default url is used.
	 * @param uid the uid to looked for
	 * @return the url found or the default url, never null.
	 * @throws NullPointerException if the uid is null.
	 */
	protected final String resolveUrl(String uid) throws NullPointerException{
		if(null==uid){
			throw new NullPointerException("uidUrl");
		}
		// A null from the api is the only case replaced by the default; an empty or malformed
		// string is returned as is.
		String result = baseAPI.getURL(uid);
		if(null==result){
			AppLogger.log("Cannot find URL uid="+uid+". Default will be used: "+DEFAULT_URL, LogLevel.ERROR, false);
			result = DEFAULT_URL;
		}
		return result;
	}

	@Override
	public String getUrl(String uid) throws NullPointerException{
		return resolveUrl(uid);
	}

	/**
	 * Parses the specified string to an URL object.
	 * @param url the string to be parsed to an url
	 * @param failfast true to throw an exception in case of failure
	 * @return the created url object or null if exception occurred in failfast = false mode.
	 * @throws IllegalArgumentException if failfast is true and 
	 * and invalid url string is specified. The original exception is wrapped.
	 */
	protected final URL parseUrl(String url, boolean failfast) throws IllegalArgumentException{
		URL result = null;
		try {
			// A null string also ends up in the catch, since the URL constructor reports it as
			// malformed.
			result = new URL(url);
		} catch (MalformedURLException mue) {
			AppLogger.log(mue, LogLevel.ERROR);
			// With failfast false the failure is only logged and null is returned.
			if(true==failfast){
				throw new IllegalArgumentException(mue);
			}
		}
		return result;
	}
	
	@Override
	public URL findUrl(String uid) throws NullPointerException{
		// Parsing is tried in order: the resolved string, then the URL of key "URLUK", then the
		// default, and only the last one may throw.
		URL result = parseUrl(getUrl(uid), false);
		if(null==result){
			result = parseUrl(getUrl("URLUK"), false);
			if(null==result){
				// Failfast here so the method ends with an exception rather than returning null if
				// even the default cannot be parsed.
				result = parseUrl(DEFAULT_URL, true);
			}
		}
		return result;
	}

}
