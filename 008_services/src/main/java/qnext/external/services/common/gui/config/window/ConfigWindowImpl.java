package qnext.external.services.common.gui.config.window;

import com.qnext.skin.SkinDialog;
import com.qnext.skin.Wizard;
import com.qnext.skin.WizardPane;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.external.services.common.gui.config.ConfigWindow;

/**
 * A configuration window of its own (a dialog over the owner frame), or the page area of the
 * new-zone wizard, whose buttons keep their default handling.
 */
public class ConfigWindowImpl implements ConfigWindow, ConfigWindow.Container {

    private final Window window;

    private final JComponent content;

    private final Wizard wizard;

    public ConfigWindowImpl(WindowConfiguration configuration) {
        SkinDialog dialog = new SkinDialog(configuration.owner);
        dialog.setTitle(configuration.title);
        dialog.setModal(configuration.modal);
        dialog.setResizable(configuration.resizable);
        if (null != configuration.minimalSize) dialog.setMinimumSize(configuration.minimalSize);
        if (null != configuration.initialSize) dialog.setSize(configuration.initialSize);
        else dialog.setSize(480, 400);
        // Placed after sizing, so the dialog is centred on the owner at its final size.
        dialog.setLocationRelativeTo(configuration.owner);
        // Closing only hides the dialog, so display can show it again; release disposes it.
        dialog.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        content = new JPanel(new BorderLayout());
        dialog.getContentPane().add(content);
        window = dialog;
        wizard = null;
    }

    public ConfigWindowImpl(Wizard wizard) {
        this.wizard = wizard;
        content = new JPanel(new BorderLayout());
        // On the wizard page the content becomes the wizard's pane; the frame is never shown,
        // hidden or disposed by this class.
        wizard.setWizardPane(content, new WizardPane(wizard));
        window = wizard.getSkinFrame().getWindow();
    }

    public void display() {
        if (null == wizard) window.setVisible(true);
        // Revalidated on every display so a panel laid into the content after the last layout is
        // shown.
        content.revalidate();
    }

    public void hide() {
        if (null == wizard) window.setVisible(false);
    }

    public void release() {
        content.removeAll();
        // Only the dialog is disposed; the wizard's frame stays.
        if (null == wizard) window.dispose();
    }

    public Container getContainer() {
        return this;
    }

    public Window getWindow() {
        return window;
    }

    public JComponent getContent() {
        return content;
    }
}
