/*
 * Holds one reply's type code, body and last-modified time and writes it to a connection's
 * response. send uses the type fixed at construction, and sendWithType dispatches on a code: HTML,
 * CSS, JavaScript and plain text are written as text, XML and JSON are gzipped when the client
 * accepts it, and images, Flash and pre-gzipped JavaScript go out as byte arrays with
 * lastModified. Codes 14 and 15 write chunked framing, 11, 12 and 18 send only a status line, and
 * 17 writes nothing but sets the finished flag that serve reads to stop. Static helpers format
 * HTTP dates on one shared GMT formatter and gzip byte arrays.
 */
package qnext.external.services.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Request;
import qnext.client.http.Response;
import qnext.external.services.core.log.Log;

public class HttpResponse {
    
    /**
     * Only the XML and JSON branches read this switch; no other type is compressed here.
     */
    private static final boolean compressionEnabled = true; 
    
    private static final String httpVersion = "HTTP/1.1";

    protected static final String OK_STATUS_LINE = httpVersion
            + " 200 OK ";

    protected static final String MOVED_STATUS_LINE = httpVersion
            + " 301 Moved Permanently ";

    protected static final String NOT_MODIFIED_STATUS_LINE = httpVersion
            + " 304 Not Modified ";

    protected static final String NOT_FOUND_STATUS_LINE = httpVersion
            + " 404 Not Found ";

    protected static final String FORBIDDEN_STATUS_LINE = httpVersion
            + " 403 Forbidden ";

    protected static final String MIME_HTML = "text/html";

    protected static final String MIME_CSS = "text/css";

    protected static final String MIME_JSON = "text/json";

    protected static final String MIME_TEXT = "text/plain";

    protected static final String CHARSET_UTF8_SUFFIX = "; charset=UTF-8";

    protected static final String MIME_XML = "application/xml";

    protected static final String MIME_JAVASCRIPT = "application/x-javascript";

    protected static final String MIME_FLASH = "application/x-shockwave-flash";

    protected static final String MIME_OCTET_STREAM = "application/octet-stream";

    protected static final String MIME_JPEG = "image/jpeg";

    protected static final String MIME_GIF = "image/gif";

    protected static final String MIME_PNG = "image/x-png";

    protected static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    protected static final String ENCODING_GZIP = "gzip";

    protected static final String HEADER_TRANSFER_ENCODING = "Transfer-Encoding";

    protected static final String ENCODING_CHUNKED = "chunked";

    protected static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";

    protected static final String ATTACHMENT_PREFIX = "attachment; filename=";

    protected static final String HEADER_LOCATION = "Location";

    /**
     * Date format of HTTP headers
     */
    private static final String HTTP_DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss zzz";

    /**
     * Locale.US keeps day and month names in English, and the static block sets the zone to GMT,
     * so zzz prints GMT.
     */
    private static final SimpleDateFormat httpDateFormat = new SimpleDateFormat(
            HTTP_DATE_PATTERN, Locale.US);

    // interval of time (~30 days) to set expiration for a cache entry
    public static final long CACHE_MAX_AGE_MILLIS = 30 * (24 * 60 * 60 * 1000L);

    static {
        final TimeZone gmt = TimeZone.getTimeZone("GMT");
        httpDateFormat.setTimeZone(gmt);
    }

    /**
     * Dispatched in sendWithType; the case labels there give the meaning of each code.
     */
    protected int responseType;

    /**
     * String or StringBuffer for text types, byte[] for binary, chunk and raw types, and a String
     * URL for a redirect; a body of the wrong kind fails with ClassCastException at the cast.
     */
    protected Object body;

    /**
     * Milliseconds since the epoch; passed to Response.send for binary types and compared at
     * whole-second precision in isNotModified.
     */
    protected long lastModified;

    /**
     * Set only by type 17; serve stops serving the connection once this is true.
     */
    private boolean finished;

    public  HttpResponse(final int responseType, final Object body, final long lastModified){
        this.responseType = responseType;
        this.body = body;
        this.lastModified = lastModified;
    }


