package qnext.external.services.lib.external.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Checksum of the start of a file, which both ends of a transfer compute to tell whether the
 * bytes they hold are the same (resume check).
 */
public final class HashUtil {

    private HashUtil() {
    }

    /**
     * The CRC-32 of the first length bytes of the file (fewer when the file is shorter), mixed
     * with the number of bytes read.
     */
    public static long computeHash(File file, long length) throws IOException {
        CRC32 crc = new CRC32();
        long read = 0;
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[65536];
            // Reading stops at length or at the end of the file, whichever comes first.
            while (read < length) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - read));
                if (n < 0) {
                    break;
                }
                crc.update(buffer, 0, n);
                read += n;
            }
        } finally {
            in.close();
        }
        // The high bits hold the byte count and the low 32 bits the CRC. For example, 100 bytes
        // read give (100 << 32) ^ crc, so equal CRCs over different lengths still differ.
        return (read << 32) ^ crc.getValue();
    }
}
