/*
 * Puts one chat controller's content in a separate skinned frame, which is built lazily on the
 * first show or hide, and reports what happens to it to registered DetachedWindowListener objects.
 * The controller drives it through setActivated, which maps to showWindow or hideWindow; both set
 * the controller's detached flag and fire onShown. Focus changes and the hidden event reach
 * listeners as onFocusChange codes, and a key binding in the frame fires onFindRequested. Frame
 * updates such as title changes and teardown are queued through SkinUtil.invokeLater, while
 * leaving the channel goes to the IRC dispatch thread.
 */
package qnext.external.services.irc.qnext.gui;

import com.qnext.skin.InstancePanel;
import com.qnext.skin.SkinApplication;
import com.qnext.skin.SkinException;
import com.qnext.skin.SkinFrameAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.core.IrcDispatcher;
import qnext.external.services.irc.qnext.modes.MessageFormatter;
import qnext.external.services.irc.qnext.modes.SkinTextKeys;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public final class DetachedWindow
        extends SkinFrameAdapter
        implements WindowFocusListener, ChatController.ActivationListener {

    /**
     * These codes are passed as the second argument of onFocusChange.
     */
    static final int FOCUS_GAINED = 0;
    static final int FOCUS_LOST = 1;
    static final int HIDDEN = 2;
    private final static boolean DEFAULT_VISIBLE = false;
    private static final String FIND_ACTION_KEY = "CTRL-F is pressed";
    /**
     * Read once from the default MessageFormatter when the class loads, and put in front of every
     * title the frame shows.
     */
    private static final String TITLE_PREFIX;

    static {
        TITLE_PREFIX = MessageFormatter.getDefault().getText(SkinTextKeys.UNDOCKED_TITLE_PREFIX);
    }

    static final int EVENT_REDOCK = 0;
    static final int EVENT_SHOW = 1;
    static final int EVENT_HIDE = 2;
    private final List listeners;
    private final int index;
    private final ChatController controller;
    private UndockedFrame window;
    /**
     * When true, the next windowHidden leaves the channel. minimize sets this flag, and
     * windowHidden resets it to true afterwards.
     */
    private boolean restoreOnHide = true;

    /**
     * Registers itself with the controller as soon as it is constructed; the frame itself is made
     * later by createWindow.
     */
    DetachedWindow(ChatController controller, int index) {
        this.controller = controller;
        this.index = index;
        controller.addDetachedWindow(this);
        listeners = new ArrayList();
    }

    /**
     * Deregistration happens at once and the frame teardown later in a queued task.
     * minimize(false) runs first to clear restoreOnHide, so a hide that follows does not leave the
     * channel. The window field is then nulled so later calls skip the frame.
     */
    void closeWindow() {
        controller.removeDetachedWindow(this);
        SkinUtil.invokeLater(new Runnable() {
            public void run() {
                if (null != window) {
                    if (window.isVisible()) {
                        minimize(false);
                    }
                    window.removeSkinFrameListener(DetachedWindow.this);
                    window.removeWindowFocusListener(DetachedWindow.this);
                    window.unbindKey(FIND_ACTION_KEY);
                    window.dispose();
                    window = null;
                }
            }
        });
    }

    ChatController getController() {
        return controller;
    }

    int getIndex() {
        return index;
    }

    void addListener(DetachedWindowListener listener) {
        listeners.add(listener);
    }

    void removeListener(DetachedWindowListener listener) {
        listeners.remove(listener);
    }

    /**
     * On the IRC dispatch thread the target leaves at once; from any other thread the call is
     * queued by the method name "leave" with no arguments.
     */
    void leaveChannel() {
        if (IrcDispatcher.isDispatchThread()) {
            controller.getTarget().leave();
        } else {
            IrcDispatcher.invokeLater(controller.getTarget(),
                                                   "leave", new Object[0]);
        }
    }

    /**
     * Activation callback from the controller: true shows the detached frame and false hides it.
     */
    @Override
    public void setActivated(boolean activated) {
        if (activated) {
            showWindow();
        } else {
            hideWindow();
        }
    }

    boolean isEnabled() {
        return controller.isDetached();
    }

    /**
     * Makes sure the frame exists, marks the controller detached and tells listeners. If the frame
     * cannot be built, the SkinException is reported and the detached flag stays as it was.
     */
    void showWindow() {
        try {
            createWindow();
            controller.setDetached(true);
            notifyShown();
        } catch (SkinException ex) {
            ErrorReporter.report(ex, ErrorReporter.ErrorLevel.ERROR);
        }
    }

    /**
     * Takes the same steps as showWindow but clears the detached flag. The frame is still created
     * if it is missing, and listeners get onShown here as well.
     */
    void hideWindow() {
        try {
            createWindow();
            controller.setDetached(false);
            notifyShown();
        } catch (SkinException ex) {
            ErrorReporter.report(ex, ErrorReporter.ErrorLevel.ERROR);
        }
    }

    private void notifyShown() {
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            DetachedWindowListener l = (DetachedWindowListener) it.next();
            l.onShown(this);
        }
    }

    private void notifyFocus(int event) {
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            DetachedWindowListener l = (DetachedWindowListener) it.next();
            l.onFocusChange(this, event);
        }
    }

    /**
     * Both restoreWindow and minimize refresh the controller's view even when no frame exists yet.
     */
    void restoreWindow() {
        if (null != window) {
            window.setVisible(true);
        }
        controller.updateView();
    }

    /**
     * restoreLater true, which is also the flag's default, makes the following windowHidden leave
     * the channel; false skips that once.
     */
    void minimize(boolean restoreLater) {
        this.restoreOnHide = restoreLater;
        if (null != window) {
            window.setVisible(false);
        }
        controller.updateView();
    }

    /**
     * Does nothing until the frame exists; otherwise it replaces the panel content and lays the
     * skin components out again.
     */
    void setContent(Component component) {
        if (null != window) {
            window.setContent(component);
            window.getSkinContentPane().resizeComponents();
        }
    }

    /**
     * The prefix is added here, so callers pass the bare title.
     */
    void setTitleText(final String title) {
        SkinUtil.invokeLater(new Runnable() {
            public void run() {
                if (null != window) {
                    window.setTitle(TITLE_PREFIX + title);
                }
            }
        });
    }

    void checkActive(final int event) {
        SkinUtil.invokeLater(new Runnable() {
            public void run() {
                if (null != window) {
                    if (false == window.isActive()) {
                        // no action is taken for an inactive window
                    }
                }
            }
        });
    }

    /**
     * Does nothing once a frame exists, so repeated show and hide calls reuse the same frame.
     */
    private void createWindow() throws SkinException {
        if (null == window) {
            UndockedFrame frame = new UndockedFrame();
            // For a channel controller, a non-empty topic is appended. For example, title "#room"
            // with topic "welcome" gives the prefix plus "#room - welcome". The cast requires the
            // target of a ChannelController to be an IrcChannel.
            String title = controller.getTitle();
            if (controller instanceof ChannelController) {
                String channelName = ((IrcChannel) controller.getTarget()).getTopic();
                if (channelName.length() > 0) {
                    title += " - " + channelName;
                }
            }
            frame.setup(TITLE_PREFIX + title,
                    (null != controller.getIcon())
                            ? controller.getIcon().getImage() : null,
                    controller.context.getSkinAPI(),
                    controller.context.getBaseAPI());
            window = frame;
            window.addSkinFrameListener(this);
            window.addWindowFocusListener(this);

            // When the bound key is pressed, each listener receives onFindRequested in turn.
            AbstractAction akcjaFindNext = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // notify owner to enter find mode
                    for (Iterator it = listeners.iterator(); it.hasNext();) {
                        DetachedWindowListener l = (DetachedWindowListener) it.next();
                        l.onFindRequested(DetachedWindow.this);
                    }
                }
            };
            // The stroke is Ctrl+Shift+F, bound under the key name FIND_ACTION_KEY, which
            // closeWindow later unbinds.
            window.bindKey(FIND_ACTION_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
                    akcjaFindNext);
        }
    }

    public void windowGainedFocus(WindowEvent e) {
        notifyFocus(FOCUS_GAINED);
    }

    public void windowLostFocus(WindowEvent e) {
        notifyFocus(FOCUS_LOST);
    }

    /**
     * Skin frame callback: leaves the channel unless minimize(false) came just before, then sets
     * restoreOnHide back to true and reports HIDDEN to listeners.
     */
    public void windowHidden() {
        if (restoreOnHide) {
            leaveChannel();
        }
        restoreOnHide = true;
        notifyFocus(HIDDEN);
    }

    /**
     * Skinned frame whose content panel holds the controller's component and carries the find key
     * binding.
     */
    private static class UndockedFrame extends SkinApplication implements ActionListener {

        private InstancePanel panel;

        /**
         * The skin extension is loaded only when the skin does not yet know the frame definition,
         * and a failed load throws. Afterwards the named wrapper panel gets a BorderLayout so that
         * the single content component fills it.
         */
        private void setup(String title, Image icon, SkinAPI skinApi, BaseAPI guiApi) throws SkinException {
            if (!skinApi.getUtility().frameExists("PLIRCCLNTUndockedFrame")) {
                if (null == skinApi.loadSkinExtension(this,
                        "qnext/external/services/irc/PLIRCCLNTUndockedFrame.xml",
                        "qnext/external/services/irc")) {
                    throw new SkinException("Unable to load default skinApi extension!");
                }
            }
            initializeSkin(skinApi.getSkin(), null, "PLIRCCLNTUndockedFrame", true, true);
            setTitle(title);
            setIconImage(icon);
            // Window controls are registered under the title set just above.
            guiApi.registerWindowControls(getTitle(), this, true, true);
            panel = (InstancePanel) getSkinContentPane().findComponent("PLIRCCLNTUndockedFrame.Panel.Wrapper");
            panel.setLayout(new BorderLayout());
            panel.setFocusable(false);
        }

        /**
         * Only two event ids are handled. Each sets its window state only when the frame is not
         * already in that state, and every other id is ignored.
         */
        public void actionPerformed(ActionEvent e) {
            // window-control events switch the skin window state
            switch (e.getID()) {
                case 40010:
                    if (2 != getWindowState()) {
                        setWindowState(2);
                    }
                    break;
                case 40011:
                    if (3 != getWindowState()) {
                        setWindowState(3);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Clears the panel first, so passing null leaves it empty.
         */
        private void setContent(Component component) {
            panel.removeAll();
            if (null != component) {
                panel.add(component);
            }
        }

        /**
         * WHEN_IN_FOCUSED_WINDOW makes the stroke work wherever focus is inside the frame. The
         * input map links the stroke to the key, and the action map links the key to the action.
         */
        private void bindKey(Object key,
                KeyStroke stroke,
                Action action) {
            panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, key);
            panel.getActionMap().put(key, action);
        }

        /**
         * Only the action map entry is cleared; the stroke still maps to the key, which then has
         * no action.
         */
        private void unbindKey(Object key) {
            panel.getActionMap().put(key, null);
        }
    }

    /**
     * The notify helpers and the find action fire these callbacks in the order the listeners were
     * added.
     */
    interface DetachedWindowListener {

        void onShown(DetachedWindow window);

        /**
         * hasFocus carries FOCUS_GAINED, FOCUS_LOST or HIDDEN rather than a true/false flag.
         */
        void onFocusChange(DetachedWindow window, int hasFocus);

        void onFindRequested(DetachedWindow window);
    }
}
