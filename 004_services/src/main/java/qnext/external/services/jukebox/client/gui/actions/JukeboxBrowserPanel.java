/*
 * Skinned Swing panel for the jukebox browser that binds itself to a JukeboxSkin definition and
 * hands its parts to other code. When initSkin runs, it looks up the tree, tables, sliders,
 * labels, search widgets and button in the skin. It also wraps both sliders' skin UIs, builds a
 * progress bar into the status panel and loads the tree and file-type icons; every getter returns
 * null until that has happened. The remaining setters turn client state (playback, tree category,
 * focus, visibility and enable flags) into named string states through setState, and most of them
 * call applyState only when setState returns true. The controller is held as a plain Object and is
 * only stored and returned here.
 */
package qnext.external.services.jukebox.client.gui.actions;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceComboBox;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceSlider;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.InstanceToggleIcon;
import com.qnext.skin.InstanceTree;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinSliderUI;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import qnext.external.services.common.gui.ProgressBar;
import qnext.external.services.common.gui.skin.SkinBase;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinDefaults;
import qnext.external.services.common.gui.skin.SkinnedPanel;
import qnext.external.services.common.gui.skin.SkinSliderUIWrapper;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.client.data.PlayerState;
import qnext.external.services.jukebox.common.media.MediaCategory;
import qnext.external.services.jukebox.common.media.QualityLevel;

public class JukeboxBrowserPanel extends SkinnedPanel {

    private InstanceTree tree;
    private InstanceTable songTable;
    private InstanceSlider volumeSlider;
    private InstanceSlider seekSlider;
    private InstanceLabel albumLabel;
    private InstancePanel progressPanel;
    private ProgressBar progressBar;

    private InstanceLabel genreLabel;
    private InstanceLabel titleLabel;
    private InstanceLabel artistLabel;

    private ImageIcon albumIcon;
    private ImageIcon artistIcon;
    private ImageIcon genreIcon;
    private ImageIcon playingNowIcon;
    private ImageIcon playlistsIcon;
    private ImageIcon sharePlaylistIcon;
    private ImageIcon folderOpenIcon;

    private ImageIcon oggIcon;
    private ImageIcon mp3Icon;
    private ImageIcon mp4Icon;
    private ImageIcon aacIcon;
    private ImageIcon wmaIcon;
    private ImageIcon wavIcon;
    private ImageIcon auIcon;
    private ImageIcon aiffIcon;
    private ImageIcon multipleIcon;
    private ImageIcon songIcon;

    private InstanceToggleIcon toggleIcon;
    private InstanceComboBox comboBox;
    private JTextComponent searchField;
    private InstanceTable queueTable;

    private InstanceLabel statusLabel;
    private InstanceButton actionButton;

    /**
     * Typed view of the inherited skinDefinition, set in initSkin; its fields name the skin
     * entries that findComponent resolves.
     */
    private JukeboxSkin skinBinding;
    
    /**
     * Read only by updateTreeSelection, where it decides whether an splaylist category gives the
     * "PlaylistI" state or "None".
     */
    private boolean playlistAvailable;
    /**
     * Checked by warnIfDisabled; it starts false and no method in this class assigns it.
     */
    private boolean featureEnabled = false;

    /** The controller carrying out the commands of the panel's components **/
    private Object controller;

    @Override
    protected SkinBase createSkinBinding() {
        // Returns a fresh JukeboxSkin; initSkin relies on skinDefinition being a JukeboxSkin when
        // it casts it.
        return new JukeboxSkin();
    }

    public void setPlaylistAvailable(boolean playlistAvailable) {
        this.playlistAvailable = playlistAvailable;
    }

    public Object getController() {
        return controller;
    }

    public void setController(Object controller) {
        this.controller = controller;
    }

