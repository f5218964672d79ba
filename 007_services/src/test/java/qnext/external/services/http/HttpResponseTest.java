package qnext.external.services.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import qnext.client.http.HTTPConnect;

/**
 * Responses of each type sent over a real loopback connection: 304 for an unchanged file, gzipped
 * script and XML, redirect and forbidden.
 */
public class HttpResponseTest {

    /**
     * A whole second, so the second-precision HTTP date round-trips without rounding.
     */
    private static final long MODIFIED = 1700000000000L;
    /**
     * Non-ASCII characters take several bytes in UTF-8, so a byte-for-byte match shows no charset
     * conversion on the way.
     */
    private static final byte[] SCRIPT = "var s = '\u00e9\u20ac';".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, read back in open().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 4);
        server.createContext("/", (HttpExchange exchange) -> {
            HTTPConnect connect = new HTTPConnect(exchange, 0);
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/image.png")) {
                new HttpResponse(9, new byte[] { 1, 2, 3 }, MODIFIED).send(connect);
            } else if (path.equals("/script.js")) {
                new HttpResponse(13, HttpResponse.gzip(SCRIPT)).send(connect);
            } else if (path.equals("/data.xml")) {
                new HttpResponse(3, "<a>x</a>").send(connect);
            } else if (path.equals("/moved")) {
                new HttpResponse(18, "/index.html").send(connect);
            } else {
                new HttpResponse(12, "").send(connect);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private HttpURLConnection open(String path, String header, String value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + path).openConnection();
        // Redirects are not followed, so the 301 and its Location header reach the test.
        c.setInstanceFollowRedirects(false);
        if (null != header) {
            c.setRequestProperty(header, value);
        }
        return c;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads byte by byte until end of stream (-1).
        for (int n; (n = in.read()) >= 0;) {
            out.write(n);
        }
        return out.toByteArray();
    }

    @Test
    public void notModifiedOnlyWhenTheCopyIsCurrent() throws Exception {
        // One minute after the file's time counts as current (304); one hour before is stale and
        // gets the full body.
        String newer = HttpResponse.formatHttpDate(new Date(MODIFIED + 60000));
        String older = HttpResponse.formatHttpDate(new Date(MODIFIED - 3600000));
        assertEquals(304, open("/image.png", "If-Modified-Since", newer).getResponseCode());
        HttpURLConnection c = open("/image.png", "If-Modified-Since", older);
        assertEquals(200, c.getResponseCode());
        assertArrayEquals(new byte[] { 1, 2, 3 }, read(c.getInputStream()));
    }

    @Test
    public void gzippedBodiesArriveIntact() throws Exception {
        HttpURLConnection c = open("/script.js", null, null);
        assertEquals("gzip", c.getHeaderField("Content-Encoding"));
        // The body is asked for without Accept-Encoding yet still arrives gzipped, as it was
        // compressed beforehand. HttpURLConnection does not unzip it, so it is unzipped here.
        assertArrayEquals(SCRIPT, read(new GZIPInputStream(new ByteArrayInputStream(read(c.getInputStream())))));
        // A string body is compressed only because this client accepts gzip.
        c = open("/data.xml", "Accept-Encoding", "gzip");
        assertEquals("gzip", c.getHeaderField("Content-Encoding"));
        assertEquals("<a>x</a>", new String(read(new GZIPInputStream(c.getInputStream())), StandardCharsets.UTF_8));
    }

    @Test
    public void redirectAndForbidden() throws Exception {
        HttpURLConnection c = open("/moved", null, null);
        assertEquals(301, c.getResponseCode());
        assertEquals("/index.html", c.getHeaderField("Location"));
        assertEquals(403, open("/other", null, null).getResponseCode());
    }
}
