package qnext.external.services.common.gui.skin;

public interface SkinContext {

    /** The font and colour the skin defaults give a component. */
    public static com.qnext.skin.ComponentAttributes getAttributes() {
        // A new object on each call that reads the skin defaults at every getFont and
        // getForeground, so later changes to the defaults show.
        return new com.qnext.skin.ComponentAttributes() {
            public java.awt.Font getFont() {
                return SkinDefaults.getFont();
            }

            public java.awt.Color getForeground() {
                return SkinDefaults.getForeground();
            }
        };
    }

    public static com.qnext.skin.ComponentAttributes getDefaultAttributes() {
        return getAttributes();
    }

    /** The attributes of a highlighted component: the default font in bold. */
    public static com.qnext.skin.ComponentAttributes getHighlightAttributes() {
        return new com.qnext.skin.ComponentAttributes() {
            public java.awt.Font getFont() {
                // The bold font is derived again on every call from the current default font.
                return SkinDefaults.getFont().deriveFont(java.awt.Font.BOLD);
            }

            public java.awt.Color getForeground() {
                return SkinDefaults.getForeground();
            }
        };
    }

    /** Thrown when the skin of a context cannot be loaded. */
    public static class SkinLoadException extends Exception {
    }

    /** The panel the skin of this context is laid out in. */
    public javax.swing.JComponent getSkinPane();

    public void setSkinPane(javax.swing.JComponent skinPane);

    /** The skin API the context's skin comes from. */
    public qnext.services.api.SkinAPI getSkin();

    public void setSkin(qnext.services.api.SkinAPI skin);

    /** Lays the skin out in the panel given by the host. */
    public default void setPanel(javax.swing.JPanel panel) {
        // By default only stores the panel as the skin pane.
        setSkinPane(panel);
    }

    /** The view showing the context's items, or null when it has none. */
    public default SkinComponent getThumbnailView() {
        return null;
    }

    /** The layout settings of the context's window, or null when it keeps none. */
    public default GuiConfiguration getGuiConfiguration() {
        return null;
    }

    /** The text of the id in the skin's string table, or the id itself. */
    public default String getString(String id) {
        qnext.services.api.SkinAPI skin = getSkin();
        // Without a skin the id itself is the text.
        return (null == skin) ? id : skin.getString(id);
    }

    /** Lays the skin pane out again. */
    public default void refresh() {
        javax.swing.JComponent pane = getSkinPane();
        if (null != pane) {
            pane.revalidate();
            pane.repaint();
        }
    }

    /** Hands a key typed in one of the context's parts to the key listeners of its skin pane. */
    public default void dispatchKey(java.awt.event.KeyEvent e) {
        javax.swing.JComponent pane = getSkinPane();
        // Without a skin pane the key goes to no one.
        java.awt.event.KeyListener[] listeners = (null == pane) ? new java.awt.event.KeyListener[0] : pane.getKeyListeners();
        // Unlike SkinnedPanel.KeyHandler, every listener gets the key, even after one has consumed
        // it.
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].keyPressed(e);
        }
    }
}
