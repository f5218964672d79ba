package qnext.external.services.qnextmypc.wwwroot.applet.view.codec;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import qnext.external.services.qnextmypc.wwwroot.applet.RemoteSession;
import qnext.external.services.qnextmypc.wwwroot.applet.view.PixelTarget;

/**
 * Decodes one rectangle of the server's update into a target, RFB style: raw, copy-rect, RRE,
 * CoRRE, hextile and zlib. Pixels are 1 byte (8-bit format) or 4 bytes little endian (true colour),
 * as the colour model says. The zlib stream runs on across the rectangles of a session.
 */
public class RectDecoder {

    private static final int HEXTILE_RAW = 1;
    private static final int HEXTILE_BACKGROUND = 2;
    private static final int HEXTILE_FOREGROUND = 4;
    private static final int HEXTILE_ANY_SUBRECTS = 8;
    private static final int HEXTILE_SUBRECTS_COLOURED = 16;

    /**
     * One inflater serves the whole session: each zlib rectangle continues the stream of the last
     * one, so it must not be reset between rectangles.
     */
    private final Inflater inflater = new Inflater();

    /** Reads count pixels of the model's depth as RGB values. */
    public static int[] readPixels(DataInputStream in, ColorModel model, int count) throws IOException {
        int bytes = bytesPerPixel(model);
        // count * bytes: 100 pixels of 4 bytes give 400 bytes.
        byte[] raw = new byte[count * bytes];
        in.readFully(raw);
        return toRgb(raw, 0, model, count);
    }

    private static int bytesPerPixel(ColorModel model) {
        // 8 bits or fewer take 1 byte; anything more takes 4, the 24-bit RGB888 model included.
        return (model.getPixelSize() <= 8) ? 1 : 4;
    }

    private static int[] toRgb(byte[] raw, int offset, ColorModel model, int count) {
        int bytes = bytesPerPixel(model);
        int[] rgb = new int[count];
        for (int i = 0, p = offset; i < count; i++, p += bytes) {
            // 4-byte pixels are little endian: the bytes 0x11 0x22 0x33 0x00 make 0x00332211.
            int pixel = (1 == bytes) ? (raw[p] & 0xFF)
                    : (raw[p] & 0xFF) | (raw[p + 1] & 0xFF) << 8 | (raw[p + 2] & 0xFF) << 16 | (raw[p + 3] & 0xFF) << 24;
            // Alpha is dropped, since the targets take plain RGB.
            rgb[i] = model.getRGB(pixel) & 0xFFFFFF;
        }
        return rgb;
    }

    private static int readPixel(DataInputStream in, ColorModel model) throws IOException {
        return readPixels(in, model, 1)[0];
    }

    /**
     * Decodes a rectangle of the encoding from the stream into the target; the source model is
     * that of the stream's pixels.
     */
    public void decode(int encoding, DataInputStream in, Rectangle r, ColorModel source, ColorModel dest,
            PixelTarget target) throws IOException {
        switch (encoding) {
            case RemoteSession.ENCODING_RAW:
                target.setPixels(r.x, r.y, r.width, r.height, readPixels(in, source, r.width * r.height));
                break;
            case RemoteSession.ENCODING_COPY_RECT: {
                // The source position is in the same coordinates as r.
                int srcX = in.readUnsignedShort();
                int srcY = in.readUnsignedShort();
                target.copyRect(srcX, srcY, r.x, r.y, r.width, r.height);
                break;
            }
            case RemoteSession.ENCODING_RRE:
            case RemoteSession.ENCODING_CORRE:
                decodeRre(encoding == RemoteSession.ENCODING_CORRE, in, r, source, target);
                break;
            case RemoteSession.ENCODING_HEXTILE:
                decodeHextile(in, r, source, target);
                break;
            case RemoteSession.ENCODING_ZLIB:
                decodeZlib(in, r, source, target);
                break;
            default:
                throw new IOException("Unsupported encoding: " + encoding);
        }
    }

