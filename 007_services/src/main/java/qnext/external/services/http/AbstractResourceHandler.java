/*
 * Serves web resources for a handler. serve builds a request context through the subclass's
 * createRequest and answers a root request with the processed index.html. In resource mode it
 * answers only names listed in passthroughFiles, choosing HTML, script or style processing by the
 * file ending, and otherwise falls back to createFallbackResponse; other modes go to
 * buildResponse. Content is read with ResourceAPI.readHTML against the subclass's resource class
 * and expanded recursively: %IMPORT(...)% markers in HTML and CSS, and import calls and HTML_TEXT
 * markers in scripts. applyTemplate then swaps the fixed tokens for the debug flag, trace mode,
 * title, zone name, help URL and servicePrefix.
 */
package qnext.external.services.http;

import java.io.File;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qnext.client.http.HTTPConnect;
import qnext.external.services.core.text.html.template.TemplateFiller;
import qnext.external.services.core.log.Log;
import qnext.external.services.server.ServerSettings;
import qnext.services.api.CommonAPI;
import qnext.services.api.ResourceAPI;

/**
 * Subclasses supply the request context, the settings and the resource class; serve is final, so
 * behaviour changes only through the protected hooks.
 */
public abstract class AbstractResourceHandler implements ResourceHandler {

    protected static final boolean debugMode = false;

    private static final String jsExtension = ".js";

    private static final String bundleSuffix = "_all.js";

    private final Map   cache = new LinkedHashMap();

    /**
     * The separator to use in a path
     */
    protected static final String pathSeparator = "/";

    /**
     * The default directory in which to serve web content
     */
    private static final String webRootDir = pathSeparator + "wwwroot";

    /**
     * The relative location of the services js files
     */
    private static final String scriptsDir = "scripts/js/services";

    /**
     * The relative location of the build directory for services
     */
    private static final String buildDir = "build/services";

    /**
     * The relative location of the services resources
     */
    private static final String resourcesDir = "resources";

    private static final ResourceLocator emptyLocator = (ResourceLocator) null;

    /**
     * The common API of the client
     */
    protected final CommonAPI commonApi;


    /**
     * Files that are served by name with import and template processing
     */
    protected Set<String> passthroughFiles;


    /**
     * The value that replaces %QNEXT_SERVICE_ID_PREFIX% in templates
     */
    protected String servicePrefix;

    /**
     * applyTemplate builds its data array in the same order, so each token pairs with the value at
     * its index. The first two tokens are whole JavaScript statements, which lets the served
     * script's default debug and trace settings be overwritten.
     */
    private final static String[] replaceTokens = { "isDEBUG = false;",
            "TRACE_MODE = 'none';", "%TITLE_SERVICE%", "%ZONE_NAME%",
            "%URL_HELP%", "%QNEXT_SERVICE_ID_PREFIX%" };

    /**
     * Group 1 is the path, which may hold no %, ( or ); for example %IMPORT(common/header.html)%
     * yields common/header.html.
     */
    private final static String importRegex = "%IMPORT\\(([^%()]*)\\)%";

    private final static Pattern importPattern = Pattern.compile(importRegex);

    /**
     * Quotes around the path are optional and excluded from group 1, so url('img/a.png') and
     * url(img/a.png) both give img/a.png.
     */
    private final static String urlRegex = "url\\(['\"]*([^%()'\"]*)['\"]*\\)";

    private final static Pattern urlPattern = Pattern.compile(urlRegex);

    /**
     * The match includes the trailing semicolon, so the whole statement is replaced by the
     * imported script text.
     */
    private final static String qnextImportRegex = "QNEXT_IMPORT\\('([^%()'\"]*)'\\);";

    private final static Pattern qnextImportPattern = Pattern
            .compile(qnextImportRegex);

    /**
     * No semicolon is matched here, because the call is replaced by a string literal that sits
     * inside an expression.
     */
    private final static String htmlTextRegex = "HTML_TEXT\\('([^%()'\"]*)'\\)";

    private final static Pattern htmlTextPattern = Pattern
            .compile(htmlTextRegex);

