package qnext.external.services.qnextmypc.wwwroot.applet;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.Socket;
import java.util.StringTokenizer;

import qnext.external.services.qnextmypc.wwwroot.applet.common.Settings;
import qnext.external.services.qnextmypc.wwwroot.applet.data.ViewerResources;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.ViewerCallback;

/**
 * The browser viewer of MyPC. From the page's parameters (PORT "p1:p2:...", SESSIONID, HOST, VIEWONLY)
 * it opens the tunnel to the first port that takes it, runs the remote session in its own thread and
 * shows the remote desktop, with Disconnect, Clipboard, Workstation and Quality controls.
 */
public class MyPCViewer extends Applet implements ViewerCallback, Runnable {

    /** Button actions of the session. */
    private static final int ACTION_DISCONNECT = 1;
    /**
     * Sent to the session together with the DESTINATIONID page parameter.
     */
    private static final int ACTION_WORKSTATION_ID = 4;

    /**
     * Set by the worker thread and read on the event thread. Handlers do nothing while it is null.
     */
    private RemoteSession session;
    private Settings settings;
    private final Label status = new Label(" ");
    private final View view = new View();
    private Thread worker;

    /** The remote desktop, painted by the session. */
    private class View extends Panel {
        /**
         * Nothing is painted until the session exists.
         */
        public void paint(Graphics g) {
            RemoteSession s = session;
            if (null != s) {
                s.paint(g);
            }
        }

        /**
         * Skips AWT's default background clear, so the session paints straight over the last
         * frame.
         */
        public void update(Graphics g) {
            paint(g);
        }
    }

