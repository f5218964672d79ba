package qnext.services.emoticon;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Stand-in for the host client: one emoticon: its text tag, file name, protocol and a drawn face icon.
 */
public class Emoticon
{
    private final String protocol, tag, filename;
    private final ImageIcon icon;

    /** A face whose mouth is a smile (1), a frown (-1) or straight (0); a wink closes one eye. */
    Emoticon(String protocol, String tag, String filename, int mouth, boolean wink)
    {
        this.protocol = protocol;
        this.tag = tag;
        this.filename = filename;
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.YELLOW);
        g.fillOval(0, 0, 15, 15);
        g.setColor(Color.BLACK);
        g.drawOval(0, 0, 15, 15);
        g.fillOval(4, 4, 2, 3);
        if (wink)
            g.drawLine(9, 5, 12, 5);
        else
            g.fillOval(10, 4, 2, 3);
        if (mouth == 0)
            g.drawLine(4, 11, 11, 11);
        else
            g.drawArc(4, mouth > 0 ? 6 : 10, 8, 5, mouth > 0 ? 200 : 20, 140);
        g.dispose();
        icon = new ImageIcon(img);
    }

    public String getProtocol()
    {
        return protocol;
    }

    public String getTag()
    {
        return tag;
    }

    public String getFilename()
    {
        return filename;
    }

    public ImageIcon getIcon()
    {
        return icon;
    }

    /** The icon as PNG bytes. */
    public byte[] getData()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            ImageIO.write((BufferedImage) icon.getImage(), "png", out);
        }
        catch (IOException e)
        {
            return null;
        }
        return out.toByteArray();
    }
}