    /**
     * The backreference \2 makes the closing quote match the opening one; group 1 is the attribute
     * name and group 3 is the value.
     */
    private final static String idRegex = "(id|widgetId)=([\"|'])([^\"']*)\\2";

    private final static Pattern idPattern = Pattern.compile(idRegex);

    /**
     * Only these four names are served by the pass-through branch of serve; subclasses can add
     * more to the set after this constructor runs.
     */
    protected AbstractResourceHandler(final CommonAPI commonApi) {
        this.commonApi = commonApi;
        this.passthroughFiles = new HashSet<String>();
        this.passthroughFiles.add("index.html");
        this.passthroughFiles.add("content.html");
        this.passthroughFiles.add("embed.js");
        this.passthroughFiles.add("common_ex.css");
    }

    /**
     * @return whether caching is allowed
     */
    protected boolean allowCaching() {
        return true;
    }

    /**
     * Maps a context to the codes used by HttpResponse.sendWithType: HTML 0, script 2, style 1,
     * checked in that order, so a context with both HTML and script yields 0; -1 when none is set.
     */
    @SuppressWarnings("unused")
    protected int resolveResponseType(final RequestContext context) {
        if (null != context.getHtml()) {
            return 0;
        } else if (null != context.getScript()) {
            return 2;
        } else if (null != context.getStyle()) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * This default returns null, which makes serve log an error and return false for every
     * non-resource mode.
     */
    public HttpResponse buildResponse(final RequestContext context) {
        return null;
    }

    /**
     * A null result makes serve log the connection and return false.
     */
    protected abstract RequestContext createRequest(final HTTPConnect connect,
            int mode);

    protected abstract HttpResponse newResponse(final int responseType,
            final Object data);

    /**
     * Should override this method to provide settings for this HTTP server
     *
     * @return the server settings class
     */
    protected abstract ServerSettings getSettings();

    protected abstract Class getResourceClass();

    @Override
    public String toString() {
        return this.getSettings().getName(5) + " HTTP Server";
    }

    // ----------------------------------------------------------
    // Resource body and content loading
    // ----------------------------------------------------------

    protected String resolveImports(final RequestContext context, final String path) {
        String content = null;
        if (null == content) {
            // If nothing can be read, content stays null, no imports or template are applied, and
            // the caller gets null.
            content = ResourceAPI.readHTML(getResourceClass(), path);
        }

        if (null != content) {
            // Each marker is resolved recursively, so nested imports expand depth first and every
            // fragment is template-filled by its own call.
            final Matcher m = importPattern.matcher(content);
            String importPath;
            while (m.find()) {
                importPath = resolveImports(context, m.group(1));
                // The matcher keeps scanning the original text while content is rewritten, so
                // later finds are unaffected; a marker that appears twice is replaced everywhere
                // on its first find.
                content = content.replace(m.group(0), importPath);
            }
        }

        if (null != content) {
            // Imported fragments were already filled in their own calls; this pass fills the
            // tokens of the outer file.
            content = applyTemplate(content);
        }

        return content;
    }

    protected String applyTemplate(final String src) {
        final boolean debug = this.getSettings().isDebugMode();
        // Trace mode comes from the log settings only in debug mode; otherwise the script always
        // gets 'none'.
        final String trace = debug ? getTraceMode() : "none";
        final String title = TemplateFiller.escape(this.getSettings().getName(6));
        final String zoneName = TemplateFiller.escape(this.commonApi.getZoneName());
        final URL url = this.getSettings().getUrl(this.commonApi, 6, 1);
        // With debug off and no trace, the first two values equal their tokens exactly, so the
        // template keeps its defaults.
        final String[] replaceData = {
                "isDEBUG = " + debug + ";",
                "TRACE_MODE = '" + trace + "';",
                title,
                zoneName, url.toExternalForm(),
                this.servicePrefix };
        return TemplateFiller.fill(src, replaceTokens, replaceData);
    }


    /**
     * Unlike resolveImports, the template is filled before imports are expanded, and each imported
     * script is filled by its own recursive call.
     */
    protected String loadScript(final RequestContext context, final String path) {
        String content = null;
        if (null == content) {
            content = ResourceAPI.readHTML(getResourceClass(), path);
        }

        if (null == content) {
            return null;
        }

        String qnextScriptContent = applyTemplate(content);

        // Resolve QNEXT_IMPORT() calls
        final Matcher m = qnextImportPattern.matcher(qnextScriptContent);
        while (m.find()) {
            // A missing imported script returns null here, and String.replace throws
            // NullPointerException on a null replacement.
            final String importScript = loadScript(context, m.group(1));
            qnextScriptContent = qnextScriptContent.replace(m.group(0),
                    importScript);
        }

        // replace HTML_TEXT() and the ids inside the imported HTML
        final Matcher mHtml = htmlTextPattern.matcher(qnextScriptContent);
        while (mHtml.find()) {
            // Single quotes become &quot; and each line break is prefixed with a backslash, so
            // the HTML can sit inside a single-quoted JavaScript string literal.
            String importHTML = resolveImports(context, mHtml.group(1))
                    .replaceAll("'", "&quot;").replaceAll("(\r?\n|\r)", " \\\\$1");
            // id='name' ==> id="'+id+'name"
            final Matcher mId = idPattern.matcher(importHTML);
            // Single quotes are already &quot; at this point, so only double-quoted ids match;
            // id="box" becomes id="'+id+'box", building the id at run time from a script variable
            // named id inside the enclosing literal.
            while (mId.find()) {
                importHTML = importHTML.replace(mId.group(0),
                        mId.group(1) + "=\"'+id+'" + mId.group(3) + "\"");
            }
            // The ' characters in the fragment now come only from the id rewrite, so wrapping it
            // in single quotes forms one valid literal.
            qnextScriptContent = qnextScriptContent.replace(mHtml.group(0),
                    "'" + importHTML + "'");
        }

        return qnextScriptContent;
    }

    /**
     * nestedPath is this stylesheet's directory relative to the top one, ending in a separator, or
     * empty; its length is read before any null check, so it must not be null.
     */
    protected String loadStyle(final RequestContext context, final String path,
            final String nestedPath) {
        String content = null;
        if (null == content) {
            content = ResourceAPI.readHTML(getResourceClass(), path);
        }

        if (null == content) {
            return null;
        }


        // URL resolution
        final String prefix = context.getParameter("url");

        // only rewrite when there is a prefix or a nested path
        if (null != prefix || 0 < nestedPath.length()) {
            final Matcher m = AbstractResourceHandler.urlPattern.matcher(content);
            // Example: prefix base/, nestedPath css/ and url('/img/a.png') give
            // url(base/css/img/a.png); the rewritten form drops the quotes.
            while (m.find()) {
                String url = m.group(0);
                String suffix = m.group(1);

                // absolute URLs are left as they are
                if (suffix.startsWith("http")) {
                    continue;
                }
                // strip the leading separator
                if (suffix.startsWith(AbstractResourceHandler.pathSeparator)) {
                    suffix = suffix.substring(1);
                }

                final StringBuffer newUrl = new StringBuffer("url(");
                if (null != prefix) {

                    newUrl.append(escapeCssUrl(prefix));
                }
                if (null != nestedPath) {
                    newUrl.append(nestedPath);
                }
                if (null != suffix) {
                    newUrl.append(suffix);
                }
                newUrl.append(")");

                // StringBuffer is accepted as a CharSequence; every identical url() in the text is
                // rewritten at once.
                content = content.replace(url, newUrl);
            }
        }

        // Imports are expanded after this file's urls are rewritten, so an imported file's urls
        // are rewritten only in its recursive call, with the longer nested path.
        final Matcher m2 = AbstractResourceHandler.importPattern
                .matcher(content);
        while (m2.find()) {
            final String url = m2.group(0);

            final String importPath = m2.group(1);

            // directory of the imported file, relative to this one
            final String nested = importPath.substring(0, importPath
                    .lastIndexOf(AbstractResourceHandler.pathSeparator) + 1);

            // Directories accumulate: a file in css/ that imports sub/x.css rewrites x.css's urls
            // under css/sub/.
            final String importCSS = loadStyle(context, importPath, nestedPath
                    + nested);
            content = content.replace(url, importCSS);
        }

        return content;
    }

    /**
     * Escapes a value for use inside an unquoted CSS url() token.
     */
    private static String escapeCssUrl(final String value) {
        // Parentheses, both quotes and backslash get a backslash; control characters, space and
        // DEL become a hex escape plus a space, so a tab becomes \9 followed by a space.
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c == '(' || c == ')' || c == '\'' || c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c <= ' ' || c == 0x7f) {
                sb.append('\\').append(Integer.toHexString(c)).append(' ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ----------------------------------------------------------
    // Resource Finite State Machine
    // ----------------------------------------------------------

    // Override to provide responses for resources that are not pass-through files
    protected HttpResponse createFallbackResponse(@SuppressWarnings("unused") final RequestContext context) {
        return null;
    }

    /**
     * Returns true while more output is expected on the connection: true after a root response,
     * false after any failure, otherwise the negation of the response's finished flag.
     */
    public final boolean serve(final HTTPConnect connect, final int mode) {
        boolean serverMore = true;

        RequestContext context = createRequest(connect, mode);

        HttpResponse response = null;

        // A root request gets index.html in every mode; if that fails, the request falls through
        // to the dispatch below.
        if (null != context && context.isRoot()) {
            response = createResponse(this.resolveImports(context, "index.html"), 0);

            if (null != response) {
                response.send(connect);
                return true;
            }
        }

        if (null != context) {
            // 1. Pass-through files with template processing
            if (MODE_RESOURCE == mode) {
                final String filename = context.getRequestedFile();
                if (this.passthroughFiles.contains(filename)) {
                    // Endings are plain suffix tests, checked in this order; a name ending in
                    // embed.js is always loaded from the common directory.
                    if (filename.endsWith("html")) {
                        response = createResponse(this.resolveImports(context, filename),
                                0);
                    } else if (filename.endsWith("js")) {
                        final String script = this.loadScript(context,
                                filename.endsWith("embed.js") ? "common/embed.js"
                                        : filename);
                        // Code 2 selects the JavaScript branch of HttpResponse.sendWithType, as 1
                        // selects CSS and 0 selects HTML.
                        response = createResponse(script,
                                2);
                    } else if (filename.endsWith("css")) {
                        final String css = this.loadStyle(context, filename, "");
                        response = createResponse(css,
                                1);
                    }
                }

                if (null == response) {
                    response = this.createFallbackResponse(context);
                }
            } else {
                // 2. Dynamic responses
                response = buildResponse(context);
            }

            if (null != response) {
                response.send(connect);
                // Only a type 17 response sets the finished flag and ends serving here.
                serverMore = !response.isFinished();

            } else {
                if (MODE_RESOURCE == mode) {
                    Log.log("Cannot provide resource on request: "
                            + context.getResourceName(),
                            Log.LogLevel.ERROR, false);
                } else {
                    Log.log("Cannot create response on request: " + context,
                            Log.LogLevel.ERROR, false);
                }
                serverMore = false;
            }
        } else {
            Log.log("Cannot create request from " + connect,
                    Log.LogLevel.ERROR, false);
            serverMore = false;
        }
        return serverMore;
    }

    /**
     * Null content yields a null response, which serve treats as a resource it cannot provide.
     */
    protected HttpResponse createResponse( final String content, final int type ) {
        HttpResponse res = null;
        if( null != content ) {
            res = new HttpResponse(type, content );
        }
        return res;
    }

    private void clearState() {
    }

    private String nameFor(final RequestContext ctx) {
        return null;
    }

    private File resolveFile(final String relativePath, final int type) {
        return null;
    }

    private final Object loadResource(final String resource, final int type) {
        return null;
    }

    private static final byte[] readFileBytes(final File file) {
        return null;
    }

    private final HttpResponse buildResponseFor(final RequestContext context) {
        return null;
    }

    protected String getTraceMode() {
        // The key is the settings prefix plus WebTraceMode, with none as the default.
        return Log.getString(this.getSettings().getPrefix() + "WebTraceMode", "none");
    }
}
