/*
 * Declares serve, which handles one connection in a numbered mode and reports whether serving
 * should continue.
 */
package qnext.external.services.http;

import qnext.client.http.HTTPConnect;

public interface ResourceHandler{

    public static final int MODE_STATIC  = 1;
    public static final int MODE_ENCODED = 2;
    public static final int MODE_RESOURCE = 3;

	public boolean serve(HTTPConnect connect, final int mode);
}