    public HttpResponse(final int responseType, final Object body) {
        // Defaults the last-modified time to now, so isNotModified matches only a header date at
        // or after creation.
        this(responseType, body, System.currentTimeMillis());
    }

    public boolean send(final HTTPConnect connect) {
        return this.sendWithType(connect, this.responseType);
    }

    /**
     * The result is false only when a write in the chunk, last-chunk or raw-bytes branch reports
     * failure; every other branch returns true.
     */
    public boolean sendWithType(final HTTPConnect connect, final int type) {
        final Response response = connect.response;
        boolean ok = true; //required as an indicator for chunked return

        connect.request.putHeader("Connection", "Keep-Alive");

        switch (type) {
        case 0: // HTML
            if (this.body instanceof String) {
                response.out((String) this.body);
            } else if (this.body instanceof StringBuffer) {
                response.out((StringBuffer) this.body);
            }

            response.addHeader("Content-Type", MIME_HTML
                    + CHARSET_UTF8_SUFFIX);
            response.commit(OK_STATUS_LINE, false);
            break;
        case 1: // CSS
            if (this.body instanceof String) {
                response.out((String) this.body);
            } else if (this.body instanceof StringBuffer) {
                response.out((StringBuffer) this.body);
            } else {
                // CSS is the only text branch that throws for a body that is neither String nor
                // StringBuffer.
                throw new IllegalArgumentException(
                        "Response CSS data is not a valid type : " + this.body);
            }

            response.addHeader("Content-Type", MIME_CSS);
            response.commit(OK_STATUS_LINE, false);
            break;
        case 2: // JavaScript
            if (this.body instanceof String) {

                response.out((String) this.body);
            } else if (this.body instanceof StringBuffer) {
                response.out((StringBuffer) this.body);
            }

            response.addHeader("Content-Type", MIME_JAVASCRIPT
                    + CHARSET_UTF8_SUFFIX);
            response.commit(OK_STATUS_LINE, false);
            break;
        case 3: // XML
            boolean isGzipped = false;
            // If gzip is accepted and succeeds, sendGzipped has already sent the whole reply with
            // its headers; the plain path runs only when gzip was not accepted or returned null.
            if (compressionEnabled &&  true == RequestContext.acceptsGzip(connect)) {
                isGzipped = sendGzipped(this.body, response, MIME_XML);
            }

            if (false == isGzipped) {
                if (this.body instanceof String) {
                    response.out((String) this.body);
                } else if (this.body instanceof StringBuffer) {
                    response.out((StringBuffer) this.body);
                }
                response.addHeader("Content-Type", MIME_XML);
                response.commit(OK_STATUS_LINE, false);
            }
            break;
        case 4: // JSON
            boolean compressed = false;
            if (compressionEnabled && true == RequestContext.acceptsGzip(connect)) {
                compressed = sendGzipped(this.body, response, MIME_JSON);
            }

            if (false == compressed) {
                if (this.body instanceof String) {
                    response.out((String) this.body);
                } else if (this.body instanceof StringBuffer) {
                    response.out((StringBuffer) this.body);
                }
                response.addHeader("Content-Type", MIME_JSON
                        + CHARSET_UTF8_SUFFIX);
                response.commit(OK_STATUS_LINE, false);

            }

            break;
        case 5: // plain text
            if (this.body instanceof String) {
                response.out((String) this.body);
            } else if (this.body instanceof StringBuffer) {
                response.out((StringBuffer) this.body);
            }
            response.addHeader("Content-Type", MIME_TEXT);
            response.commit(OK_STATUS_LINE, false);
            break;
        case 6: // Flash
            response.send((byte[]) this.body, MIME_FLASH, this.lastModified,
                    false);
            break;
        case 7: // JPEG
            response.send((byte[]) this.body, MIME_JPEG, this.lastModified,
                    false);
            break;
        case 8: // GIF
            response.send((byte[]) this.body, MIME_GIF, this.lastModified,
                    false);
            break;
        case 9: // PNG
            // 304 when the If-Modified-Since date is not older than lastModified.
            if (this.isNotModified(connect.request)) {
                response.addHeader("Content-Type", MIME_PNG);
                response.commit(NOT_MODIFIED_STATUS_LINE, false);
            } else {
                response.send((byte[]) this.body, MIME_PNG, this.lastModified,
                        false);
            }
            break;

        // Status-only replies with no body and no content type.
        case 11: // not found
            response.commit(NOT_FOUND_STATUS_LINE, false);
            break;
        case 12: // forbidden
            response.commit(FORBIDDEN_STATUS_LINE, false);
            break;
        case 13: // gzipped JavaScript
            // The body is already gzipped bytes and is sent as they are.
            response.addHeader(HEADER_CONTENT_ENCODING, ENCODING_GZIP);
            response.send((byte[]) this.body, MIME_JAVASCRIPT, this.lastModified, false);

            break;
        case 14: // chunk
            try {
                // Length of chunk data in bytes
                final byte[] sizeLine = (Integer
                        .toHexString(((byte[]) this.body).length) + "\r\n")
                        .getBytes("US-ASCII");
                ok = connect.response.send(sizeLine);
            } catch (final UnsupportedEncodingException ex) {
                Log.log(ex, Log.LogLevel.ERROR);
            }

            // Write chunk data to client
            if (false == ok) {
                return false;
            }
            ok = response.send((byte[]) this.body);

            // Write new line
            if (false == ok) {
                return false;
            }
            try {
                final byte[] crlf = ("\r\n").getBytes("US-ASCII");
                ok = connect.response.send(crlf);
            } catch (final UnsupportedEncodingException ex) {
                Log.log(ex, Log.LogLevel.ERROR);
            }
            break;
        // This writes the terminator but does not mark the response finished; only type 17 does.
        case 15: // last chunk
            // Write termination and terminating CRLF
            try {
                final byte[] lastChunk = ("0" + "\r\n\r\n").getBytes("US-ASCII");
                ok = connect.response.send(lastChunk);
            } catch (final UnsupportedEncodingException ex) {
                Log.log(ex, Log.LogLevel.ERROR);
            }
            break;
        case 16: // raw bytes
            // Writes the bytes with no headers and no framing.
            ok = response.send((byte[]) this.body);
            break;
        case 17: // no content, finish
            // Nothing is written; serve reads this flag and returns false.
            this.setFinished(true);
            break;
        case 18: // redirect
            // The body must be the target URL as a String; the reply is a permanent 301.
            response.addHeader(HEADER_LOCATION, (String) this.body);
            response.commit(MOVED_STATUS_LINE, false);
            break;
        default:
            // Nothing is written for an unknown code and the method still returns true.
            Log.log("Passed unknown response type: " + type, Log.LogLevel.FATAL,
                    true);
            break;
        }
        return ok;
    }

