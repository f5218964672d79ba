package qnext.external.services.common.gui;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * An action bound to a key (without modifiers) under its name.
 */
public abstract class KeyAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final KeyStroke keyStroke;

    protected KeyAction(String name, int keyCode) {
        super(name);
        this.name = name;
        // Modifier 0 binds the bare key only, so the same key with Shift or Ctrl held does not
        // match this stroke.
        this.keyStroke = KeyStroke.getKeyStroke(keyCode, 0);
    }

    public String getName() {
        return name;
    }

    public KeyStroke getKeyStroke() {
        return keyStroke;
    }
}
