package qnext.external.services.common.gui.skin;

public abstract class SkinContext {

    /** The panel the skin of this context is laid out in. */
    private javax.swing.JComponent skinPane;

    public javax.swing.JComponent getSkinPane() {
        return skinPane;
    }

    public void setSkinPane(javax.swing.JComponent skinPane) {
        this.skinPane = skinPane;
    }

    /** The skin API the context's skin comes from. */
    private qnext.services.api.SkinAPI skin;

    public qnext.services.api.SkinAPI getSkin() {
        return skin;
    }

    public void setSkin(qnext.services.api.SkinAPI skin) {
        this.skin = skin;
    }

    /** Lays the skin out in the panel given by the host. */
    public void setPanel(javax.swing.JPanel panel) {
        setSkinPane(panel);
    }
}
