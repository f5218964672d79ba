package qnext.external.services.lib.archive.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes files and folders (with their contents) into a zip stream as they are added.
 */
public final class ZipWriter {

    private final ZipOutputStream zip;
    /**
     * False by default, in which case a folder is added as an empty entry only.
     */
    private boolean recursive;

    private ZipWriter(OutputStream out) {
        zip = new ZipOutputStream(out);
    }

    public static ZipWriter create(OutputStream out) {
        return new ZipWriter(out);
    }

    /** @param recursive a folder is added with everything in it */
    public void configure(boolean recursive) {
        this.recursive = recursive;
    }

    public void addFile(File file) throws IOException {
        add(file, file.getName());
    }

    private void add(File file, String name) throws IOException {
        if (file.isDirectory()) {
            // A trailing "/" marks the entry as a folder in the zip format.
            zip.putNextEntry(new ZipEntry(name + "/"));
            zip.closeEntry();
            // listFiles gives null when the folder cannot be read; then only the folder entry is
            // written.
            File[] items = recursive ? file.listFiles() : null;
            for (int i = 0; null != items && i < items.length; i++) {
                // Inner names always use "/", whatever the platform separator is.
                add(items[i], name + "/" + items[i].getName());
            }
            return;
        }
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(file.lastModified());
        zip.putNextEntry(entry);
        // The file is closed even when writing fails; the entry is then left open.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                zip.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        zip.closeEntry();
    }

    /** Adds an entry of that name holding what the stream gives, dated lastModified. */
    public void addEntry(String name, InputStream in, Long lastModified) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(lastModified.longValue());
        zip.putNextEntry(entry);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            zip.write(buffer, 0, n);
        }
        zip.closeEntry();
    }

    public void finish() throws IOException {
        // Writes the zip's closing directory without closing the underlying stream; nothing may be
        // added after this.
        zip.finish();
        zip.flush();
    }
}
