/*
 * Runs one client session of a remote screen viewer over a socket. The constructor writes a plain
 * tunnel header line, wraps the socket in a SecureConnection and builds a MessageReader and
 * MessageWriter on its streams. The owner then calls exchangeVersion, initialize and
 * processMessages in that order: initialize reads the screen size and builds the Desktop that the
 * later steps dereference, and processMessages loops over server commands until an exception ends
 * it. View updates decode rectangles into window images or an ImageCache and draw them into an
 * offscreen image, which paint copies out with the region and pointer overlays on top. Mouse, key
 * and clipboard input from the GUI is written back through the same writer, and each send wakes
 * the read loop from its short wait on lock.
 */
package qnext.external.services.qnextmypc.wwwroot.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ColorModel;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import qnext.external.services.qnextmypc.wwwroot.applet.common.Colors;
import qnext.external.services.qnextmypc.wwwroot.applet.common.Messages;
import qnext.external.services.qnextmypc.wwwroot.applet.common.Settings;
import qnext.external.services.qnextmypc.wwwroot.applet.data.ViewerResources;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.InputListener;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.ViewerCallback;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.channel.SecureConnection;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.channel.SecureChannelException;
import qnext.external.services.qnextmypc.wwwroot.applet.view.CacheException;
import qnext.external.services.qnextmypc.wwwroot.applet.view.Desktop;
import qnext.external.services.qnextmypc.wwwroot.applet.view.DesktopWindow;
import qnext.external.services.qnextmypc.wwwroot.applet.view.PointerOverlay;
import qnext.external.services.qnextmypc.wwwroot.applet.view.RegionOverlay;
import qnext.external.services.qnextmypc.wwwroot.applet.view.cache.ImageCache;
import qnext.external.services.qnextmypc.wwwroot.applet.view.codec.ColorModels;
import qnext.external.services.qnextmypc.wwwroot.applet.view.codec.RectDecoder;
import qnext.external.services.qnextmypc.wwwroot.applet.view.protocol.FrameSize;
import qnext.external.services.qnextmypc.wwwroot.applet.view.protocol.MessageReader;
import qnext.external.services.qnextmypc.wwwroot.applet.view.protocol.MessageWriter;
import qnext.external.services.qnextmypc.wwwroot.applet.view.protocol.RectHeader;
import qnext.external.services.qnextmypc.wwwroot.applet.view.protocol.RectList;
import qnext.external.services.qnextmypc.wwwroot.applet.view.protocol.ScreenInfo;
import qnext.external.services.qnextmypc.wwwroot.applet.view.protocol.UpdateHeader;
import qnext.external.services.qnextmypc.wwwroot.applet.view.protocol.WindowHeader;
import qnext.external.services.qnextmypc.wwwroot.applet.view.protocol.WindowInfo;

/**
 * Serves two callers: ViewerSession methods run the protocol, and InputListener callbacks forward
 * local input. Both sides share the writer, the lock monitor used by wait and notify, and the
 * monitor of this object held by close, isClosed and readClipboardSettings.
 */
public class RemoteSession implements ViewerSession, InputListener {

    /**
     * Sharing-type byte values read by readClipboardSettings. ONLY_SCREEN sets settings.screenOnly
     * to true, and any other byte sets it to false; bytes other than ONLY_CLIPBOARD are also
     * logged.
     */
    private static final byte ONLY_CLIPBOARD = 1;
    private static final byte ONLY_SCREEN = 2;

    /**
     * Encoding ids. Within this class only EC_LOAD_APPLET_FX, EC_CHANGE_POINTER_SHAPE_FX,
     * EC_HIDE_CURSOR_FX, EC_MOVE_POINTER_FX and EC_REGION_FILL_FX are compared against rectangle
     * headers; the rest are exposed as public constants.
     */
    public static final int ENCODING_RAW = 0;
    public static final int ENCODING_COPY_RECT = 1;
    public static final int ENCODING_RRE = 2;
    public static final int ENCODING_CORRE = 4;
    public static final int ENCODING_HEXTILE = 5;
    public static final int ENCODING_ZLIB = 6;
    public static final int ENCODING_TIGHT = 7;
    public static final int ENCODING_ZRLE = 16;
    public static final int EC_REGION_FILL_FX = 17;
    public static final int ENCODING_COMPRESS_LEVEL = -256;
    public static final int ENCODING_QUALITY_LEVEL = -32;
    public static final int EC_CHANGE_POINTER_SHAPE_FX = -240;
    public static final int EC_HIDE_CURSOR_FX = -239;
    public static final int EC_MOVE_POINTER_FX = -232;
    public static final int EC_LOAD_APPLET_FX = -224;
    public static final int ENCODING_NEW_FRAME_SIZE = -223;
    public static final int ENCODING_SERVER_EXTENSION = -222;
    static final int ENCODING_COUNT = 7;

