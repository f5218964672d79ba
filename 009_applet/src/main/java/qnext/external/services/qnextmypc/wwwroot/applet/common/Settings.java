package qnext.external.services.qnextmypc.wwwroot.applet.common;

import qnext.external.services.qnextmypc.wwwroot.applet.RemoteSession;

/**
 * The viewer's options: picture quality (true colour or 8-bit), cache mode (1 window cache, 2 screen-size cache, 4 off),
 * view-only; with flags telling what changed since the last resetChanged.
 */
public class Settings {

    /** Cache mode: window cache. */
    public static final int CACHE_ON = 1;

    /** Mouse mode sent with each mouse event: 0 absolute position. */
    public int mouseMode = 0;

    /** Only the screen is shared, not the clipboard. */
    public boolean screenOnly = false;

    /** The next update request asks for the whole screen. */
    public boolean forceRefresh = false;

    /** The server has sent its clipboard settings. */
    public boolean clipboardReceived = false;

    private boolean highQuality = true;
    private int cacheMode = CACHE_ON;
    private final boolean viewOnly;
    private boolean pixelFormatChanged = false;
    private boolean encodingsChanged = false;

    public Settings(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }

    /** 1 for 8-bit colour (normal quality), 4 for true colour (4 bytes a pixel). */
    public int getEncoding() {
        // The value doubles as bytes a pixel: Desktop reads 1 as 8-bit and anything else as 4
        // bytes.
        return highQuality ? 4 : 1;
    }

    /** The encodings the viewer takes, preferred first, then the pseudo-encodings. */
    public int[] getEncodings() {
        // Order matters, since the server takes the first encoding it supports. The quality
        // pseudo-encoding is the base plus 9 for high quality, plus 4 otherwise. A new array is
        // built on each call.
        return new int[] { RemoteSession.ENCODING_HEXTILE, RemoteSession.ENCODING_ZLIB, RemoteSession.ENCODING_CORRE, RemoteSession.ENCODING_RRE,
            RemoteSession.ENCODING_COPY_RECT, RemoteSession.ENCODING_RAW,
            RemoteSession.ENCODING_QUALITY_LEVEL + (highQuality ? 9 : 4),
            RemoteSession.EC_CHANGE_POINTER_SHAPE_FX, RemoteSession.EC_HIDE_CURSOR_FX,
            RemoteSession.EC_MOVE_POINTER_FX, RemoteSession.ENCODING_NEW_FRAME_SIZE };
    }

    public void setHighQuality(boolean highQuality) {
        // The flags are set only on a real change, so setting the same quality twice leaves them
        // as they are.
        if (this.highQuality != highQuality) {
            this.highQuality = highQuality;
            pixelFormatChanged = true;
            encodingsChanged = true;
        }
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(int cacheMode) {
        // Unlike the quality setter, this leaves the change flags alone.
        this.cacheMode = cacheMode;
    }

    public boolean isViewOnly() {
        return viewOnly;
    }

    public boolean isPixelFormatChanged() {
        return pixelFormatChanged;
    }

    public boolean isEncodingsChanged() {
        return encodingsChanged;
    }

    /**
     * Clears both flags at once, even if only one change was handled.
     */
    public void resetChanged() {
        pixelFormatChanged = false;
        encodingsChanged = false;
    }
}
