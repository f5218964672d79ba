/*
 * Runs a skinned dialog where the user moves genres between an available list and a chosen list
 * and names a radio station. create builds a ConfiguratorPanel, attaches a ConfiguratorHandler and
 * a new PlaylistController to it, and lets the panel build the dialog. setUp must run next,
 * because the other methods read the form field and the list models it installs. Mouse
 * double-clicks and the arrow, Enter, Insert, Delete and Backspace keys are routed to the
 * controller's addSelected or removeSelected, and the model type of the source list decides which
 * list was used. Every name edit or list change re-runs updateButtons, which allows saving only
 * with a non-empty name and a non-empty chosen list.
 */
package qnext.external.services.jukebox.configurator.genre;

import com.qnext.skin.InstanceList;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinException;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinWindowContext;
import qnext.external.services.common.gui.skin.SkinDialogBase;
import qnext.external.services.jukebox.configurator.genre.transfer.ReorderTransferHandler;

public class PlaylistDialog extends SkinDialogBase {

    private ConfiguratorController popupHandler;
    private ConfiguratorPanel form;
    /**
     * Passed to form.setShowLoading on every updateButtons call; it starts true and addSongs sets
     * it false, and nothing in this class sets it back to true.
     */
    private boolean updatesEnabled = true;
    
    /**
     * Hiding the dialog destroys it, so a hidden instance cannot be shown again.
     */
    private ComponentAdapter componentListener = new ComponentAdapter() {
        @Override
        public void componentHidden(ComponentEvent evt) {
            // invokeLater defers destroy until the hide event has finished dispatching, instead of
            // tearing the dialog down inside its own listener callback.
            SwingUtilities.invokeLater( new Runnable() {
            	public void run() {
            		PlaylistDialog.this.destroy();
            	}
            });
        }
    };

    public PlaylistDialog(SkinWindowContext context) throws SkinException {
        super(context);
    }

    /**
     * The controller must be set on the panel before handler.setTarget reads it back, and setView
     * links the controller to the same panel. The station manager is not set here, and
     * savePlaylist dereferences it, so setManager has to be called on the controller before
     * saving.
     */
    public static PlaylistDialog create(SkinContext context, Class descriptionClass) {
        ConfiguratorPanel cp = new ConfiguratorPanel();
        cp.getSkinLoader().setSkinApi(context.getSkin());
        SkinFrame skinFrame = SkinWindow.getSkinFrame(context.getSkinPane());
        cp.getSkinLoader().setFrame(skinFrame.getFrame());
        // The skin loader gets a dialog owner only when the skin frame is a SkinDialog; otherwise
        // it has just the frame.
        if (skinFrame instanceof SkinDialog) {
            cp.getSkinLoader().setDialog((JDialog) (SkinDialog) skinFrame);
        }

        ConfiguratorHandler handler = new ConfiguratorHandler();
        cp.getSkinLoader().setPropertiesHandler(handler);
        cp.setController(new PlaylistController());
        handler.setTarget(cp.getController());
        ((PlaylistController) cp.getController()).setView(cp);
        // The cast assumes the description class makes createDialog return a PlaylistDialog.
        return (PlaylistDialog) cp.createDialog(descriptionClass);
    }

    /**
     * Appends the station's genres to the chosen list in the set's iteration order without
     * clearing it first, and does not remove them from the available list, so calling this twice
     * lists each genre twice. Recording the station on the panel makes savePlaylist rename that
     * station instead of creating a new one.
     */
    public void loadPlaylist(RadioStation station) {
        ConfiguratorPanel panel = (ConfiguratorPanel) getSkinContentPanel();
        DefaultListModel chosenListModel = (DefaultListModel) panel.getChosenList().getModel();
        Set genres = station.getGenres();
        for(Iterator i = genres.iterator(); i.hasNext();) {
            String genre = (String) i.next();
            chosenListModel.addElement(genre);
        }
        panel.getStationNameField().setText(station.getName());
        // Save is enabled unconditionally here, even if the station has an empty name or no
        // genres.
        panel.setSaveEnabled(true);
        panel.setRadioStation(station);
    }