    public void addNoCacheHeader(final HTTPConnect connect) {
        connect.response.addHeader("Cache-Control", "no-cache");
    }

    /**
     * Sends the data gzipped with the given mime type.
     *
     * @param data
     * @param response
     * @param mimeType
     * @return true if the compressed data was sent
     */
    protected boolean sendGzipped(final Object data, final Response response,
            final String mimeType) {
        // Only String and StringBuffer bodies are turned into UTF-8 bytes; the result is sent with
        // the charset suffix added to the MIME type.
        String str = null;
        if (data instanceof String) {
            str = (String) data;
        } else if (data instanceof StringBuffer) {
            str = data.toString();
        }

        byte[] ascii = null;
        try {
            ascii = str.getBytes("utf-8");
        } catch (final UnsupportedEncodingException ex) {
            Log.log(ex);
            ascii = new byte[0];
        }

        final byte[] gzData = HttpResponse.gzip(ascii);

        // gzip returns null only after an IOException; false then lets sendWithType send the plain
        // body.
        if (null != gzData) {
            response.addHeader(
                    HttpResponse.HEADER_CONTENT_ENCODING,
                    HttpResponse.ENCODING_GZIP);
            response.send(gzData, mimeType + CHARSET_UTF8_SUFFIX,
                    this.lastModified, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param request
     * @return true if the request carries an If-Modified-Since date not older than lastModified
     */
    protected boolean isNotModified(final Request request) {
        final String ifModifiedSince = request
                .getHeader("If-Modified-Since");

        if (null == ifModifiedSince) {
            return false;
        }

        Date ifModifiedSinceTimestamp = null;
        // A fresh formatter is built on each call, so parsing never waits on the lock around the
        // shared one.
        final DateFormat df = new SimpleDateFormat(HTTP_DATE_PATTERN, Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            ifModifiedSinceTimestamp = df.parse(ifModifiedSince);
        } catch (final ParseException ex) {
            Log.log(ex);
            return false;
        }

        // Both times are cut to whole seconds because HTTP dates carry none; lastModified 10999 ms
        // against a header of 10 s compares 10 <= 10 and gives 304.
        if ((null != ifModifiedSinceTimestamp)
                && (this.lastModified / 1000 <= ifModifiedSinceTimestamp.getTime() / 1000)) {

            return true;
        }

        return false;
    }

    //
    // ----------------------------------------------------------
    // Static Utility methods
    // ---------------------------------------------------------
    //

    /**
     * @param b
     * @return the gzipped bytes, or null on failure
     */
    public static byte[] gzip(final byte[] b) {
        byte[] ret = null;
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // close writes the gzip trailer, so the bytes are read only after it.
            final GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(b);
            gos.flush();
            gos.close();
            ret = bos.toByteArray();
        } catch (final IOException ie) {
            Log.log(ie);
        }

        return ret;
    }

    /**
     * Formats a date for HTTP headers; the shared formatter is not
     * thread-safe, hence the lock.
     *
     * @param timestamp
     * @return the formatted date
     */
    public static final String formatHttpDate(final Date timestamp) {
        String httpDate;
        synchronized (httpDateFormat) {
            httpDate = httpDateFormat.format(timestamp);
        }

        return httpDate;
    }

    protected void addContentLength(final Response response,
            final long contentLength) {
        response.addHeader("Content-Length", String.valueOf(contentLength));
    }

    protected void addDateHeader(final Response response) {
        response.addHeader("Date", HttpResponse.formatHttpDate(new Date()));
    }

    protected void addExpiresHeader(final Response response) {
        final Date expires = new Date();
        // The Expires date is now plus 2,592,000,000 ms, exactly 30 days.
        expires.setTime(expires.getTime() + CACHE_MAX_AGE_MILLIS);
        response.addHeader("Expires", HttpResponse.formatHttpDate(expires));
    }

    /**
     * Quotes a file name for Content-Disposition, encoding it as the client
     * expects.
     *
     * @param resourceName
     * @param connect
     * @return the quoted file name
     */
    protected String encodeFilename(String resourceName,
            final HTTPConnect connect) {
        if (RequestContext.isUrlEncodedClient(connect)) {
            try {
                resourceName = URLEncoder.encode(resourceName, "UTF-8");
                // URLEncoder turns spaces into +, which is changed to %20; my file.txt becomes
                // my%20file.txt.
                resourceName = resourceName.replaceAll("\\+", "%20");
            } catch (final UnsupportedEncodingException ex) {
                Log.log(ex);
            }
        }
        else if ( RequestContext.isBase64Client(connect) && !RequestContext.isLegacyBrowser(connect) ) {
            byte[] utfData = null;
            try {
                utfData = resourceName.getBytes("UTF-8");
                // Builds the MIME encoded-word form; a.txt becomes =?UTF-8?B?YS50eHQ=?=.
                String token = java.util.Base64.getEncoder().encodeToString(utfData);
                token = token.replaceAll("\r\n", "");
                resourceName = "=?UTF-8?B?" + token + "?=";
            } catch (final UnsupportedEncodingException ue) {
                Log.log(ue);
            }
        }

        // Every branch ends here, so a client matching neither test gets the raw name in double
        // quotes.
        resourceName = '"' + resourceName + '"';

        return resourceName;
    }

    public boolean isFinished() {
        return this.finished;
    }

    protected void setFinished(final boolean finished) {
        this.finished = finished;
    }

}
