package qnext.external.services.lib.audio.applet.jlgui.skin;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

/**
 * A skin archive (.wsz, a ZIP file of bitmaps); entry names are found regardless of case and
 * folder.
 */
public class SkinArchive
{
    private final InputStream in;

    /**
     * Keys are lower-cased base names without any folder; values are the raw entry bytes.
     */
    private final Map entries = new HashMap();

    public SkinArchive(InputStream in)
    {
        this.in = in;
    }

    /**
     * Reads the archive; a missing stream or an archive without entries throws IOException.
     */
    public void open() throws IOException
    {
        if (null == in)
            throw new IOException("No skin archive");
        ZipInputStream zip = new ZipInputStream(in);
        try
        {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while (null != (entry = zip.getNextEntry()))
            {
                if (entry.isDirectory())
                    continue;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int n;
                // Each entry is read to its end before getNextEntry moves on.
                while ((n = zip.read(buffer)) > 0)
                    out.write(buffer, 0, n);
                String name = entry.getName();
                // "skins/Main.BMP" becomes "main.bmp". Entries sharing a base name in different
                // folders overwrite each other, and the later one wins.
                name = name.substring(name.lastIndexOf('/') + 1).toLowerCase();
                entries.put(name, out.toByteArray());
            }
        }
        finally
        {
            // Closing the ZIP stream also closes the stream given to the constructor.
            zip.close();
        }
        // An archive holding only directories counts as empty too.
        if (entries.isEmpty())
            throw new IOException("Not a skin archive");
    }

    /**
     * @return the decoded image of the entry; a missing or unreadable entry throws IOException
     */
    public Image loadImage(String name) throws IOException
    {
        // The name is lower-cased to match the keys; it must be a base name without a folder.
        byte[] data = (byte[]) entries.get(name.toLowerCase());
        if (null == data)
            throw new IOException("Skin image missing: " + name);
        Image image = ImageIO.read(new ByteArrayInputStream(data));
        if (null == image)
            throw new IOException("Skin image unreadable: " + name);
        return image;
    }
}
