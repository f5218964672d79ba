/*
 * Declares accept and reject tests for system paths, plus an accept test for URLs.
 */
package qnext.external.services.lib.filter;

import java.net.URL;

import qnext.external.services.lib.external.util.path.SystemPath;

public interface ResourceFilter {

	public boolean accepts(SystemPath path);

	public boolean rejects(SystemPath path);
	
	public boolean accepts(URL url);
}