    // Server commands
    private static final int STC_END_SESSION = 1;
    /**
     * Together with STC_END_SESSION, these codes are matched against reader.readCommand().
     * processMessages rejects any other code with ConnectionException(30007), while
     * readInitResponse ignores it.
     */
    private static final int STC_BEEP = 2;
    private static final int STC_CLOSE_CONN = 3;
    private static final int STC_VIEW_UPDATE = 4;
    private static final int STC_ERROR = 5;
    private static final int STC_CLIPBOARD = 6;

    // View update command types
    private static final int UC_END_VIEW_UPDATE = 1;
    /**
     * Matched against UpdateHeader.getType() in handleViewUpdate, which sends each type to one
     * handler. Only UC_DELETE_ALL and SC_FORCE_ONLINE_UPDATE return a follow-up request code;
     * every other type returns zero.
     */
    private static final int UC_CLEAR_VIEW = 2;
    private static final int UC_CREATE_WINDOW = 3;
    private static final int UC_DELETE_WINDOW = 5;
    private static final int UC_MOVE_WINDOW_RECT = 6;
    private static final int UC_UPDATE_POINTER = 7;
    private static final int UC_DELETE_ALL = 8;
    private static final int SC_FORCE_ONLINE_UPDATE = 9;

    // Follow-up update requests
    private static final int CLT_VIEW_UPDATE_NONE = 0;
    /**
     * Returned by handleViewUpdate to processMessages. A value of zero sends no new update
     * request. FAST and any pending forceRefresh lead to a whole-desktop request with the last
     * flag false. FULL_ONLINE first reapplies changed settings and then requests with the flag
     * true.
     */
    private static final int CLT_VIEW_UPDATE_REQUEST_FAST = 2;
    private static final int CLT_VIEW_UPDATE_REQUEST_FULL_ONLINE = 3;

    private static final boolean DEBUG = false;
    private final MessageReader reader;
    private final MessageWriter writer;
    /**
     * Desktop-sized back buffer that paint draws at 0,0. resizeOffscreen creates it and replaces
     * it whenever the desktop size no longer matches.
     */
    private Image offscreenImage;
    /**
     * Graphics of offscreenImage, replaced together with it. Decoded regions, region fills and red
     * repaint fills are drawn through it.
     */
    private Graphics offscreenGraphics;
    /**
     * Cleared at the start of each view update and set when that update moves the pointer. While
     * it is true the read loop skips its 20 ms wait.
     */
    private boolean flushPending = false;
    /**
     * Exists only in cache modes 2 and 4 and is dropped when leaving them. handleRectangles binds
     * it to the target window before decoding in those modes.
     */
    private ImageCache imageCache;
    /**
     * Held by paint and handleRepaint, so screen painting does not interleave with handleRepaint's
     * drawing into the offscreen buffer.
     */
    private final Object paintLock = new Object();
    private SecureConnection connection;
    private final DataInputStream input;
    private final OutputStream output;
    private final ViewerCallback callback;
    /**
     * Null until initialize and again after release. processMessages and the update handlers
     * dereference it, so they need initialize to have run first.
     */
    private Desktop desktop;
    private final Component canvas;
    /**
     * Cache mode currently in force: 1 (cache on), 2 (server image size cache) or 4 (cache off).
     * applySettings and applyCacheMode compare it with settings.getCacheMode().
     */
    private int cacheMode;
    private RectDecoder rectDecoder;
    private final RegionOverlay regionOverlay;
    /**
     * Set by initialize once the screen info is read. The input callbacks and sendEncodings do
     * nothing until it is true; volatile so a write on one thread is seen by the others.
     */
    private volatile boolean initialized = false;
    private final Settings settings;
    public static final int MAX_CACHE_BYTES = 500000;
    /**
     * Created in initialize and null before then. Holds the pointer shape and position, which
     * paint draws above everything else.
     */
    private PointerOverlay pointerOverlay;

    /**
     * Order matters: the tunnel header goes out in clear on the raw socket before SecureConnection
     * takes it over. All later bytes pass through the secure streams.
     */
    public RemoteSession(Settings settings, ViewerCallback callback, 
    		Socket socket, Component canvas, int remotePort, int MPCServerVersion)
            throws IOException, IllegalArgumentException, ConnectionException
    {
        this.settings = settings;
        this.callback = callback;
        this.canvas = canvas;
        writeTunnelHeader(socket.getOutputStream(), remotePort, MPCServerVersion);
        System.currentTimeMillis();
        connection = new SecureConnection(socket);
        try {
            // A SecureChannelException from setMode is logged and rethrown as
            // ConnectionException(20003), so callers only ever see the connection error type here.
            connection.setMode(2);
        } catch (SecureChannelException ex) {
            DebugLog.logError(ex);
            throw new ConnectionException(20003);
        }
        // Buffering the secure input lets processMessages use input.available() to tell whether
        // more of a burst is already queued.
        input = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
        output = connection.getOutputStream();
        reader = new MessageReader(input);
        writer = new MessageWriter(output);
        regionOverlay = new RegionOverlay();
        rectDecoder = new RectDecoder();
    }