    private void decodeRre(boolean compact, DataInputStream in, Rectangle r, ColorModel model, PixelTarget target)
            throws IOException {
        // RRE: a subrectangle count, a background pixel filling the whole rectangle, then each
        // subrectangle's colour and its x, y, w, h relative to r.
        int count = in.readInt();
        target.fillRect(r.x, r.y, r.width, r.height, readPixel(in, model));
        for (int i = 0; i < count; i++) {
            int colour = readPixel(in, model);
            // CoRRE uses one byte for each of these, so its values stay within 255.
            int x = compact ? in.readUnsignedByte() : in.readUnsignedShort();
            int y = compact ? in.readUnsignedByte() : in.readUnsignedShort();
            int w = compact ? in.readUnsignedByte() : in.readUnsignedShort();
            int h = compact ? in.readUnsignedByte() : in.readUnsignedShort();
            target.fillRect(r.x + x, r.y + y, w, h, colour);
        }
    }

    private void decodeHextile(DataInputStream in, Rectangle r, ColorModel model, PixelTarget target)
            throws IOException {
        // Background and foreground carry over from tile to tile within one rectangle, because a
        // tile may leave them out.
        int background = 0;
        int foreground = 0;
        for (int ty = r.y; ty < r.y + r.height; ty += 16) {
            for (int tx = r.x; tx < r.x + r.width; tx += 16) {
                // Edge tiles are smaller: a width of 40 gives tiles 16, 16 and 8 wide.
                int tw = Math.min(16, r.x + r.width - tx);
                int th = Math.min(16, r.y + r.height - ty);
                int mask = in.readUnsignedByte();
                // A raw tile has no other fields, so the rest of the mask is ignored.
                if (0 != (mask & HEXTILE_RAW)) {
                    target.setPixels(tx, ty, tw, th, readPixels(in, model, tw * th));
                    continue;
                }
                if (0 != (mask & HEXTILE_BACKGROUND)) {
                    background = readPixel(in, model);
                }
                // Every tile that is not raw is first filled with the background, and the
                // subrectangles are drawn over it.
                target.fillRect(tx, ty, tw, th, background);
                if (0 != (mask & HEXTILE_FOREGROUND)) {
                    foreground = readPixel(in, model);
                }
                if (0 == (mask & HEXTILE_ANY_SUBRECTS)) {
                    continue;
                }
                int count = in.readUnsignedByte();
                for (int i = 0; i < count; i++) {
                    int colour = (0 != (mask & HEXTILE_SUBRECTS_COLOURED)) ? readPixel(in, model) : foreground;
                    // In each byte the high nibble is x or width and the low nibble is y or
                    // height; width and height are stored minus 1. Example: xy 0x35 and wh 0x21
                    // give x 3, y 5, size 3 x 2.
                    int xy = in.readUnsignedByte();
                    int wh = in.readUnsignedByte();
                    target.fillRect(tx + (xy >> 4), ty + (xy & 15), (wh >> 4) + 1, (wh & 15) + 1, colour);
                }
            }
        }
    }

    private void decodeZlib(DataInputStream in, Rectangle r, ColorModel model, PixelTarget target)
            throws IOException {
        // The compressed length comes first, then the bytes; the output size comes from r, not
        // from the stream.
        byte[] compressed = new byte[in.readInt()];
        in.readFully(compressed);
        byte[] raw = new byte[r.width * r.height * bytesPerPixel(model)];
        inflater.setInput(compressed);
        try {
            int done = 0;
            while (done < raw.length) {
                int n = inflater.inflate(raw, done, raw.length - done);
                // Zero output with no input left, or with the stream ended, means the rectangle
                // came short; without this check the loop would spin.
                if (0 == n && (inflater.needsInput() || inflater.finished())) {
                    throw new IOException("Short zlib rectangle");
                }
                done += n;
            }
        } catch (DataFormatException e) {
            throw new IOException("Invalid zlib data: " + e.getMessage());
        }
        target.setPixels(r.x, r.y, r.width, r.height, toRgb(raw, 0, model, r.width * r.height));
    }
}