    public void setUp() {
        addComponentListener(componentListener);
        // form must be assigned before installComponents, which reads it for every list.
        form = (ConfiguratorPanel) getSkinContentPanel();

        installComponents();

        TitleListener titleListener = new TitleListener();

        form.getStationNameField().getDocument().addDocumentListener(titleListener);

        popupHandler = new ConfiguratorController(dialogContext.getSkinAPI(), form);
        // Save is switched off first and then recomputed by updateButtons from the name field and
        // the chosen list.
        form.setSaveEnabled(false);
        updateButtons();
    }

    /**
     * Installs fresh, empty models. The chosen list gets a DefaultListModel and the genres list a
     * GenreListModel; the controller casts to exactly these types, and the handlers use the
     * GenreListModel check to tell the two lists apart.
     */
    private void installComponents() {
        DefaultListModel chosenModel = new DefaultListModel();
        form.getChosenList().setModel(chosenModel);
        GenreListModel model = new GenreListModel();
        form.getGenresList().setModel(model);

        form.getGenresList().setDragEnabled(true);
        form.getChosenList().setDragEnabled(true);
        // Each list gets its own ReorderTransferHandler, both bound to the same form.
        form.getGenresList().setTransferHandler(new ReorderTransferHandler(form));
        form.getChosenList().setTransferHandler(new ReorderTransferHandler(form));

        MouseHandler mouseHandler = new MouseHandler();
        form.getGenresList().addMouseListener(mouseHandler);
        form.getChosenList().addMouseListener(mouseHandler);

        KeyHandler keyHandler = new KeyHandler();
        form.getGenresList().addKeyListener(keyHandler);
        form.getChosenList().addKeyListener(keyHandler);

        FocusHandler focusHandler = new FocusHandler();
        form.getGenresList().addFocusListener(focusHandler);
        form.getChosenList().addFocusListener(focusHandler);
    }

    /**
     * Each string is added to the available-genres model with addGenre. updateButtons is then
     * queued on the event dispatch thread, so it runs after this batch with updatesEnabled already
     * false. The Thread object is used only as a Runnable; invokeLater calls its run method and no
     * new thread is started.
     */
    public void addSongs(String[] songsToAdd) {
        GenreListModel model = (GenreListModel) form.getGenresList().getModel();
        for(int i = 0; i < songsToAdd.length; i++) {
            model.addGenre(songsToAdd[i]);
        }

        updatesEnabled = false;

        SwingUtilities.invokeLater( new Thread() {
            @Override
            public void run() {
                updateButtons();
            }
        });
    }

    /**
     * Double-clicking an available genre adds it, and double-clicking a chosen genre removes it.
     */
    private class MouseHandler implements MouseListener {
        public void mouseClicked(MouseEvent evt) {
            if(evt.getClickCount() == 2) {
                InstanceList list = (InstanceList) evt.getSource();
                PlaylistController controller = (PlaylistController) form.getController();
                if(list.getModel() instanceof GenreListModel) {
                    controller.addSelected();
                } else {
                    controller.removeSelected();
                }
            }
        }
        public void mousePressed(MouseEvent evt) {
            // The popup trigger is checked on both press and release because platforms differ in
            // which of the two events reports it.
            if(evt.isPopupTrigger()) {
                showPopup(evt);
            }
        }
        public void mouseReleased(MouseEvent evt) {
            if(evt.isPopupTrigger()) {
                showPopup(evt);
            }
        }
        public void mouseEntered(MouseEvent event) {
        }
        public void mouseExited(MouseEvent event) {
        }
    }

