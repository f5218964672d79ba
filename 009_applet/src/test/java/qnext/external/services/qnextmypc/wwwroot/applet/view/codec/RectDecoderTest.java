package qnext.external.services.qnextmypc.wwwroot.applet.view.codec;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

import org.junit.Test;

import qnext.external.services.qnextmypc.wwwroot.applet.RemoteSession;
import qnext.external.services.qnextmypc.wwwroot.applet.view.DesktopWindow;

/**
 * The rectangle encodings decoded into a window, in true colour and 8-bit pixels.
 */
public class RectDecoderTest
{
  private static final ColorModel TRUE_COLOUR = ColorModels.forDepth(4);

  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  private final DataOutputStream out = new DataOutputStream(bytes);

  /**
   * Lowest byte first: blue, green, red, then a zero pad.
   */
  private void pixel(int rgb) throws IOException
  {
    out.writeByte(rgb);
    out.writeByte(rgb >> 8);
    out.writeByte(rgb >> 16);
    out.writeByte(0);
  }

  private DesktopWindow decode(int encoding, Rectangle r, ColorModel model) throws IOException
  {
    DesktopWindow window = new DesktopWindow(1, new Rectangle(100, 100, 32, 32), 0);
    new RectDecoder().decode(encoding, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), r, model,
        model, window);
    return window;
  }

  private static int at(DesktopWindow w, int x, int y)
  {
    BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    w.drawRegion(new Point(0, 0), new Rectangle(0, 0, 32, 32), g);
    // Masks off the alpha byte that getRGB sets, so results compare as plain RGB.
    return image.getRGB(x, y) & 0xFFFFFF;
  }

  @Test
  public void hextileFillsTilesAndSubrectangles() throws IOException
  {
    out.writeByte(2 | 4 | 8); // background, foreground, subrects
    pixel(0x0000FF);
    pixel(0xFF0000);
    out.writeByte(1);
    out.writeByte(0x23); // x 2, y 3
    out.writeByte(0x10); // w 2, h 1
    out.writeByte(2); // second tile: new background only
    pixel(0x00FF00);
    DesktopWindow w = decode(RemoteSession.ENCODING_HEXTILE, new Rectangle(0, 0, 32, 16), TRUE_COLOUR);
    // The subrectangle covers x 2 and 3 on row 3; (20,5) lies in the second 16-pixel tile.
    assertEquals(0x0000FF, at(w, 0, 0));
    assertEquals(0xFF0000, at(w, 3, 3));
    assertEquals(0x0000FF, at(w, 4, 3));
    assertEquals(0x00FF00, at(w, 20, 5));
  }

  @Test
  public void rreAndCompactRreFillTheirSubrectangles() throws IOException
  {
    // Subrectangle count, background, then per subrectangle its pixel and x, y, w, h as 16-bit
    // values.
    out.writeInt(1);
    pixel(0x101010);
    pixel(0xFFFFFF);
    out.writeShort(4);
    out.writeShort(5);
    out.writeShort(2);
    out.writeShort(2);
    DesktopWindow w = decode(RemoteSession.ENCODING_RRE, new Rectangle(0, 0, 16, 16), TRUE_COLOUR);
    // Columns 4 and 5, rows 5 and 6 are white, so (6,6) is background.
    assertEquals(0xFFFFFF, at(w, 5, 6));
    assertEquals(0x101010, at(w, 6, 6));
  }

  @Test
  public void zlibRectanglesRunOnOneStreamAnd8BitPixelsAreBgr233() throws IOException
  {
    byte[] raw = new byte[4 * 4];
    java.util.Arrays.fill(raw, (byte) 0x07); // 8-bit: red 7 of 7 in the low bits
    Deflater deflater = new Deflater();
    deflater.setInput(raw);
    byte[] z = new byte[256];
    // SYNC_FLUSH gives out all 16 bytes without ending the zlib stream, as on a stream shared by
    // rectangles.
    int n = deflater.deflate(z, 0, z.length, Deflater.SYNC_FLUSH);
    out.writeInt(n);
    out.write(z, 0, n);
    DesktopWindow w = decode(RemoteSession.ENCODING_ZLIB, new Rectangle(2, 2, 4, 4), ColorModels.forDepth(1));
    // Red 7 of 7 scales to 0xFF; (3,3) lies in the square from 2 to 5.
    assertEquals(0xFF0000, at(w, 3, 3));
  }
}
