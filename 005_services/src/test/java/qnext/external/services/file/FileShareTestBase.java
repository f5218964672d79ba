package qnext.external.services.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;

import qnext.client.ZoneHost;
import qnext.services.api.ServiceAPI;

/**
 * Opens the file zone as the launcher does, sharing a temporary folder tree:
 * Docs (list, download) holds report.txt, notes.txt and sub/deep.txt; Drop (list, upload) is empty;
 * Secret (list only) holds hidden.txt. Opened once the zone's scan has indexed the shares.
 */
public abstract class FileShareTestBase {

    protected File root;
    protected File docs;
    protected File drop;
    protected ZoneHost host;

    @Before
    public void openZone() throws Exception {
        // Port 0 asks for any free port, so get() takes the one in use from ZoneHost.getWebPort().
        System.setProperty("qnext.http.port", "0");
        root = Files.createTempDirectory("fss").toFile();
        // the host keeps what the zone saves in the account folder: one of the test's own
        System.setProperty("qnext.account", new File(root, "account").getPath());
        docs = new File(root, "docs");
        drop = new File(root, "drop");
        File secret = new File(root, "secret");
        new File(docs, "sub").mkdirs();
        drop.mkdirs();
        secret.mkdirs();
        write(new File(docs, "report.txt"), "quarterly report");
        write(new File(docs, "notes.txt"), "notes");
        write(new File(docs, "sub/deep.txt"), "deep file");
        write(new File(secret, "hidden.txt"), "hidden");
        // All three folders allow listing. Docs allows download, and Drop allows upload and
        // overwrite.
        String xml = "<virtual>"
                + folder("Docs", docs, true, false, false)
                + folder("Drop", drop, false, true, true)
                + folder("Secret", secret, false, false, false)
                + "</virtual>";
        // Stored before the host opens, so the zone starts with these folders.
        new ServiceAPI(null, "Ann").setInstanceData("file", xml, true);
        host = ZoneHost.open("file", false);
        host.settle();
        // the searches read the index of the zone's background scan: wait for its first pass
        for (int i = 0; i < 100 && false == getText("op=search&path=/&keyword=deep&callback=cb").contains("deep.txt"); i++) {
            Thread.sleep(50);
        }
    }

    @After
    public void closeZone() throws Exception {
        if (null != host) {
            host.close();
        }
        // Clears the stored folders, so the next test starts from the XML above.
        new ServiceAPI(null, "Ann").setInstanceData("file", null, true);
    }

    /**
     * One folder element, with list always true.
     */
    private static String folder(String name, File path, boolean download, boolean upload, boolean overwrite) {
        return "<folder name=\"" + name + "\" path=\"" + path.getAbsolutePath() + "\" list=\"true\" download=\""
                + download + "\" upload=\"" + upload + "\" overwrite=\"" + overwrite + "\"/>";
    }

    /**
     * Replaces the file's content with the text in UTF-8.
     */
    protected static void write(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** GET on the loopback port; the body, or "HTTP <code>" for an error. */
    protected static byte[] get(String query) throws IOException {
        URL url = new URL("http://127.0.0.1:" + ZoneHost.getWebPort() + "/PLFTHTTP/?" + query);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        int code = connection.getResponseCode();
        // An error comes back as the text "HTTP <code>" rather than an exception, so a failing
        // contains check shows the code in its message.
        if (code >= 400) {
            return ("HTTP " + code).getBytes("UTF-8");
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    protected static String getText(String query) throws IOException {
        return new String(get(query), "UTF-8");
    }
}
