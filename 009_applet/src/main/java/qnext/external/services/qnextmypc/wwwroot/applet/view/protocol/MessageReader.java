package qnext.external.services.qnextmypc.wwwroot.applet.view.protocol;

import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the server's messages. All numbers are big endian: a command is one byte; texts are an
 * int length and UTF-8 bytes; sizes are two unsigned shorts; rectangles are x and y as signed
 * shorts, width and height as unsigned shorts.
 */
public class MessageReader {

    private final DataInputStream in;

    public MessageReader(DataInputStream in) {
        this.in = in;
    }

    public int readCommand() throws IOException {
        return in.readUnsignedByte();
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    /** length ASCII characters. */
    public String readString(int length) throws IOException {
        byte[] b = new byte[length];
        in.readFully(b);
        // ISO-8859-1 maps each byte to one char, so length bytes give length chars.
        return new String(b, "ISO-8859-1");
    }

    public String readText() throws IOException {
        int length = in.readInt();
        // The length is checked before the array is allocated; the limit, 1 << 20, is 1048576
        // bytes.
        if (length < 0 || length > 1 << 20) {
            throw new IOException("Invalid text length: " + length);
        }
        byte[] b = new byte[length];
        in.readFully(b);
        return new String(b, "UTF-8");
    }

    public ScreenInfo readScreenInfo() throws IOException {
        // Java evaluates arguments left to right, so the first short read fills the first field.
        return new ScreenInfo(in.readUnsignedShort(), in.readUnsignedShort());
    }

    /** Type byte, then the id as an int. */
    public UpdateHeader readUpdateHeader() throws IOException {
        int type = in.readUnsignedByte();
        // The type byte is read before the id, in the order of the stream.
        return new UpdateHeader(type, in.readInt());
    }

    /** Title text, bounds, then 1 when the pointer is over the window. */
    public WindowHeader readWindowHeader() throws IOException {
        String title = readText();
        Rectangle bounds = readRectangle();
        // Order matters: title, then bounds, then the flag byte.
        return new WindowHeader(title, bounds, 0 != in.readUnsignedByte());
    }

    /** Bounds, state as an int, then 1 for a new window. */
    public WindowInfo readWindowInfo() throws IOException {
        Rectangle bounds = readRectangle();
        int state = in.readInt();
        return new WindowInfo(bounds, state, 0 != in.readUnsignedByte());
    }

    public FrameSize readFrameSize() throws IOException {
        return new FrameSize(in.readUnsignedShort(), in.readUnsignedShort());
    }

    public RectList readRectList() throws IOException {
        // The count is an unsigned short, 0 to 65535.
        return new RectList(in.readUnsignedShort());
    }

    /** Rectangle, encoding as an int, then bits per pixel as a byte. */
    public RectHeader readRectHeader() throws IOException {
        Rectangle r = readRectangle();
        int encoding = in.readInt();
        return new RectHeader(r.x, r.y, r.width, r.height, encoding, in.readUnsignedByte());
    }

    public Rectangle readRectangle() throws IOException {
        // x and y are signed, so a rectangle may start left of or above the origin.
        int x = in.readShort();
        int y = in.readShort();
        return new Rectangle(x, y, in.readUnsignedShort(), in.readUnsignedShort());
    }
}