    /**
     * Writes the single byte 255 to the server and then closes input, output and the connection.
     * Each step has its own try block, so one failure does not skip the rest. On a second call
     * connection is already null, so closed keeps its value; the write and stream closes are tried
     * again, and anything they throw is only logged.
     */
    public synchronized void close() {
        if (output != null) {
            try {
                output.write(255);
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }
        try {
            if (input != null && input instanceof InputStream) {
                input.close();
            }
        } catch (IOException e) {
            DebugLog.logError(e);
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            DebugLog.logError(e);
        }
        try {
            if (null != connection) {
                connection.close();
                // closed is set only after connection.close() returns. If that throws, closed
                // stays false and connection is kept.
                closed = true;
                connection = null;
            }
        } catch (Exception e) {
            DebugLog.logMessage("On Close exeption : " + e.getMessage());
            DebugLog.logError(e);
        }
    }
    private boolean closed;

    /**
     * Synchronized like close, so it reads closed under the same monitor that close writes it
     * under.
     */
    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Releases the desktop view.
     */
    public void release() {
        // A second call does nothing. Afterwards getDesktopSize returns null, and the update
        // handlers cannot run because they dereference desktop.
        if (desktop != null) {
            desktop.dispose();
            desktop = null;
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Input handling
    ///////////////////////////////////////////////////////////////////
    public void onMouseEvent(MouseEvent event, int buttonID, boolean isPressed) {
        // Events are dropped before initialize and after close. A press also moves the local
        // pointer overlay to the event position before the event is sent.
        if ((initialized == true) && isClosed() == false) {
            if (isPressed) {
                movePointer(event.getX(), event.getY());
            }
            // Writes under lock and then notifies, which ends the read loop's wait(20) early so
            // the server's answer to this input is handled without that delay. A write failure
            // closes the session, but notify still runs.
            synchronized (lock) {
                try {
                    writer.writeMouseEvent(event, settings.mouseMode, buttonID);
                } catch (IOException e) {
                    DebugLog.logError(e);
                    close();
                }
                lock.notify();
            }
        }
    }

    public void onKeyEvent(KeyEvent event) {
        // In view-only mode nothing is sent. Every path through this method consumes the event,
        // including the one taken before initialize.
        if (settings.isViewOnly()) {
            event.consume();
            return;
        }

        if ((initialized == true) && isClosed() == false) {
            synchronized (lock) {
                try {
                    writer.writeKeyEvent(event);
                } catch (IOException e) {
                    DebugLog.logError(e);
                    close();
                }
                lock.notify();
            }
        }

        event.consume();
    }

    public void onButtonAction(int action, long workstationID, boolean isTrusted) {
        // Action 4 sends the workstation id, and a write failure here is only logged, unlike the
        // mouse and key paths, which close the session. Action 1 closes the session, and any other
        // action is logged and ignored.
        if (action == 4) {
            try {
                writer.writeWorkstationId(workstationID);
            } catch (IOException e) {
                DebugLog.logError(e);
            }
        } else if (action == 1) {
            close();
        } else {
            DebugLog.logMessage("Unhandled button ID " + action);
        }
    }

    public void onKeyState(int keyCode, boolean isPressed) {
    }

    public void onScreenSelected(int screenID, int sessionID) {
    }

    public void sendClipboard(String clipboard) {
        try {
            // Only initialized is checked, not isClosed. An IOException while writing closes the
            // session.
            if (initialized) {
                writer.writeClipboard(clipboard);
            } else {
                DebugLog.logMessage("Cannot send clipboard text. Protocol is not init");
            }
        } catch (IOException e) {
            DebugLog.logError(e);
            close();
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Painting and protocol
    ///////////////////////////////////////////////////////////////////
    private final Object lock = new Object();

    public void paint(Graphics g) {
        // Draws the offscreen image first and then the region and pointer overlays, so both
        // overlays appear on top of the desktop pixels. With no image yet, only the overlays are
        // drawn.
        synchronized (paintLock) {
            if (null != offscreenImage) {
                g.drawImage(offscreenImage, 0, 0, null);
            }
            // Paint the Layers
            if (null != regionOverlay) {
                regionOverlay.paint(g);
            }
            if (null != pointerOverlay) {
                pointerOverlay.paint(g);
            }
        }
    }

    public Dimension getDesktopSize() {
        // Returns null before initialize or after release, so callers must handle a missing size.
        if (null != desktop) {
            return new Dimension(desktop.getWidth(), desktop.getHeight());
        } else {
            DebugLog.logMessage("The desktop object is not init yet");
            return null;
        }
    }

    public void exchangeVersion() throws ConnectionException, IOException {

        // Reads exactly as many characters as this version string has and compares them exactly.
        // On a mismatch it throws ConnectionException(1021) without sending anything. On a match
        // it echoes the same string back and shows it in the status line. It must run first
        // because it consumes the opening bytes of the stream.
        final String MPC_VERSION_FX = "03.00.003.0244";
        String server = reader.readString(MPC_VERSION_FX.length());
        if (MPC_VERSION_FX.equals(server) == false) {
            DebugLog.printErrorLine("Client and server version are different. Client version: " + MPC_VERSION_FX
                    + "  server reported varsion: " + server);
            throw new ConnectionException(1021);
        }
        writer.writeVersion(MPC_VERSION_FX);

        String messageText = Messages.getText(ViewerResources.protoVersionId) + MPC_VERSION_FX;
        callback.setStatus(messageText);
    }

    public void initialize() throws IOException, ServerErrorException, CacheException {
        // The sharing mode goes out first, then readInitResponse consumes one command, and only
        // then is the screen info read. initialized is set before the Desktop exists.
        writer.writeSharingMode(settings.screenOnly);

        String msgExchangeProtocolData = Messages.getText(ViewerResources.waitAcceptId);
        callback.setStatus(msgExchangeProtocolData);

        readInitResponse();

        ScreenInfo sDimension = reader.readScreenInfo();
        initialized = true;
        callback.setStatus(null);
        int screenEncoder = settings.getEncoding();
        desktop = new Desktop(canvas, screenEncoder, settings.getCacheMode(), sDimension.getWidth(),
                sDimension.getHeight());
        pointerOverlay = new PointerOverlay(canvas);

        // cacheMode is set before resizeOffscreen so that the first buffer gets the matching
        // cache: mode 2 builds a server-size cache and mode 4 wraps the new offscreen image.
        // applySettings(false) then sends the pixel format and encodings; its applyCacheMode call
        // returns at once because the modes already match.
        cacheMode = settings.getCacheMode();
        resizeOffscreen();
        applySettings(false);
        settings.resetChanged();
    }

    public void processMessages() throws ConnectionException, IOException, CacheException {

        final int VEIW_CACHE_WIDTH = 1;
        final int VEIW_CACHE_HEIGHT = 1;
        final int VIEW_FRAME_WIDTH = desktop.getWidth();
        final int VIEW_FRAME_HEIGHT = desktop.getHeight();

        // With both cache constants equal to 1, this asks for the whole frame: a 1024x768 desktop
        // gives (0, 0, 1024, 768) with the last flag false.
        writer.writeUpdateRequest(VEIW_CACHE_WIDTH - 1, VEIW_CACHE_HEIGHT - 1, VIEW_FRAME_WIDTH - VEIW_CACHE_WIDTH + 1,
                VIEW_FRAME_HEIGHT - VEIW_CACHE_HEIGHT + 1, false);

        int serverCommand;

        // The loop never breaks out. It ends only by exception: ConnectionException(30008) on end
        // of session, ServerErrorException with the server's code on an error,
        // ConnectionException(30007) on an unknown command, or an I/O or cache failure while
        // reading.
        for (;;) {
            serverCommand = reader.readCommand();

            switch (serverCommand) {
                case STC_END_SESSION: {
                    throw new ConnectionException(30008);
                }
                case STC_BEEP: {
                    Toolkit.getDefaultToolkit().beep();
                    break;
                }
                case STC_CLOSE_CONN: {
                    // The close reason is shown, but the loop keeps reading commands afterwards.
                    String reason = reader.readText();
                    callback.showCloseReason(reason);
                    break;
                }
                case STC_VIEW_UPDATE: {
                    UpdateHeader header = reader.readUpdateHeader();
                    int commandType;
                    try {
                        commandType = handleViewUpdate(header, reader);
                    } catch (CacheException ex) {
                        DebugLog.logError(ex);
                        DebugLog.logMessage("Tring to work witohod cache");
                        // cache off
                        settings.setCacheMode(4);
                        applyCacheMode();
                        settings.forceRefresh = true;
                        commandType = CLT_VIEW_UPDATE_REQUEST_FAST;
                    }
                    // Do not repaint or attept to read when data is pending
                    boolean isLastChunk = (input.available() == 0) && !flushPending;
                    // HIGH CPU FIX  Wait until all the package components are avaible

                    if (isLastChunk) {
                        synchronized (lock) {
                            try {
                                lock.wait(20);
                            } catch (InterruptedException e) {
                                DebugLog.logError(e);
                            }
                        }
                    }
                    // END HIGH CPU FIX
                    if (commandType > 0) {
                        //  Retrive Settings form Java and check if anything change relating to
                        // cache and encodong mechnizem                    
                        if (commandType == CLT_VIEW_UPDATE_REQUEST_FULL_ONLINE) {
                            // Resends only the settings parts whose change flags are set, and
                            // switches the cache if the configured mode differs.
                            applySettings(true);
                        }
                        // A forceRefresh set by readClipboardSettings or by the cache fallback is
                        // used up here, turning the next request into the flag-false form once.
                        if ((commandType == CLT_VIEW_UPDATE_REQUEST_FAST)|| (settings.forceRefresh == true)) {
                            writer.writeUpdateRequest(0, 0, desktop.getWidth(), desktop.getHeight(), false);
                            settings.forceRefresh = false;
                        } else { // full screen update request is cangeCache success                            
                            writer.writeUpdateRequest(0, 0, desktop.getWidth(), desktop.getHeight(), true);
                        }
                    }
                    break;
                }
                case STC_ERROR: {
                    int errCode2 = reader.readInt();
                    throw new ServerErrorException(errCode2);
                }
                case STC_CLIPBOARD: {
                    // Reads the two settings bytes and asks the view to refresh itself as a whole.
                    readClipboardSettings();
                    callback.updateView(null);
                    break;
                }
                default:
                    throw new ConnectionException(30007);
            }
        }
    }

    private void readInitResponse() throws IOException, ServerErrorException {
        // Reads one command: an error or the clipboard settings are handled,
        // anything else is ignored

        int command = reader.readCommand();

        if (command == STC_ERROR) {
            int errCode2 = reader.readInt();
            // Only error codes that Messages.isFatal reports as fatal stop initialization; other
            // codes are read and dropped.
            if (Messages.isFatal(errCode2)) {
                throw new ServerErrorException(errCode2);
            }
        } else if (command == STC_CLIPBOARD) {
            readClipboardSettings();
            callback.updateView(null);
        }
    }


    ///////////////////////////////////////////////////////////////////
    // View Update Command
    //////////////////////////////////////////////////////////////////
    private int handleViewUpdate(UpdateHeader headr, MessageReader reader) throws IOException, ConnectionException, CacheException {
        // flushPending is reset for every update, so the pointer-move flag only ever reflects the
        // update being handled now. Each handler reads its own payload from the stream. An unknown
        // type throws ConnectionException(30007), which ends the read loop.
        int commandType = 0;
        flushPending = false;
        switch (headr.getType()) {
            case UC_END_VIEW_UPDATE:
                handleWindowHeader(headr.getId(), reader);
                break;
            case UC_CLEAR_VIEW:
                clearView(headr.getId());
                break;
            case UC_CREATE_WINDOW:
                handleCreateWindow(headr.getId(), reader);
                break;
            case UC_DELETE_WINDOW:
                handleRectangles((long) headr.getId(), reader);
                break;
            case UC_MOVE_WINDOW_RECT:
                handleRepaint(headr.getId(), reader);
                break;
            case UC_UPDATE_POINTER:
                handlePointerUpdate(reader);
                break;
            case UC_DELETE_ALL:
                handleResize(reader);
                commandType = CLT_VIEW_UPDATE_REQUEST_FAST;
                break;
            case SC_FORCE_ONLINE_UPDATE:
                commandType = CLT_VIEW_UPDATE_REQUEST_FULL_ONLINE;
                break;
            default:
                throw new ConnectionException(30007);
        }
        return commandType;
    }

    private void handleWindowHeader(int seqId, MessageReader reader) throws ConnectionException, IOException, CacheException {
        WindowHeader headr = reader.readWindowHeader();
        // The callback receives the cursor flag as 1 or 0. It is called before the desktop applies
        // the header.
        int hasCursor = headr.hasCursor() ? 1 : 0;
        callback.windowUpdated(seqId, headr.getTitle(), headr.getBounds(), hasCursor);
        desktop.updateWindow(seqId, headr);
    }

    private void clearView(int initPointerShape) {
        // The header id is passed unchanged to both the desktop and the callback.
        desktop.clearView(initPointerShape);
        callback.viewCleared(initPointerShape);
    }

    private void handleCreateWindow(int seqId, MessageReader reader) throws IOException, CacheException {
        WindowInfo info = reader.readWindowInfo();
        // A new window is reported with a null title, and any active region overlay is cleared
        // before the desktop creates it. For an existing window the overlay computes the region to
        // show, and that region is repainted. In both cases the window state is then set and the
        // callback's region is reset with null.
        if (info.isNew()) {
            callback.windowCreated(seqId, null, info.getBounds(), info.getState());
            if (regionOverlay.isActive()) {
                regionOverlay.clear();
            }
            desktop.createWindow(seqId, info, canvas);
        } else {
            Rectangle requestedRegion = regionOverlay.requestRegion(info.getBounds());
            callback.repaint(20L, requestedRegion);
        }
        // The state is set once the window exists, new or not.
        desktop.getWindow((long) seqId).setState(info.getState());
        callback.regionChanged(null);
    }

    private void handleResize(MessageReader reader) throws IOException {
        // Resizes the desktop and rebuilds the offscreen buffer and cache. handleViewUpdate then
        // returns FAST, so the whole desktop is requested again at the new size.
        FrameSize frame = reader.readFrameSize();
        desktop.resize(frame.getSize().width, frame.getSize().height);
        resizeOffscreen();
    }

    private void handleRectangles(long seqId, MessageReader reader) throws IOException, ConnectionException {

        // Rectangles for an unknown window end the session, because their pixel data cannot be
        // placed anywhere.
        DesktopWindow window = desktop.getWindow(seqId);
        if (window == null) {
            // The rectangles of an unknown window cannot be decoded, so the stream cannot go on.
            DebugLog.printErrorLine("Rectangles for an unknown window: " + seqId);
            throw new ConnectionException(30007);
        }
        RectList rectList = reader.readRectList();

        for (int rect = 0; rect < rectList.getCount(); rect++) {
            RectHeader rection = reader.readRectHeader();
            // Change color depth - only if not currently is use and inside desktop
            if ((rection.getBitsPerPixel() / 8) != desktop.getBytesPerPixel()) {
                desktop.setBytesPerPixel(rection.getBitsPerPixel() / 8);
                resizeOffscreen();
            }
            // region stays in window coordinates for decoding and for drawRegion. screenCoordReg
            // is the same area placed on the desktop and is used for the overlay, the draw
            // position and the repaint.
            Rectangle region = new Rectangle(rection.getX(), rection.getY(), rection.getWidth(),
                    rection.getHeight());
            //Transform Rectngle to screen coordinates
            Rectangle screenCoordReg = window.toScreen(region);
            // Change the Coordinates if regionOnverlay is active
            if (regionOverlay.isActive()) {
                regionOverlay.adjust(screenCoordReg);
                callback.regionChanged(screenCoordReg);
            }
            // This encoding stops the loop, so the remaining rectangles in the list are not
            // handled here.
            if (rection.getEncoding() == EC_LOAD_APPLET_FX) {
                break;
            }

            ColorModel cmodel = ColorModels.forDepth(desktop.getBytesPerPixel());
            // Mode 1 decodes into the window and then copies the region to the offscreen buffer.
            // Mode 2 decodes into the server-size cache bound to the window and then copies the
            // same way. Mode 4 decodes into the cache that wraps the offscreen image, with no copy
            // step. Pixel data is read straight from input, which the reader also wraps, so both
            // consume the same stream in order.
            if (cacheMode == 1) { // cache on
                rectDecoder.decode(rection.getEncoding(), input, region, cmodel, cmodel, window);
                window.drawRegion(new Point(screenCoordReg.x, screenCoordReg.y),
                        region, offscreenGraphics);
            } else if (cacheMode == 2) { // server image size cache
                imageCache.setWindow(window);
                rectDecoder.decode(rection.getEncoding(), input, region, cmodel, cmodel, imageCache);
                window.drawRegion(new Point(screenCoordReg.x, screenCoordReg.y),
                        region, offscreenGraphics);
            } else if (cacheMode == 4) { // cache off
                imageCache.setWindow(window);
                rectDecoder.decode(rection.getEncoding(), input, region, cmodel, cmodel, imageCache);
            } else {
                DebugLog.logMessage("Unsupported cache mode!!");
            }
            callback.repaint(20L,
                    screenCoordReg.x, screenCoordReg.y, screenCoordReg.width, screenCoordReg.height);
        }
    }

    private void updatePointerShape(int encoding, int x, int y, int width, int height) throws IOException {

        // The overlay reads the shape bytes directly from input using the current depth's color
        // model. The pointer area is repainted afterwards if it is visible.
        ColorModel cmodel = ColorModels.forDepth(desktop.getBytesPerPixel());
        pointerOverlay.readShape(input, cmodel, encoding, x, y, width, height);
        refreshPointer();
    }

    private void movePointer(int x, int y) {
        // Refreshing before and after the move repaints both the old and the new bounds. For
        // example, a pointer moving from (10,10) to (50,60) repaints its rectangle at both places.
        refreshPointer();
        pointerOverlay.moveTo(x, y);
        refreshPointer();
    }

    private void refreshPointer() {
        // Repaint only while the pointer is visible
        if (true == pointerOverlay.isVisible()) {
            callback.repaint(10L,
                    pointerOverlay.getBounds());
        }
    }

    private void handlePointerUpdate(MessageReader reader) throws IOException {
        RectList list = reader.readRectList();
        // Moves set flushPending so the read loop skips its pause. Region fills paint
        // Colors.REGION_FILL at the given coordinates as they stand, without any window transform,
        // and then restore the previous color. Rectangles with any other encoding are read and
        // ignored.
        for (int rect = 0; rect < list.getCount(); rect++) {
            RectHeader rection = reader.readRectHeader();
            int x = rection.getX();
            int y = rection.getY();
            int width = rection.getWidth();
            int height = rection.getHeight();

            if ((rection.getEncoding() == EC_CHANGE_POINTER_SHAPE_FX)
                    || (rection.getEncoding() == EC_HIDE_CURSOR_FX)) {
                updatePointerShape(rection.getEncoding(), x, y, width, height);
            } else if (rection.getEncoding() == EC_MOVE_POINTER_FX) {
                movePointer(x, y);
                flushPending = true;
            } else if (EC_REGION_FILL_FX == rection.getEncoding()) {
                regionOverlay.adjust(new Rectangle(x, y, width, height));
                Color oldColor = offscreenGraphics.getColor();
                offscreenGraphics.setColor(Colors.REGION_FILL);
                offscreenGraphics.fillRect(x, y, width, height);
                offscreenGraphics.setColor(oldColor);
                callback.repaint(20L, x, y, width, height);
            }
        }
    }

    private void handleRepaint(long seqId, MessageReader reader) throws IOException {
        RectList list = reader.readRectList();
        Rectangle region, screenCoordReg;
        DesktopWindow win = desktop.getWindow(seqId);

        // Every rectangle is still read for an unknown window and then skipped, which keeps the
        // stream in step.
        if (win == null) {
            DebugLog.logMessage("wlRepaint: invalid window reference");
        }

        for (int rect = 0; rect < list.getCount(); rect++) {
            region = reader.readRectangle();
            if (win == null) {
                continue;
            }
            screenCoordReg = win.toScreen(region);
            regionOverlay.adjust(screenCoordReg);
            synchronized (paintLock) {
                if (null != win) {
                    // In cache mode 4 the area is filled red instead of being redrawn from the
                    // window.
                    if (cacheMode == 4) { // cache off
                        DebugLog.logMessage("Recieved repaint when cache is off");
                        synchronized (paintLock) {
                            offscreenGraphics.setColor(Color.RED);
                            offscreenGraphics.fillRect(screenCoordReg.x, screenCoordReg.y, screenCoordReg.width, screenCoordReg.height);

                        }
                    } else {
                        win.drawRegion(new Point(screenCoordReg.x, screenCoordReg.y), region,
                                offscreenGraphics);
                    }
                    callback.repaint(20L,
                            screenCoordReg.x, screenCoordReg.y, screenCoordReg.width, screenCoordReg.height);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Recreates the offscreen buffer when the desktop size changes
    //////////////////////////////////////////////////////////////////
    private void resizeOffscreen() {
        int viewWidth = desktop.getWidth();
        int viewHeight = desktop.getHeight();

        // The buffer is rebuilt only when it is missing or the desktop size changed. Caches in
        // modes 2 and 4 are rebuilt with it, and mode 1 needs nothing extra. Component.createImage
        // returns null for a canvas that is not displayable. For example, going from 800x600 to
        // 1024x768 creates a new 1024x768 image and cache and reports (0, 0, 1024, 768).
        if (offscreenImage == null
                || offscreenImage.getWidth(null) != viewWidth
                || offscreenImage.getHeight(null) != viewHeight) {
            offscreenImage = canvas.createImage(viewWidth, viewHeight);
            offscreenGraphics = offscreenImage.getGraphics();
            if (cacheMode == 2) { // server image size cache
                createServerImageCache(viewWidth, viewHeight);
            } else if (cacheMode == 4) { // cache off
                createOffscreenCache();
            }
        }
        callback.updateView(new Rectangle(0, 0, viewWidth, viewHeight));
    }

    /**
     * Sends the pixel format: 8 bits for encoding 1, otherwise 24 bits.
     *
     * @throws IOException
     */
    private void sendPixelFormat() throws IOException {
        // Encoding 1 uses 8-bit pixels with red in bits 0-2 (max 7), green in bits 3-5 (max 7) and
        // blue in bits 6-7 (max 3), little-endian.
        if (settings.getEncoding() == 1) {
            int bitsPerPixel = 8;
            int depth = 8;
            boolean bigEndian = false;
            boolean trueColourFlag = true;
            int redMax = 7, greenMax = 7, blueMax = 3;
            int redShift = 0, greenShift = 3, blueShift = 6;
            writer.writePixelFormat(bitsPerPixel, depth, bigEndian, trueColourFlag, redMax, greenMax, blueMax,
                    redShift, greenShift, blueShift);
        } else {
            // Force default 24 bpp
            int bitsPerPixel = 32;
            int depth = 24;
            boolean bigEndian = false;
            boolean trueColourFlag = true;
            // 32 bits per pixel with depth 24: each channel has a maximum of 255, with red at bit
            // 16, green at bit 8 and blue at bit 0.
            int redMax = 255, greenMax = 255, blueMax = 255;
            int redShift = 16, greenShift = 8, blueShift = 0;
            writer.writePixelFormat(bitsPerPixel, depth, bigEndian, trueColourFlag, redMax, greenMax, blueMax,
                    redShift, greenShift, blueShift);
        }
    }

    private void sendEncodings() throws IOException {
        // Does nothing before initialize. The pointer overlay is reset after the encodings are
        // sent. If the pointer was visible, its bounds are saved first so that the old cursor area
        // is repainted away.
        if (initialized) {
            writer.writeEncodings(settings.getEncodings(), settings.getEncodings().length);
            if (null != pointerOverlay) {
                Rectangle oldPointerPos = pointerOverlay.isVisible() ? pointerOverlay.getBounds() : null;
                pointerOverlay.reset();
                // Cursor is not anymore visible
                if (null != oldPointerPos) {
                    callback.repaint(10L, oldPointerPos);
                }
            }
        }
    }

    private void createServerImageCache(int width, int height) {
        // Gives the cache its own image of the given size, using the color model for the current
        // depth.
        imageCache = new ImageCache(width, height, canvas, ColorModels.forDepth(desktop.getBytesPerPixel()));
    }

    private void createOffscreenCache() {
        // Wraps the existing offscreen image and is disabled at once, so offscreenImage must
        // already exist when this is called.
        imageCache = new ImageCache(offscreenImage, canvas, ColorModels.forDepth(desktop.getBytesPerPixel()));
        imageCache.setEnabled(false);
    }

    private void applyCacheMode() throws CacheException {
        // Returns early when the mode is unchanged. Otherwise the old cache is dropped and one
        // matching the new mode is built, e.g. 2 to 4 replaces the server-size cache with one over
        // the offscreen image. An unsupported value throws IllegalStateException after the old
        // cache is dropped, leaving desktop and cacheMode at their old mode.
        int newCacheMode = settings.getCacheMode();
        if (cacheMode == newCacheMode) {
            return;
        }
        switch (cacheMode) {
            case 2: // server image size cache
                imageCache = null;
                break;
            case 4: // cache off
                imageCache = null;
                break;
        }
        switch (newCacheMode) {
            case 1: // cache on
                break;
            case 2: // server image size cache
                createServerImageCache(desktop.getWidth(), desktop.getHeight());
                break;
            case 4: // cache off
                createOffscreenCache();
                break;
            default:
                throw new IllegalStateException("Unsupported cache mode :" + newCacheMode);
        }
        desktop.setCacheMode(newCacheMode);
        cacheMode = newCacheMode;
    }

    private void applySettings(boolean fullUpdate) throws IOException, CacheException {
        // With fullUpdate false, as in initialize, pixel format, encodings and cache mode are all
        // applied. With true, only the parts whose settings changed are applied. A pixel-format
        // IOException is logged and swallowed, while one from sendEncodings propagates. Change
        // flags are reset only if some part was applied.
        boolean somethingChanged = false;
        Settings current = settings;
        try {
            if ((fullUpdate == false) || (current.isPixelFormatChanged() == true)) {
                sendPixelFormat();
                somethingChanged = true;
            }
        } catch (IOException e) {
            DebugLog.logError(e);
        }
        if ((fullUpdate == false) || (current.isEncodingsChanged() == true)) {
            sendEncodings();
            somethingChanged = true;
        }
        if ((fullUpdate == false) || (current.getCacheMode() != cacheMode)) {
            applyCacheMode();
            somethingChanged = true;
        }
        if (somethingChanged) {
            settings.resetChanged();
        }
    }

    /**
     * Sends the tunnel handshake line with the server version and the port.
     * 
     * @param out
     * @param port
     * @param verison
     * @throws IOException
     */
    private void writeTunnelHeader(OutputStream out, int port, int verison) throws IOException {
        // Sends one newline-terminated line of colon-separated fields: a fixed tag, the version, a
        // fixed service name and the port. It is encoded with the platform default charset and
        // flushed so it reaches the wire before the secure channel starts.
        out.write(("QNHTTPAPPL:" + verison + ":" + "qnextmypc" + ":" + port + "\n").getBytes());
        out.flush();
    }

    private void readClipboardSettings() throws IOException {
        //Read clipboard from socket
        synchronized (this) {
            // Reads exactly two bytes. Bytes 2,0 set screenOnly true and clipboardReceived false.
            // Bytes 1,5 set screenOnly false and clipboardReceived true. A first byte of 3 sets
            // screenOnly false and is logged. forceRefresh is always set.
            byte sharClip = input.readByte();
            byte hasFlags = input.readByte();

            //Store share clipboard and clipboard receieved flags
            if (sharClip == ONLY_SCREEN) {
                settings.screenOnly = true;
            } else {
                settings.screenOnly = false;
                if (sharClip != ONLY_CLIPBOARD) {
                    DebugLog.logMessage("Invalid sharing type: " + sharClip);
                }
            }
            settings.clipboardReceived = (0 != hasFlags);
            settings.forceRefresh = true;
        }
    }

    private void failDebugCache() {
        // Always throws IllegalStateException.
        throw new IllegalStateException("Debugging cache is available only in debug mode");
    }
}
