package qnext.external.services.common.gui.skin;

import com.qnext.skin.SkinFrame;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

/**
 * Makes the host's zone panel ready to hold a skinned view.
 */
public final class SkinPanelFactory {

    private SkinPanelFactory() {
    }

    /**
     * Returns the panel, emptied and laid out to hold one view in its centre.
     */
    public static JPanel create(JPanel content, SkinAPI api, SkinFrame window) {
        // Whatever view was there is removed, so a second call replaces the view rather than
        // adding to it; the same panel is returned.
        content.removeAll();
        content.setLayout(new BorderLayout());
        return content;
    }
}