    /**
     * Right and Insert always add, and Left, Backspace and Delete always remove, whichever list
     * has focus. Only Enter depends on the list: it adds from the genres list and removes from the
     * chosen list.
     */
    private class KeyHandler extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent evt) {
            InstanceList list = (InstanceList) evt.getSource();
            // Makes the list that received the key focusable on every key press.
            list.setFocusable(true);
            PlaylistController controller = (PlaylistController) form.getController();
            if (evt.getKeyCode() == KeyEvent.VK_RIGHT) {
                controller.addSelected();
            }
            else if (evt.getKeyCode() == KeyEvent.VK_LEFT) {
                controller.removeSelected();
            }
            else if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                controller.removeSelected();
            }
            else if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                if(list.getModel() instanceof GenreListModel) {
                    controller.addSelected();
                } else {
                    controller.removeSelected();
                }
            }
            else if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
                controller.removeSelected();
            }
            else if (evt.getKeyCode() == KeyEvent.VK_INSERT) {
                controller.addSelected();
            }
        }
    }

    /**
     * Every kind of edit to the station name re-evaluates whether Save can be enabled.
     */
    private class TitleListener implements DocumentListener {
        public void insertUpdate(DocumentEvent evt) {
            updateButtons();
        }
        public void removeUpdate(DocumentEvent evt) {
            updateButtons();
        }
        public void changedUpdate(DocumentEvent evt) {
            updateButtons();
        }
    }

    /**
     * Gaining and losing focus both recompute the Add and Remove buttons, enabling each only when
     * its list has a selection (getSelectedIndex is -1 when nothing is selected).
     */
    private class FocusHandler implements FocusListener {
        public void focusGained(FocusEvent evt) {
            form.setAddEnabled(form.getGenresList().getSelectedIndex() >= 0);
            form.setRemoveEnabled(form.getChosenList().getSelectedIndex() >= 0);
        }
        public void focusLost(FocusEvent evt) {
            form.setAddEnabled(form.getGenresList().getSelectedIndex() >= 0);
            form.setRemoveEnabled(form.getChosenList().getSelectedIndex() >= 0);
    }
    }

    /**
     * Preselects the popup action that matches the clicked list, then adjusts the selection. For
     * example, with rows 1 to 3 selected, a right-click on row 2 keeps all three selected, while a
     * right-click on row 5 replaces the selection with row 5.
     */
    private void showPopup(MouseEvent evt) {
        InstanceList list = (InstanceList) evt.getSource();
        list.requestFocus();
        int index = 0;
        if(list.getModel() instanceof GenreListModel) {
            index = popupHandler.getActionIndex(ConfiguratorSkin.getInstance().ADD_GENRE_FULL_ID);
        } else {
            index = popupHandler.getActionIndex(ConfiguratorSkin.getInstance().REMOVE_GENRE_FULL_ID);
        }
        popupHandler.selectAction(index);
        int selectedIndex = list.getSelectedIndex();
        int eventIndex = list.locationToIndex(evt.getPoint());
        if(selectedIndex >= 0 && list.isSelectedIndex(eventIndex)) {
            // already had a selection, so ignore
        } else {
            list.setSelectedIndex(list.locationToIndex(evt.getPoint()));
        }
        popupHandler.showPopup((Component) evt.getSource(), evt.getX(), evt.getY());
    }

    public void updateButtons() {
        DefaultListModel chosenModel = (DefaultListModel) form.getChosenList().getModel();

        // Enable "save" button if name & genres provided
        boolean readyToSave = true;
        // The name is trimmed, so a name of only spaces counts as empty.
        if(form.getStationNameField().getText().trim().equals("")) {
            readyToSave = false;
        }
        if(chosenModel.isEmpty()) {
            readyToSave = false;
        }
        if(readyToSave) {
            form.setSaveEnabled(true);
        } else {
            form.setSaveEnabled(false);
        }
        // The loading state is applied on every call, independent of the save decision.
        form.setShowLoading(updatesEnabled);
    }
}