    public void init() {
        ViewerResources.initialize(getParameter("COUNTRY"), getParameter("LANG"));
        // View-only is on only for "true" in any case; a missing parameter leaves it off.
        settings = new Settings("true".equalsIgnoreCase(getParameter("VIEWONLY")));
        setLayout(new BorderLayout());
        Panel bar = new Panel(new FlowLayout(FlowLayout.LEFT));
        Button disconnect = new Button(ViewerResources.getResourceString(ViewerResources.disconnectId));
        disconnect.addActionListener(e -> onButton(ACTION_DISCONNECT, 0));
        Button clipboard = new Button(ViewerResources.getResourceString(ViewerResources.clipboardId));
        clipboard.addActionListener(e -> sendClipboard());
        Button workstation = new Button("Workstation");
        // DESTINATIONID is read at each click, and a missing or non-numeric value sends 0.
        workstation.addActionListener(e -> onButton(ACTION_WORKSTATION_ID, parseLong(getParameter("DESTINATIONID"))));
        final Checkbox quality = new Checkbox(ViewerResources.getResourceString(ViewerResources.highQualityId), true);
        quality.addItemListener(e -> settings.setHighQuality(quality.getState()));
        bar.add(disconnect);
        bar.add(clipboard);
        bar.add(workstation);
        bar.add(quality);
        add(bar, BorderLayout.NORTH);
        ScrollPane scroll = new ScrollPane();
        scroll.add(view);
        add(scroll, BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        // Presses and drags are sent as pressed, releases and moves as not pressed. A press also
        // takes focus so that keys reach the view.
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                view.requestFocus();
                mouse(e, true);
            }

            public void mouseReleased(MouseEvent e) {
                mouse(e, false);
            }

            public void mouseMoved(MouseEvent e) {
                mouse(e, false);
            }

            public void mouseDragged(MouseEvent e) {
                mouse(e, true);
            }
        };
        view.addMouseListener(mouse);
        view.addMouseMotionListener(mouse);
        view.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                key(e);
            }

            public void keyReleased(KeyEvent e) {
                key(e);
            }
        });
    }

    /**
     * Only the first start creates the worker; later calls start nothing while the field is set.
     */
    public void start() {
        if (null == worker) {
            worker = new Thread(this, "MyPC viewer");
            worker.start();
        }
    }

    /**
     * Only closes the session; the worker thread is not interrupted here.
     */
    public void stop() {
        RemoteSession s = session;
        if (null != s && !s.isClosed()) {
            s.close();
        }
    }

    /** Opens the tunnel and runs the session until it ends. */
    public void run() {
        // The steps must run in this order, ending with the message loop.
        try {
            session = connect();
            session.exchangeVersion();
            session.initialize();
            session.processMessages();
        } catch (ServerErrorException e) {
            setStatus("Server error " + e.getCode());
        } catch (ConnectionException e) {
            // Code 30008 is a normal end of session and shows the disconnected message; any other
            // code is shown as a number.
            setStatus(30008 == e.getCode() ? ViewerResources.getLogMessage(ViewerResources.disconnectedMessage)
                    : "Connection error " + e.getCode());
        } catch (Exception e) {
            DebugLog.logError(e);
            // An exception after the session was closed is reported as a disconnect, not as a lost
            // connection.
            setStatus(null != session && session.isClosed()
                    ? ViewerResources.getLogMessage(ViewerResources.disconnectedMessage) : "Connection lost: " + e.getMessage());
        } finally {
            // Once a session exists, close and release run on every way out, errors included.
            if (null != session) {
                session.close();
                session.release();
            }
        }
    }

    /** Session over the tunnel of the first port of the list that takes it. */
    private RemoteSession connect() throws IOException, ConnectionException {
        // With no HOST parameter, the host the applet was loaded from is used.
        String host = (null != getParameter("HOST")) ? getParameter("HOST") : getCodeBase().getHost();
        int sessionId = (int) parseLong(getParameter("SESSIONID"));
        // If no port works, this throws the last ConnectionException a session raised, or 20003
        // when every port failed with an IOException. A missing PORT becomes the text "null",
        // which parses as port 0.
        ConnectionException failure = new ConnectionException(20003);
        for (StringTokenizer ports = new StringTokenizer(String.valueOf(getParameter("PORT")), ":"); ports.hasMoreTokens();) {
            int port = (int) parseLong(ports.nextToken());
            setStatus(java.text.MessageFormat.format(ViewerResources.getResourceString(ViewerResources.connectingToId),
                    host, String.valueOf(port)));
            try {
                return new RemoteSession(settings, this, new Socket(host, port), view, port, sessionId);
            } catch (ConnectionException e) {
                failure = e;
            } catch (IOException e) {
                // An IOException is only logged, and the next port is tried.
                DebugLog.logError(e);
            }
        }
        throw failure;
    }

    /**
     * Surrounding spaces are allowed. Null, blank or non-numeric text gives 0.
     */
    private static long parseLong(String text) {
        try {
            return Long.parseLong(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void onButton(int action, long id) {
        if (null != session) {
            session.onButtonAction(action, id, true);
        }
    }

    private void sendClipboard() {
        try {
            // Only text is sent. With no session or no text on the clipboard nothing is sent, and
            // errors are logged, not shown.
            Object text = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            if (null != session && null != text) {
                session.sendClipboard(text.toString());
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    private void mouse(MouseEvent e, boolean pressed) {
        if (null != session) {
            session.onMouseEvent(e, e.getButton(), pressed);
        }
    }

    private void key(KeyEvent e) {
        if (null != session) {
            session.onKeyEvent(e);
        }
    }

    // ViewerCallback

    public void setStatus(String text) {
        // A null status shows a single space, as the label does at start.
        status.setText(null == text ? " " : text);
    }

    public void showCloseReason(String reason) {
        setStatus(reason);
    }

    /**
     * A non-null area resizes the view to the remote desktop and lays out again. The view is
     * repainted either way.
     */
    public void updateView(Rectangle area) {
        if (null != area) {
            view.setSize(new Dimension(area.width, area.height));
            view.setPreferredSize(new Dimension(area.width, area.height));
            validate();
        }
        view.repaint();
    }

    public void viewCleared(int pointerShape) {
        view.repaint();
    }

    public void windowCreated(int id, String title, Rectangle bounds, int state) {
        // Repaints only the bounds of the window.
        view.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void windowUpdated(int id, String title, Rectangle bounds, int hasCursor) {
        view.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void regionChanged(Rectangle region) {
        view.repaint();
    }

    public void repaint(long delay, Rectangle area) {
        // The delay is the longest wait in milliseconds before the area is updated.
        view.repaint(delay, area.x, area.y, area.width, area.height);
    }

    public void repaint(long delay, int x, int y, int width, int height) {
        view.repaint(delay, x, y, width, height);
    }
}