    @Override
    protected void initSkin() {
        // The superclass setup runs before skinDefinition is cast and the lookups start; each
        // lookup result is cast to a concrete skin type, so a skin entry of another type throws
        // ClassCastException here.
        super.initSkin();
        skinBinding = (JukeboxSkin)skinDefinition;

        tree = (InstanceTree)findComponent(skinBinding.categoryTree);
        songTable = (InstanceTable)findComponent(skinBinding.songTable);
        // The queue table is the skin's myRadioTable entry.
        queueTable = (InstanceTable)findComponent(skinBinding.myRadioTable);

        volumeSlider = (InstanceSlider)findComponent(skinBinding.volumeSlider);
        // Each slider keeps its skin UI, wrapped in SkinSliderUIWrapper, instead of having it
        // replaced.
        SkinSliderUIWrapper volumeUi = new SkinSliderUIWrapper(volumeSlider, (SkinSliderUI)volumeSlider.getUI());
        volumeSlider.setUI(volumeUi);

        seekSlider = (InstanceSlider)findComponent(skinBinding.seekBar);
        SkinSliderUIWrapper seekUi = new SkinSliderUIWrapper(seekSlider, (SkinSliderUI)seekSlider.getUI());
        seekSlider.setUI(seekUi);

        toggleIcon = (InstanceToggleIcon)findComponent(skinBinding.soundOnOffIcon);
        // The title, artist, album and genre fields are bound to the skin's currentTimeLabel,
        // totalTimeLabel, statusLabel and songCountLabel entries, and the getters hand them out
        // under the field names.
        titleLabel = (InstanceLabel)findComponent(skinBinding.currentTimeLabel);
        artistLabel = (InstanceLabel)findComponent(skinBinding.totalTimeLabel);
        albumLabel = (InstanceLabel)findComponent(skinBinding.statusLabel);
        genreLabel = (InstanceLabel)findComponent(skinBinding.songCountLabel);
        progressPanel = (InstancePanel)findComponent(skinBinding.statusProgressPanel);

        // The progress bar is not taken from the skin: it is built here with the owner skin's
        // foreground and font, paints its string, and fills the status progress panel through a
        // horizontal BoxLayout.
        progressBar = new ProgressBar(getSkinOwner());
        progressBar.setStringPainted(true);
        progressBar.setTextColor(SkinDefaults.getForeground(getSkinOwner().getSkin()));
        progressBar.setFont(SkinDefaults.getFont(getSkinOwner().getSkin()));
        progressPanel.setLayout(new BoxLayout(progressPanel, BoxLayout.X_AXIS));
        progressPanel.add(progressBar);

        // Icons are fetched from the skin by key; each getter returns whatever findImage gave for
        // its key.
        albumIcon = Skin.findImage("Jukebox.TreeIcon.Album");
        artistIcon = Skin.findImage("Jukebox.TreeIcon.Artist");
        genreIcon = Skin.findImage("Jukebox.TreeIcon.Genre");
        playingNowIcon = Skin.findImage("Jukebox.TreeIcon.PlayingNow");
        playlistsIcon = Skin.findImage("Jukebox.TreeIcon.Playlists");
        sharePlaylistIcon = Skin.findImage("Jukebox.TreeIcon.SharePlaylist");
        folderOpenIcon = Skin.findImage("Image.Search.Folder.Open");
        oggIcon = Skin.findImage("Jukebox.FileIcon.Ogg");
        mp3Icon = Skin.findImage("Jukebox.FileIcon.Mp3");
        mp4Icon = Skin.findImage("Jukebox.FileIcon.Mp4");
        aacIcon = Skin.findImage("Jukebox.FileIcon.Aac");
        wmaIcon = Skin.findImage("Jukebox.FileIcon.Wma");
        wavIcon = Skin.findImage("Jukebox.FileIcon.Wav");
        auIcon = Skin.findImage("Jukebox.FileIcon.Au");
        aiffIcon = Skin.findImage("Jukebox.FileIcon.Aiff");
        multipleIcon = Skin.findImage("Jukebox.FileIcon.Multiple");
        songIcon = Skin.findImage("Jukebox.Song");
        // The combo box, status label, search field and action button come from the skin's
        // globalSearchParamsCombo, instructionsCreateLabel, globalSearchTextEdit and importButton
        // entries.
        comboBox = (InstanceComboBox)findComponent(skinBinding.globalSearchParamsCombo);
        statusLabel = (InstanceLabel)findComponent(skinBinding.instructionsCreateLabel);
        searchField = (JTextComponent)findComponent(skinBinding.globalSearchTextEdit);
        actionButton = (InstanceButton)findComponent(skinBinding.importButton);
    }

    public InstanceButton getActionButton() { return actionButton; }


    public InstanceTree getTree() {
        return tree;
    }

    public InstanceTable getSongTable() {
        return songTable;
    }

    public InstanceTable getQueueTable() {
        return queueTable;
    }

    public InstanceSlider getVolumeSlider() {
        return volumeSlider;
    }

    public InstanceSlider getSeekSlider() {
        return seekSlider;
    }

    public InstanceLabel getTitleLabel() {
        return titleLabel;
    }

    public InstanceLabel getArtistLabel() {
        return artistLabel;
    }

