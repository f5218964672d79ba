/*
 * Implements UrlOpener by handing each URL to BaseAPI.activateBrowser and reporting any exception
 * as a warning instead of throwing it.
 */
package qnext.external.services.irc.qnext.misc;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.irc.core.UrlOpener;
import qnext.services.api.BaseAPI;

public class BrowserUrlOpener implements UrlOpener {

	private final BaseAPI api;

	public BrowserUrlOpener( BaseAPI api ) {
		this.api = api;
	}

	/** The target is ignored; the url is always opened in the browser. */
	public void openUrlInTarget( String url, String target ) {
		try {
			api.activateBrowser( url );
		} catch ( Exception e ) {
			ErrorReporter.report( e, ErrorReporter.ErrorLevel.WARNING );
		}
	}

	public void openUrl( String url ) {
		openUrlInTarget( url, "_blank" );
	}

	public void openDefaultUrl() {
		// The default address is whatever api returns for the key URLQC, passed on unchanged.
		String defaultUrl = api.getURL( "URLQC" );
		openUrl( defaultUrl );
	}

}
