package qnext.external.services.irc.qnext.gui.qnext.skin.views;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.SkinDialog;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.SkinBindable;
import qnext.external.services.common.gui.skin.SkinOwner;
import qnext.services.api.SkinAPI;

/**
 * A settings view laid out in plain Swing. Its buttons carry their action names as action
 * commands and are wired to the bindings added.
 */
public abstract class SkinView extends JPanel implements SkinOwner {

    protected SkinAPI skinApi;

    /** The object the settings panel works on: the view itself. */
    public SkinView getSkinObject() {
        return this;
    }

    public void setSkinApi(SkinAPI skinApi) {
        this.skinApi = skinApi;
    }

    /**
     * Wires every button of the view to the binding, when the binding listens to actions.
     */
    public void addBinding(SkinBindable binding) {
        // A binding that is not an ActionListener is ignored without error.
        if (false == binding instanceof ActionListener) return;
        // Only direct children of the panel are wired, which is why addButton adds to the panel
        // itself. A button nested in another container, or added after this call, gets no
        // listener.
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++)
            if (components[i] instanceof InstanceButton)
                ((InstanceButton) components[i]).addActionListener((ActionListener) binding);
    }

    /** The dialog the view is shown in, or null. */
    public Window getComponent() {
        Window window = SwingUtilities.getWindowAncestor(this);
        // This is null while the view is in no window, or in a window that is not a SkinDialog.
        return (window instanceof SkinDialog) ? window : null;
    }

    protected InstanceButton addButton(String text, String command) {
        InstanceButton button = new InstanceButton();
        button.setText(text);
        // The name lets a lookup by name find the button. The action command is what the bindings
        // compare.
        button.setName(command);
        button.setActionCommand(command);
        add(button);
        return button;
    }
}
