package qnext.external.services.qnextmypc.wwwroot.applet;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.IOException;

import qnext.external.services.qnextmypc.wwwroot.applet.view.CacheException;

/**
 * A viewer's session with the remote desktop: version exchange, set-up, the message loop, painting
 * and closing, in that order.
 */
public interface ViewerSession {

    /**
     * Comes first, before initialize; each step of the session needs the one before it.
     */
    void exchangeVersion() throws ConnectionException, IOException;

    void initialize() throws IOException, ServerErrorException, CacheException;

    /**
     * Follows initialize; a CacheException means the image cache cannot hold what an update
     * carries.
     */
    void processMessages() throws ConnectionException, IOException, CacheException;

    void paint(Graphics g);

    Dimension getDesktopSize();

    void sendClipboard(String clipboard);

    void close();

    boolean isClosed();

    void release();
}
