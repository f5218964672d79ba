package qnext.external.services.common.gui.skin;

public interface SkinContext {

    /** The panel the skin of this context is laid out in. */
    public javax.swing.JComponent getSkinPane();

    public void setSkinPane(javax.swing.JComponent skinPane);

    /** The skin API the context's skin comes from. */
    public qnext.services.api.SkinAPI getSkin();

    public void setSkin(qnext.services.api.SkinAPI skin);

    /** Lays the skin out in the panel given by the host. */
    public default void setPanel(javax.swing.JPanel panel) {
        setSkinPane(panel);
    }

    /** The view showing the context's items, or null when it has none. */
    public default SkinComponent getThumbnailView() {
        return null;
    }

    /** The layout settings of the context's window, or null when it keeps none. */
    public default Object getGuiConfiguration() {
        return null;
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
        java.awt.event.KeyListener[] listeners = (null == pane) ? new java.awt.event.KeyListener[0] : pane.getKeyListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].keyPressed(e);
        }
    }
}
