package qnext.external.services.http;

import qnext.client.http.HTTPConnect;

/**
 * One web request as a resource handler reads it: the requested file and its kind (page, script,
 * style), the parameters, and what the browser accepts.
 */
public class RequestContext {

    protected final HTTPConnect connection;

    public RequestContext(final HTTPConnect connect) {
        this.connection = connect;
    }

    /**
     * Parameter of the query or of a posted form.
     */
    public String getParameter(final String name) {
        return connection.request.getParam(name);
    }

    /**
     * Parameter of the query alone.
     */
    public String getQuery(final String name) {
        return connection.request.getQuery(name);
    }

    /**
     * The path of the request.
     */
    public String getResourceName() {
        return connection.getResource();
    }

    /**
     * The last segment of the path: "" for a folder such as "/zone/".
     */
    public String getRequestedFile() {
        final String path = getResourceName();
        if (null == path) {
            return "";
        }
        // lastIndexOf gives -1 when there is no '/', so the whole path comes back;
        // "/zone/chat.html" gives "chat.html".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * A request for the folder itself, without parameters.
     */
    public boolean isRoot() {
        // A query parameter also makes the request not the root, e.g. "/zone/?message=x".
        return 0 == getRequestedFile().length() && 0 == connection.request.countQuery();
    }

    public String getHtml() {
        return fileOfType(".html", ".htm");
    }

    public String getScript() {
        return fileOfType(".js", null);
    }

    public String getStyle() {
        return fileOfType(".css", null);
    }

    private String fileOfType(final String extension, final String other) {
        // The extension test ignores case, but the name comes back as requested: "/a/Page.HTML"
        // gives "Page.HTML". No match gives null.
        final String file = getRequestedFile().toLowerCase();
        return (file.endsWith(extension) || (null != other && file.endsWith(other))) ? getRequestedFile() : null;
    }

    @Override
    public String toString() {
        return "Request " + getResourceName();
    }

    private static String header(final HTTPConnect connect, final String name) {
        final String value = connect.request.getHeader(name);
        // A missing header reads as "", so the checks below never see null.
        return null == value ? "" : value;
    }

    public static boolean acceptsGzip(final HTTPConnect connect) {
        return header(connect, "Accept-Encoding").toLowerCase().contains("gzip");
    }

    /**
     * Browsers that read URL-encoded file names (Internet Explorer, Chrome, Safari).
     */
    public static boolean isUrlEncodedClient(final HTTPConnect connect) {
        final String agent = header(connect, "User-Agent");
        // Any of the four words anywhere in the agent is enough.
        return agent.contains("MSIE") || agent.contains("Trident") || agent.contains("Chrome") || agent.contains("Safari");
    }

    /**
     * Browsers that read RFC 2047 (base64) file names (Gecko).
     */
    public static boolean isBase64Client(final HTTPConnect connect) {
        // An agent that holds both "Gecko" and one of the words above passes both tests, so the
        // order in which callers test them decides.
        return header(connect, "User-Agent").contains("Gecko");
    }

    /**
     * Old browsers (Netscape 4 and earlier) that read neither form.
     */
    public static boolean isLegacyBrowser(final HTTPConnect connect) {
        final String agent = header(connect, "User-Agent");
        // Agents that start with Mozilla/4 but say "compatible" are not counted as legacy.
        return agent.startsWith("Mozilla/4") && !agent.contains("compatible");
    }
}
