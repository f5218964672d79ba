package qnext.external.services.jukebox.configurator.genre;

import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import qnext.external.services.common.gui.skin.Skinnable;
import qnext.external.services.jukebox.client.gui.stations.StationListController;

public class PlaylistController implements Skinnable, CellEditorListener {

    ConfiguratorPanel view;
    PlaylistDialog dialog;
    StationListController playlistManager;

    public void setDialog(PlaylistDialog dg) {
        dialog = dg;
    }

    public PlaylistDialog getDialog() {
        return dialog;
    }

    public void editingStopped(ChangeEvent e) {
    }

    public void editingCanceled(ChangeEvent e) {
    }

    /**
     * Moves the selected genres to the chosen list, then selects the item next to where the first
     * one was.
     */
    public void addSelected() {
        GenreListModel sourceListModel = (GenreListModel) view.getGenresList().getModel();
        DefaultListModel destListModel = (DefaultListModel) view.getChosenList().getModel();
        int selectedIndices[] = view.getGenresList().getSelectedIndices();

        // Check if anything selected
        if(selectedIndices.length < 1) return;

        // put elements into array so that we can easily remove elements from the
        // original Model, allthough we have to test for dups in a different model
        String[] selectedValues = new String[selectedIndices.length];

        // Genres already chosen are not added again.
        for(int i = 0; i < selectedValues.length; i++) {
        	selectedValues[i] = sourceListModel.getElementAt(selectedIndices[i]);
        	if(destListModel.contains(selectedValues[i]))
        		continue;
            destListModel.addElement(selectedValues[i]);
        }

        // remove the added elements from the source model
        for(int i = selectedValues.length; i > 0; i--) {
        	sourceListModel.removeGenre(selectedValues[i-1]);
        }

        // Want to retain old selection index so we can select the next element in the list
        if(sourceListModel.getSize() <= selectedIndices[0]) {
            view.getGenresList().setSelectedIndex(selectedIndices[0]-1);
        } else {
            view.getGenresList().setSelectedIndex(selectedIndices[0]);
        }

        if (!view.getStationNameField().getText().trim().equals("")) {
            view.setSaveEnabled(true);
        } else {
            view.setSaveEnabled(false);
        }
        view.setAddEnabled(view.getGenresList().getModel().getSize() != 0);
    }

    public void removeSelected() {
        DefaultListModel destListModel = (DefaultListModel) view.getChosenList().getModel();
        GenreListModel sourceListModel = (GenreListModel) view.getGenresList().getModel();
        int selectedIndices[] = view.getChosenList().getSelectedIndices();

        // Check if anything selected
        if(selectedIndices.length < 1) return;

        // put elements into array so that we can easily remove elements from the
        // original Model, allthough we have to test for dups in a different model
        String[] selectedValues = new String[selectedIndices.length];

        // Genres already available are not added again.
        for(int i = 0; i < selectedValues.length; i++) {
            selectedValues[i] = (String) destListModel.getElementAt(selectedIndices[i]);
            if(sourceListModel.containsGenre(selectedValues[i]))
            	continue;
            sourceListModel.addGenre(selectedValues[i]);
        }

        // remove the moved elements from the chosen model
        for(int i = selectedIndices.length; i > 0; i--) {
        	destListModel.removeElementAt(selectedIndices[i-1]);
        }

        if(destListModel.getSize() <= selectedIndices[0]) {
            view.getChosenList().setSelectedIndex(selectedIndices[0]-1);
        } else {
            view.getChosenList().setSelectedIndex(selectedIndices[0]);
        }

        if (!view.getStationNameField().getText().trim().equals("") && destListModel.getSize() != 0) {
            view.setSaveEnabled(true);
        } else {
            view.setSaveEnabled(false);
        }
        view.setRemoveEnabled(view.getChosenList().getModel().getSize() != 0);
    }

    public void savePlaylist() {
        DefaultListModel destListModel = (DefaultListModel) view.getChosenList().getModel();
        // A TreeSet sorts the chosen genres and drops duplicates.
        Set genres = new TreeSet<String>();
        for(int i = 0; i < destListModel.getSize(); i++) {
            genres.add((String) destListModel.get(i));
        }

        String name = view.getStationNameField().getText().trim();
        // Verify uniqueness of name if the model is in an editing state
        RadioStation station;
        if(view.getRadioStation() != null) {
            // While editing, the name may match only the station being edited.
            if (playlistManager.getStationData().hasStation(name)
                    && playlistManager.getStationData().findStation(name) != view.getRadioStation()) {
                // Duplicate name error
                playlistManager.showErrorMessage();
                return;
            }
            station = view.getRadioStation();
            // The existing station is changed in place before saving.
            station.setName(name);
            station.setGenres(genres);
        } else {
            if (playlistManager.getStationData().hasStation(name)) {
                // Duplicate name error.
            	playlistManager.showErrorMessage();
                return;
            }
            station = new RadioStation(name, genres);
        }

        if(playlistManager.saveStation(station)){
        	// The dialog is hidden only if the save succeeded; hiding it then destroys it.
        	view.getSkinElement().getWindow().setVisible(false);
        }
    }

    public void setView(ConfiguratorPanel view) {
        this.view = view;
    }

    public void setManager(StationListController playlistManager) {
        this.playlistManager = playlistManager;
    }
}
