package qnext.external.services.common.gui.config.window;

import com.qnext.skin.Skin;

import java.awt.Dimension;

import javax.swing.JFrame;

/**
 * How a configuration window is made: its skin, owner frame, title, sizes, modality and whether
 * it can be resized.
 */
public class WindowConfiguration {

    /**
     * Package-private final fields; ConfigWindowImpl in this package reads them directly.
     */
    final Skin skin;

    final JFrame owner;

    final String title;

    /**
     * minimalSize and initialSize may be null: ConfigWindowImpl then sets no minimum and uses 480
     * by 400.
     */
    final Dimension minimalSize;

    final Dimension initialSize;

    final Dimension maximalSize;

    final boolean modal;

    final boolean resizable;

    public WindowConfiguration(Skin skin, JFrame owner, String title, Dimension minimalSize,
        Dimension initialSize, Dimension maximalSize, boolean modal, boolean resizable) {
        this.skin = skin;
        this.owner = owner;
        this.title = title;
        this.minimalSize = minimalSize;
        this.initialSize = initialSize;
        this.maximalSize = maximalSize;
        this.modal = modal;
        this.resizable = resizable;
    }
}