    public InstanceLabel getAlbumLabel() {
        return albumLabel;
    }

    public InstanceLabel getGenreLabel() {
        return genreLabel;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ImageIcon getAlbumIcon() {
        return albumIcon;
    }

    public ImageIcon getArtistIcon() {
        return artistIcon;
    }

    public ImageIcon getGenreIcon() {
        return genreIcon;
    }

    public ImageIcon getPlayingNowIcon() {
        return playingNowIcon;
    }

    public ImageIcon getPlaylistsIcon() {
        return playlistsIcon;
    }

    public ImageIcon getSharePlaylistIcon() {
        return sharePlaylistIcon;
    }

    public ImageIcon getFolderOpenIcon() {
        return folderOpenIcon;
    }

    public ImageIcon getOggIcon() {
        return oggIcon;
    }

    public ImageIcon getMp3Icon() {
        return mp3Icon;
    }

    public ImageIcon getMp4Icon() {
        return mp4Icon;
    }

    public ImageIcon getAacIcon() {
        return aacIcon;
    }

    public ImageIcon getWmaIcon() {
        return wmaIcon;
    }

    public ImageIcon getWavIcon() {
        return wavIcon;
    }

    public ImageIcon getAuIcon() {
        return auIcon;
    }

    public ImageIcon getAiffIcon() {
        return aiffIcon;
    }

    public ImageIcon getMultipleIcon() {
        return multipleIcon;
    }

    public ImageIcon getSongIcon() {
        return songIcon;
    }

    public InstanceToggleIcon getToggleIcon() {
        return toggleIcon;
    }

    public InstanceComboBox getComboBox() {
        return comboBox;
    }

    public JTextComponent getSearchField() {
        return searchField;
    }

    public InstanceLabel getStatusLabel() {
        return statusLabel;
    }


    /**
     * Sets the "Quality" state to the level's label and calls applyState every time, whether or
     * not setState reports a change.
     */
    public void updateQuality(QualityLevel q) {
        setState("Quality", q.getLabel());
        applyState();
    }


    public void updatePlaybackState(final PlayerState playbackState) {
        // Off the event dispatch thread the call reposts itself through invokeLater and returns at
        // once, so the reposted run takes the branch below; errors in scheduling or in that later
        // run are printed, not thrown.
        if (false == SwingUtilities.isEventDispatchThread()) {
            try {
                // re-run on the event dispatch thread
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            updatePlaybackState(playbackState);
                        }
                        catch (Exception xe) {
                            xe.printStackTrace();
                        }
                    }
                });
            }
            catch (Exception xxe) {
                xxe.printStackTrace();
            }
            return;
        }

        // STARTED, STOPPED and PAUSED map to "Started", "Stopped" and "Paused"; any other value,
        // null included, leaves state null for setState. For example, PAUSED gives "Paused", and
        // applyState then runs only if setState returns true.
        String state = null;
        if (PlayerState.STARTED == playbackState) {
            state = "Started";
        }
        else if (PlayerState.STOPPED == playbackState) {
            state = "Stopped";
        }
        else if (PlayerState.PAUSED == playbackState) {
            state = "Paused";
        }
        
        boolean changed = setState("PlaybackState", state);
        if (true == changed) {
            applyState();
        }
    }


    /**
     * Passes the string through unchanged under the "PlayerState" key and applies only when
     * setState returns true.
     */
    public void setPlayerState(String state) {
        if (true == setState("PlayerState", state)) {
            applyState();
        }
    }


    public void setSeekState(String state) {
        if (true == setState("SeekState", state)) {
            applyState();
        }
    }


    /**
     * Maps the category to a TreeSelection state. Every branch assigns a value, so String.valueOf
     * only returns that string, and unmatched categories get "None". For example, listAlbum gives
     * "AlbumC" and album gives "AlbumI".
     */
    public void updateTreeSelection(MediaCategory category) {
        String state = null;

        if (MediaCategory.album == category) {
            state = "AlbumI";
        }
        else if (MediaCategory.listAlbum == category) {
            state = "AlbumC";
        }
        else if (MediaCategory.artist == category) {
            state = "ArtistI";
        }
        else if (MediaCategory.listArtist == category) {
            state = "ArtistC";
        }
        else if (MediaCategory.genre == category) {
            state = "GenreI";
        }
        else if (MediaCategory.listGenre == category) {
            state = "GenreC";
        }
        else if (MediaCategory.playlistItem == category) {
            state = "PlaylistI";
        }
        else if (MediaCategory.splaylist == category) {
            if (playlistAvailable) {
                state = "PlaylistI";
            }
            else {
                state = "None";
            }
        }
        else if (MediaCategory.listPlaylist == category) {
            state = "PlaylistC";
        }
        else if (MediaCategory.nowPlaying == category) {
            state = "NowPlaying";
        }
        else if (MediaCategory.searchResults == category) {
            state = "SearchResults";
        }
        else if (MediaCategory.myRadio == category) {
            state = "MyRadioI";
        }
        else if (MediaCategory.findMusic == category) {
            state = "FindMusicI";
        }
        else {
            state = "None";
        }
        if (true == setState("TreeSelection", String.valueOf(state))) {
            applyState();
        }
        
    }


    /**
     * This and the flag setters below store String.valueOf of the boolean, "true" or "false",
     * under their own key, and skip applyState whenever setState returns false.
     */
    public void setTableSelectionExists(boolean selected) {
        if (true == setState("TableSelectionExists", String.valueOf(selected))) {
            applyState();
        }
    }


    public void setSongExists(boolean exists) {
        if (true == setState("SongExists", String.valueOf(exists))) {
            applyState();
        }
    }


    public void setNextSongExists(boolean exists) {
        if (true == setState("NextSongExists", String.valueOf(exists))) {
            applyState();
        }
    }


    public void setPreviousSongExists(boolean exists) {
        if (true == setState("PreviousSongExists", String.valueOf(exists))) {
            applyState();
        }
    }


    /**
     * JTree focus gives "Tree" and JTable focus gives "Table"; anything else stores null,
     * including a null argument, since instanceof is false for null.
     */
    public void setActiveComponent(JComponent focusedComponent) {
        String name = null;
        if (focusedComponent instanceof JTree) {
            name = "Tree";
        }
        else if (focusedComponent instanceof JTable) {
            name = "Table";
        }
        if (true == setState("ActiveComponent", name)) {
            applyState();
        }
    }


    public void setStatusBarProgress(boolean progressOn) {
        if (true == setState("StatusBarProgress", String.valueOf(progressOn))) {
            applyState();
        }
    }


    /**
     * Only LOW and BEST have keys here, and unlike the other setters this one records the value
     * without calling applyState.
     */
    public void setQualityEnabled(QualityLevel q, boolean enabled) {
        String label = null;
        if (QualityLevel.LOW == q) {
            label = "ReducedQualityEnabled";
        }
        else if (QualityLevel.BEST == q) {
            label = "BestQualityEnabled";
        }
        setState(label, String.valueOf(enabled));
    }


    /**
     * Both checks log the same INFO message through Debug and return; while featureEnabled is
     * false the required flag is never looked at.
     */
    public void warnIfDisabled(boolean required) {
        if (false == featureEnabled) {
            Debug.printMessage("This feature is disabled!", Debug.ErrorLevel.INFO, true);
            return;
        }

        if (true == required) {
            Debug.printMessage("This feature is disabled!", Debug.ErrorLevel.INFO, true);
            return;
        }
    }


    public void setLivePluginAvailable(boolean enabled) {
        if (true == setState("LivePlugin", String.valueOf(enabled))) {
            applyState();
        }
    }


    /**
     * From here on the setters test setState's result directly instead of comparing it with true;
     * the behaviour is the same.
     */
    public void setGlobalSearchVisible(boolean show) {
        if (setState("ShowGlobalSearch", String.valueOf(show))) {
            applyState();
        }
    }


    public void setMyRadioPanelVisible(boolean show) {
        if (setState("ShowMyRadioPanel", String.valueOf(show))) {
            applyState();
        }

    }


    public void setGlobalSearchEnabled(boolean enabled) {
        if (setState("GlobalSearchEnabled", String.valueOf(enabled))) {
            applyState();
        }
    }


    public void setNoResultVisible(boolean show) {
        if (setState("ShowNoResult", String.valueOf(show))) {
            applyState();
        }
    }


    public void setNoRadioVisible(boolean show) {
        if (setState("ShowNoRadio", String.valueOf(show))) {
            applyState();
        }
    }


    public void setNoMusicVisible(boolean show) {
        if (setState("ShowNoMusic", String.valueOf(show))) {
            applyState();
        }
    }


    public void setSearching(boolean searching) {
        if (setState("isSearching", String.valueOf(searching))) {
            applyState();
        }
    }


    public void setPlaceholderVisible(boolean show) {
        if (setState("ShowPlaceholder", String.valueOf(show))) {
            applyState();
        }
    }

}
