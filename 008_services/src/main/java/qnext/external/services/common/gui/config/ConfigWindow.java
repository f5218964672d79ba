package qnext.external.services.common.gui.config;

import java.awt.Window;

import javax.swing.JComponent;

/**
 * The place a configuration panel is shown in: its own window, or a page of the new-zone wizard.
 */
public interface ConfigWindow {

    /**
     * The window and the content area of a configuration window.
     */
    interface Container {

        /**
         * For a wizard page this is the wizard's own frame, not a window of the configuration.
         */
        Window getWindow();

        /** The area the configuration panel is laid into. */
        JComponent getContent();
    }

    void display();

    /**
     * Only hides; the window can be displayed again until release.
     */
    void hide();

    /** Frees the window; it is not shown again. */
    void release();

    Container getContainer();
}
