package qnext.external.services.qnextmypc.wwwroot.applet.view.protocol;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the viewer's messages, big endian. Each message but the version starts with its type
 * byte; each is sent whole, at once.
 */
public class MessageWriter {

    public static final int MSG_PIXEL_FORMAT = 0;
    public static final int MSG_SHARING_MODE = 1;
    public static final int MSG_ENCODINGS = 2;
    public static final int MSG_UPDATE_REQUEST = 3;
    public static final int MSG_KEY = 4;
    public static final int MSG_MOUSE = 5;
    public static final int MSG_CLIPBOARD = 6;
    public static final int MSG_WORKSTATION_ID = 7;

    /** Sharing modes. */
    public static final int SHARE_WITH_CLIPBOARD = 1;
    public static final int SHARE_SCREEN_ONLY = 2;

    private final OutputStream out;

    public MessageWriter(OutputStream out) {
        this.out = out;
    }

    private void send(java.io.ByteArrayOutputStream buf) throws IOException {
        // Each message is built whole in a buffer and written under the stream's lock, so messages
        // from different threads never interleave.
        synchronized (out) {
            buf.writeTo(out);
            out.flush();
        }
    }

    private static DataOutputStream data(java.io.ByteArrayOutputStream buf) {
        return new DataOutputStream(buf);
    }

    /** The version's ASCII characters. */
    public void writeVersion(String version) throws IOException {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        // No type byte: only the characters.
        buf.write(version.getBytes("ISO-8859-1"));
        send(buf);
    }

    public void writeSharingMode(boolean screenOnly) throws IOException {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        DataOutputStream d = data(buf);
        d.writeByte(MSG_SHARING_MODE);
        // 2 shares the screen only; 1 shares the clipboard too.
        d.writeByte(screenOnly ? SHARE_SCREEN_ONLY : SHARE_WITH_CLIPBOARD);
        send(buf);
    }

    public void writePixelFormat(int bitsPerPixel, int depth, boolean bigEndian, boolean trueColour, int redMax,
            int greenMax, int blueMax, int redShift, int greenShift, int blueShift) throws IOException {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        DataOutputStream d = data(buf);
        d.writeByte(MSG_PIXEL_FORMAT);
        d.writeByte(bitsPerPixel);
        d.writeByte(depth);
        d.writeByte(bigEndian ? 1 : 0);
        d.writeByte(trueColour ? 1 : 0);
        d.writeShort(redMax);
        d.writeShort(greenMax);
        d.writeShort(blueMax);
        d.writeByte(redShift);
        d.writeByte(greenShift);
        d.writeByte(blueShift);
        send(buf);
    }

    /** The first count encodings of the list. */
    public void writeEncodings(int[] encodings, int count) throws IOException {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        DataOutputStream d = data(buf);
        d.writeByte(MSG_ENCODINGS);
        // count must not exceed the length of the array.
        d.writeShort(count);
        for (int i = 0; i < count; i++) {
            d.writeInt(encodings[i]);
        }
        send(buf);
    }

    public void writeUpdateRequest(int x, int y, int width, int height, boolean incremental) throws IOException {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        DataOutputStream d = data(buf);
        d.writeByte(MSG_UPDATE_REQUEST);
        d.writeByte(incremental ? 1 : 0);
        // writeShort keeps the low 16 bits, so values above 65535 wrap.
        d.writeShort(x);
        d.writeShort(y);
        d.writeShort(width);
        d.writeShort(height);
        send(buf);
    }

    /**
     * Mode byte, button mask (bit 0 left, 1 middle, 2 right, as pressed after the event; the
     * button of the event is given), x and y as shorts.
     */
    public void writeMouseEvent(MouseEvent event, int mode, int button) throws IOException {
        // Extended modifiers give the buttons held after the event, so a release no longer shows
        // its own button; that button goes in its own byte.
        int mods = event.getModifiersEx();
        int mask = 0;
        if (0 != (mods & InputEvent.BUTTON1_DOWN_MASK)) {
            mask |= 1;
        }
        if (0 != (mods & InputEvent.BUTTON2_DOWN_MASK)) {
            mask |= 2;
        }
        if (0 != (mods & InputEvent.BUTTON3_DOWN_MASK)) {
            mask |= 4;
        }
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        DataOutputStream d = data(buf);
        d.writeByte(MSG_MOUSE);
        d.writeByte(mode);
        d.writeByte(mask);
        d.writeByte(button);
        // Coordinates outside the short range wrap; negative positions go as signed values.
        d.writeShort(event.getX());
        d.writeShort(event.getY());
        send(buf);
    }

    /** 1 for a press, 0 otherwise; the key code as an int; the character as a short. */
    public void writeKeyEvent(KeyEvent event) throws IOException {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        DataOutputStream d = data(buf);
        d.writeByte(MSG_KEY);
        // Pressed and typed events both send 1.
        d.writeByte(KeyEvent.KEY_RELEASED == event.getID() ? 0 : 1);
        d.writeInt(event.getKeyCode());
        // A char is 16 bits and goes whole, CHAR_UNDEFINED included.
        d.writeShort(event.getKeyChar());
        send(buf);
    }

    /** The text as an int length and UTF-8 bytes. */
    public void writeClipboard(String text) throws IOException {
        // The length counts bytes, not chars: é takes 2 bytes.
        byte[] b = text.getBytes("UTF-8");
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        DataOutputStream d = data(buf);
        d.writeByte(MSG_CLIPBOARD);
        d.writeInt(b.length);
        d.write(b);
        send(buf);
    }

    public void writeWorkstationId(long id) throws IOException {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        DataOutputStream d = data(buf);
        d.writeByte(MSG_WORKSTATION_ID);
        // The id goes as 8 bytes, big endian.
        d.writeLong(id);
        send(buf);
    }
}
