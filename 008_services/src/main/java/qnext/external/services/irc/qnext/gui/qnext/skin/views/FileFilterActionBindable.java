package qnext.external.services.irc.qnext.gui.qnext.skin.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.skin.SkinBindable;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.FileFilterActions;

/**
 * Wires the buttons of the file-filter view to the file-filter actions.
 */
public class FileFilterActionBindable implements SkinBindable, ActionListener {

    private FileFilterActions actions;

    /**
     * The component must be a FileFilterActions, or the cast throws. attach must run before any
     * button is clicked, since actions stays null until then.
     */
    public void attach(SkinComponent component) {
        actions = (FileFilterActions) component;
    }

    /**
     * The commands are the action commands FileFilterView gives its buttons. An unknown command
     * does nothing.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("add".equals(command)) actions.addItem();
        else if ("edit".equals(command)) actions.editItem();
        else if ("remove".equals(command)) actions.removeItem();
        else if ("up".equals(command)) actions.moveUp();
        else if ("down".equals(command)) actions.moveDown();
    }
}
