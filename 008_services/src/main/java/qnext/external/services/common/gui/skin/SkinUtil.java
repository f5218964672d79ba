package qnext.external.services.common.gui.skin;

import java.awt.Rectangle;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * Skin helpers: the skin of the services, and work on the skin (Swing) thread.
 */
public final class SkinUtil {

    private static SkinAPI skin;

    private SkinUtil() {
    }

    /**
     * Remembers the skin of the API as the skin of the services, when none is known yet.
     */
    public static synchronized void initSkin(BaseAPI api) {
        // The first non-null API wins; later calls change nothing, even with another API.
        // Synchronized with getSkin so other threads see the value.
        if (null == skin && null != api) skin = api.skin;
    }

    /** The skin remembered by initSkin, or null. */
    public static synchronized SkinAPI getSkin() {
        return skin;
    }

    /**
     * Runs the task on the skin thread: at once when called there, else later.
     */
    public static void invokeLater(Runnable task) {
        // On the event thread the task runs before this returns, unlike
        // SwingUtilities.invokeLater, which always queues it.
        if (SwingUtilities.isEventDispatchThread()) task.run();
        else SwingUtilities.invokeLater(task);
    }

    /**
     * The x coordinate where the text ends in the component, or 0 when it cannot be told.
     */
    public static int getTextEndX(JTextComponent component, String text) {
        try {
            // The offset is clamped to the document length: a 10-character text in a 6-character
            // document gives the position after character 6. modelToView gives null before the
            // component is laid out.
            Rectangle end = component.modelToView(Math.min(text.length(), component.getDocument().getLength()));
            return (null == end) ? 0 : end.x;
        } catch (BadLocationException e) {
            return 0;
        }
    }

    /**
     * The whole number the skin holds under the key, or the default when it holds none.
     */
    public static int getInt(com.qnext.skin.Skin skin, String key, int defaultValue) {
        String value = (null == skin) ? null : skin.findConstant(key);
        try {
            // Trimmed first, so " 12 " gives 12; a value that is not a number gives the default.
            return (null == value) ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The colour the skin holds under the key, or null when it holds none.
     */
    public static java.awt.Color getColor(com.qnext.skin.Skin skin, String key) {
        return (null == skin) ? null : skin.resolveColor(key, null);
    }

    /**
     * Lets the skin lay the component out by its bounds within its parent.
     */
    public static void initComponent(com.qnext.skin.InstanceQuery component) {
        component.getFrameComponent().setSkinBounded(true);
    }

    /**
     * Sets the bounds of the component as skin expressions ("0", "parent.width", ...).
     */
    public static void setBounds(com.qnext.skin.InstanceQuery component, String x, String y, String width, String height) {
        com.qnext.skin.ComponentBounds bounds = component.getComponentBounds();
        bounds.setX(x);
        bounds.setY(y);
        bounds.setWidth(width);
        bounds.setHeight(height);
        // Marks the component skin-bounded as initComponent does, so the bounds just set are used.
        component.getFrameComponent().setSkinBounded(true);
    }

    /**
     * Keeps the insets free inside the component's border, so its children are laid out within them.
     */
    public static void setInsets(javax.swing.JComponent component, java.awt.Insets insets) {
        javax.swing.border.Border space = javax.swing.BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
        // An existing border stays outside and the empty space goes inside it.
        component.setBorder((null == component.getBorder()) ? space : javax.swing.BorderFactory.createCompoundBorder(component.getBorder(), space));
    }
}
