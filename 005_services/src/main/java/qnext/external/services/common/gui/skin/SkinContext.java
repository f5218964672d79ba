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
}
