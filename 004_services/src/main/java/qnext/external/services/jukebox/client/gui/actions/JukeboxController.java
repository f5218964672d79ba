package qnext.external.services.jukebox.client.gui.actions;

import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceSlider;
import com.qnext.skin.InstanceTree;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.gui.skin.Skinnable;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.KJBClient;
import qnext.external.services.jukebox.KJBLive;
import qnext.external.services.jukebox.client.control.NodesManager;
import qnext.external.services.jukebox.client.control.PlaybackComponent;
import qnext.external.services.jukebox.client.data.PlayerState;
import qnext.external.services.jukebox.client.gui.JukeboxContextMenu;
import qnext.external.services.jukebox.client.gui.JukeboxTreeNode;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.TreeCellEditorImpl;
import qnext.external.services.jukebox.client.gui.songtable.SongRow;
import qnext.external.services.jukebox.client.gui.properties.KJBPropertiesDialog;
import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.external.services.jukebox.common.media.MediaCategory;
import qnext.external.services.jukebox.common.media.QualityLevel;
import qnext.external.services.jukebox.common.library.CategoryNode;
import qnext.external.services.jukebox.configurator.genre.RadioStation;
import qnext.external.services.jukebox.live.KJBLiveServer;
import qnext.external.services.jukebox.live.songlist.SongUpdater;
import qnext.services.api.SkinAPI;

/**
 * The main control implementation for the KJBClientGui.
 * Responsible for handling various actions, menu selections,
 * requests, etc.
 */
public class JukeboxController implements Skinnable, CellEditorListener {

    /**
     * Move the slider by this amount during fine stepping.
     */
    private static final int FINE_STEP = 3;

    /**
     * Move the slider by this amount during coarse stepping.
     */
    private static final int COARSE_STEP = 10;

    /**
     * No repeat or looping play is desired.
     */
    private static final int MODE_NORMAL = 0;

    /**
     * Repeat the current song.
     */
    private static final int MODE_REPEAT_ONE = 1;

    /**
     * Loop through the songs in the current playlist.
     */
    private static final int MODE_SEQUENTIAL = 2;

    /**
     * The controlled client GUI.
     */
    private KJBClientGui gui;

    /**
     * The current standalone properties dialog.
     */
    private KJBPropertiesDialog propertiesDialog;

    /**
     * Whether auto-advance is enabled.
     */
    private boolean autoAdvance;

    /**
     * The current play mode.
     */
    private int playMode = MODE_NORMAL;

    /**
     * The index to be used to find the next item to play after a delete operation.
     */
    private int pendingIndex = -1;

    /**
     * The name of the default playlist.
     */
    private final String defaultPlaylistName;

    /**
     * The name of the favorites playlist.
     */
    private final String favoritesPlaylistName;

    /**
     * The name of the recent playlist.
     */
    private final String recentPlaylistName;

    /**
     * Volume toggle status.
     */
    private boolean notMuted = true;

    /**
     * Constructor initializes a controller for the GUI.
     *
     * @param gui the client to be controlled.
     */
    public JukeboxController(final KJBClientGui gui) {
        this.gui = gui;

        // The three names are read from the skin locale once per controller, and the same names
        // are used later to build locate paths.
        defaultPlaylistName = SkinLocale.getString(
                gui.getSkinApi(),
                SkinLocale.categoryArtistId);
        favoritesPlaylistName = SkinLocale.getString(
                gui.getSkinApi(),
                SkinLocale.categoryAlbumId);
        recentPlaylistName = SkinLocale.getString(
                gui.getSkinApi(),
                SkinLocale.categoryGenreId);
    }

    /**
     * @return the default playlist name.
     */
    public String getDefaultPlaylistName() {
        return defaultPlaylistName;
    }

    /**
     * @return the favorites playlist name.
     */
    public String getFavoritesPlaylistName() {
        return favoritesPlaylistName;
    }

    /**
     * @return the recent playlist name.
     */
    public String getRecentPlaylistName() {
        return recentPlaylistName;
    }

    /**
     * Disables the download and activates an illegal state exception.
     */
    public void disableDownload() {
        Debug.log("Download feature is disabled.");
        // Every call throws. The message is logged before the exception is thrown.
        throw new IllegalStateException("Download feature is disabled.");
    }

    /**
     * Controls the play/pause behavior of the current song.
     * Without a player, or when stopped and the song exists,
     * playback is activated; otherwise pause/resume is performed.
     */
    public void playCurrent() {
        final PlaybackComponent playback = gui.getPlaylist();
        if (null == playback) {
            activatePlayback();
            return;
        }

        if (PlayerState.STOPPED == playback.getPlaybackState()) {
            final JukeboxBrowserPanel panel
                    = gui.getBrowserPanel();
            // A stopped player with an existing song re-activates playback from the focused
            // component rather than resuming the old player.
            if ("true".equals(panel.getProperty("SongExists"))) {
                activatePlayback();
            } else {
                togglePlayPause();
            }
        } else {
            togglePlayPause();
        }
    }

    /**
     * Controls basic play or pause functionality from
     * the current Player.
     */
    public void togglePlayPause() {
        final PlaybackComponent playback = gui.getPlaylist();
        if (null == playback) {
            return;
        }

        if (PlayerState.STARTED == playback.getPlaybackState()) {
            playback.pause();
        } else {
            playback.play();
        }
    }

    /**
     * Stops the current player.  Control
     * is delegated to the currently active PlaybackComponent.
     */
    public void stopPlayback() {
        final PlaybackComponent playback = gui.getPlaylist();
        if (null == playback) {
            return;
        }

        playback.stop();
        gui.scrollToSelectedRow();
    }

    /**
     * Advances to the previous playlist item.
     */
    public void playPrevious() {
        advance(-1);
    }

    /**
     * Advances to the next playlist item.
     */
    public void playNext() {
        advance(1);
    }

    /**
     * Hides and releases the current properties dialog.
     */
    public void closePropertiesDialog() {
        if (null != propertiesDialog) {
            propertiesDialog.setVisible(false);
            propertiesDialog = null;
        }
    }

    /**
     * @return the propertiesDialog.
     */
    public KJBPropertiesDialog getPropertiesDialog() {
        return propertiesDialog;
    }

    /**
     * Opens the properties dialog for the selected items.
     */
    public void showProperties() {
        // Clean up any previous instance.
        closePropertiesDialog();

        final List items = gui.getSelectedItems();
        if (0 == items.size()) {
            return;
        }

        final JukeboxBrowserPanel panel
                = gui.getBrowserPanel();
        final Class clientClass = KJBClient.class;

        final KJBClient client
                = (KJBClient) gui.getServiceContainer().getRegistry().lookup(clientClass);

        // The dialog is configured fully before initialize and show are called. The earlier dialog
        // was closed first, so only one is kept.
        propertiesDialog = (KJBPropertiesDialog) KJBPropertiesDialog.createDialog(
                panel
                , false, KJBPropertiesDialog.class);
        propertiesDialog.setItems(items);

        propertiesDialog.setClientGui(gui);
        propertiesDialog.setBrowserPanel(panel);

        // The live flag is set when either the GUI is live or live mode is on.
        final boolean liveMode = gui.isLive()
                ? true
                : gui.isLiveMode();
        propertiesDialog.setAllowEdit(liveMode);

        propertiesDialog.initialize();

        propertiesDialog.setLocked(
                gui.isShowDetails());

        propertiesDialog.showDialog();
    }

    /**
     * Changes focus and play state to either the next or previous
     * item in the list.  First it must locate the currently
     * playing node.
     *
     * @param step the offset from the current item.
     */
    public void advance(final int step) {
        // Off the event dispatch thread the call re-posts itself with invokeLater and returns at
        // once. The track list and selection are therefore only read on the Swing thread, and the
        // caller does not wait for the song change.
        if (false == SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeLater
                        (new Runnable() {

                            public void run() {
                                try {
                                    advance(step);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final NodesManager nodes = gui.getClientState();
        final List items = nodes.getTrackDuids();
        final int size = items.size();
        if (0 == size) {
            return;
        }
        // This may return -1 when the selection is gone and no pending index applies. Normal mode
        // then moves from -1, so playNext starts at 0 and playPrevious stops.
        int index = findNowPlayingIndex();
        // The pending index is cleared only after findNowPlayingIndex has used it. Clearing it
        // first would lose the position recorded by playFocused before the delete.
        pendingIndex = -1;

        if (MODE_SEQUENTIAL == playMode) {
            // Modulo keeps sequential mode wrapping around the list. Java's % keeps the sign of
            // the dividend, so a backward step from index 0 with size 5 gives -1, which is then
            // raised to 4.
            index = (index + step) % size;
            if (index < 0) {
                index += size;
            }
        } else if (MODE_REPEAT_ONE == playMode) {
            // do not increment
            if (index < 0) {
                stopPlayback();
                return;
            }
        } else {
            // Normal mode does not wrap. Stepping past either end stops playback instead of
            // playing anything, so with size 5, index 4 plus 1 gives 5 and stops.
            index += step;
            if (index < 0
                    || index > size - 1) {
                stopPlayback();
                return;
            }
        }
        final Duid duid = (Duid) items.get(index);
        playSong(duid);
    }

    /**
     * Looks up the selected DUID in the track list
     * and tries to find its index.
     *
     * @return the calculated index.
     */
    public int findNowPlayingIndex() {
        final NodesManager nodes = gui.getClientState();
        final Duid duid = gui.getSelectedDuidValue();
        // With no selection the search starts at 0. advance(1) in normal mode therefore plays the
        // second track, not the first.
        if (null == duid) {
            return 0;
        }

        final List items = nodes.getTrackDuids();
        // When the selected DUID is no longer in the list, pendingIndex, set by playFocused before
        // a removal, picks a nearby slot. Example: with pendingIndex 3 and size 6, the index
        // becomes 2, so the following advance(1) lands on 3, the item that moved into the removed
        // song's place.
        int index = items.indexOf(duid);
        if (-1 == index) {
            final int size = items.size();
            if (0 < size
                    && -1 != pendingIndex) {
                // When the pending slot is at or past the new last element, fall back to size - 2,
                // so advance(1) reaches the last item. With a single element the result is -1, so
                // advance(1) gives 0.
                if (size - 1 > pendingIndex) {
                    index = pendingIndex - 1;
                } else if (size > 1) {
                    index = size - 2;
                } else {
                    index = -1;
                }
            }
        }
        return index;
    }

    /**
     * Sets the zone configuration.
     *
     * @param quality the value passed on to the GUI.
     */

    public void forwardSongEvent(QualityLevel quality) {
        gui.setZoneConfig(
                quality);
    }

    /**
     * Cancels tree editing and, unless a locate is already pending,
     * prepares the loader node once the GUI is ready.
     */
    public void prepareSelectedSong() {
        gui.getTree().cancelEditing();

        // A locate already pending means an earlier request is still waiting in invokeWhenReady.
        // Returning here avoids queuing a second poller for the same loader node.
        if (gui.getPendingLocateDuid() != null) {
            return;
        }

        invokeWhenReady(
                new Runnable() {
                    public void run() {
                        ensureSongSelected();
                    }
                });
    }

    /**
     * In live mode the loader's tracks are moved before the locate is requested. The loader DUID
     * is returned so that callers can use it as the insert or move target.
     */
    protected Duid ensureSongSelected() {
        final NodesManager nodes = gui.getClientState();
        final Duid duid = nodes.getLoaderDuid();
        if (gui.isLiveMode()) {
            nodes.setExpanded(
                    duid, true);
        }
        gui.setLocateRequested(true);
        gui.setPendingLocateDuid(duid);
        // The new node is already in the tree: it is located (selected, its name edited) now.
        gui.onTreeRepaint(gui.getTree());
        return duid;
    }

    /**
     * The category node is expanded first. The default node is then polled on the event queue, and
     * the runnable re-posts itself until expandDefaultNode reports true. If it never does, this
     * polls indefinitely. The task runs in a later event after readiness.
     */
    protected void invokeWhenReady(final Runnable task) {
        gui.expandCategoryNode();
        SwingUtilities.invokeLater
                (new Runnable() {

                    public void run() {
                        if (gui.expandDefaultNode()) {
                            SwingUtilities.invokeLater(task);
                        } else {
                            // Not ready yet; check again later.
                            SwingUtilities.invokeLater(this);
                        }
                    }
                });
    }

    /**
     * Go into edit mode if the selected node supports it.
     */
    public void editSelectedNode() {
        final InstanceTree tree = gui.getTree();
        final TreePath path = tree.getSelectionPath();
        final MediaCategory type = gui.getSelectedNodeType();
        final boolean live
                = true == gui.isLiveMode()
                && MediaCategory.splaylist == type;

        // Editing starts only when the tree and its parent have a non-zero size.
        // startEditingAtPath on a tree that is not laid out has nothing to place the editor on.
        if ((MediaCategory.playlistItem == type
                || live)
                && 0 < tree.getWidth()
                && 0 < tree.getHeight()
                && 0 < tree.getParent().getHeight()) {
            tree.startEditingAtPath(path);
        }
    }

    /**
     * Called when editing was cancelled; nothing to do.
     *
     * @param evt the change event.
     */
    public void editingCanceled(ChangeEvent evt) {
    }

    /**
     * Called when editing has completed.  Renames the selected
     * node to the edited value.
     *
     * @param evt the change event.
     */
    public void editingStopped(ChangeEvent evt) {
        final TreeCellEditorImpl editor
                = (TreeCellEditorImpl) evt.getSource();
        final JTree tree = editor.getTree();

        final JukeboxTreeNode node = gui.getSelectedTreeNode();
        // The editor value is cast to String and trimmed before the emptiness check. A blank or
        // whitespace-only name is ignored and the old name is kept.
        final String value
                = ((String) tree.getCellEditor().getCellEditorValue()).trim();
        if (null == value
                || 0 == value.length()) {
            return;
        }

        if (null == node) {
            return;
        }
        final NodesManager nodes = gui.getClientState();
        // The node's data is replaced with what renameNode returns. nodeChanged then makes the
        // model repaint that row with the new text.
        node.setName(
                nodes.renameNode(node.getData().getDuid(), value, true));

        final DefaultTreeModel model
                = (DefaultTreeModel) tree.getModel();
        model.nodeChanged(node);
    }

    /**
     * Delete the currently selected playlist node.
     */
    public void deleteSelectedPlaylist() {
        final InstanceTree tree = gui.getTree();
        final MediaCategory type = gui.getSelectedNodeType();
        final Duid duid = gui.getSelectedDuid();

        if (null == duid
                || null == type) {
            return;
        }
        // The selected rows are captured before the editing is cancelled. Cancelling first could
        // change the selection.
        final int[] rows = tree.getSelectionRows();
        if (true == tree.isEditing()) {
            tree.cancelEditing();
        }
        // Do not continue if the table has focus!
        if (true == gui.getTable().isFocusOwner()) {
            return;
        }
        final boolean live
                = true == gui.isLiveMode()
                && MediaCategory.splaylist == type;

        // Only playlists may be deleted.
        if (MediaCategory.playlistItem == type
                || live) {
            // Row 0 minus one gives -1, and getPathForRow returns null for that. This only
            // computes the path of the row above the node.
            final TreePath previous = tree.getPathForRow(rows[0] - 1);
            final NodesManager nodes = gui.getClientState();
            nodes.removeNode(duid);
            // Removing the last track also releases the playback session.
            if (nodes.getTrackCount() <= 0) {
                gui.releaseSession();
            }
        } else {
            Debug.log("Error trying to delete something that is not a playlist.");
        }
    }

    /**
     * Shows the context menu below the query's base component.
     *
     * @param query the selected context.
     */
    public void showSongMenu(final InstanceQuery query) {
        final JukeboxContextMenu menu
                = new JukeboxContextMenu(gui);
        menu.setController(
                gui.getClientState());

        menu.updateVisibleItems(
                menu.getTreeFlags());

        final JComponent base =
                query.getBaseComponent();
        menu.showPopup(base, 0, base.getHeight());
    }

    /**
     * Moves a single song before the loader node
     * once the GUI is ready.
     *
     * @param duid the song information.
     */
    public void insertSongBeforeCurrent(final Duid duid) {
        invokeWhenReady
                (new Runnable() {

                    public void run() {
                        final Duid target = ensureSongSelected();
                        gui.getClientState().moveTracks(
                                duid, target);
                    }
                });
    }

    /**
     * Adds a single song to the now playing category.
     *
     * @param duid the song information.
     */
    public void enqueueSong(final Duid duid) {
        final NodesManager nodes = gui.getClientState();
        nodes.moveTracksTo(duid,
                nodes.getNowPlayingCategory());
    }

    /**
     * Moves a single song to the given target point.
     *
     * @param source the song information.
     * @param target the DUID of the target node.
     */
    public void moveSong(final Duid source, final Duid target) {
        gui.getClientState().moveTracks(
                source, target);
    }

    /**
     * Adds the list of songs to the loader node
     * once the GUI is ready.
     *
     * @param songs the collection of songs.
     */
    public void insertSongs(final Collection songs) {
        invokeWhenReady
                (new Runnable() {

                    public void run() {
                        final Duid target = ensureSongSelected();
                        gui.getClientState().addTracksTo
                                (songs, target);
                    }
                });
    }

    /**
     * Adds the list of songs to the end of the visible selected playlist.
     *
     * @param songs the collection of songs.
     */
    public void enqueueSongs(final Collection songs) {
        gui.getClientState().addTracks(songs);
        gui.updateNavigationButtons();
    }

    /**
     * Adds the list of songs at the
     * given target point.
     *
     * @param songs  the collection of songs.
     * @param target the DUID of the target node.
     */
    public void insertSongsAt
    (final Collection songs, final Duid target) {
        gui.getClientState().addTracksTo
                (songs, target);
    }

    // Higher level action methods for MenuListener.
    // Controls whether the selection or focus calls
    // to handler methods happen.

    /**
     * Attempts to insert selected songs.
     * If no selection exists, insert the focused song.
     */
    public void insertSelection() {
        final Collection songs = gui.getSelectedRowNodes();
        if (0 != songs.size()) {
            insertSongs(songs);
        } else {
            insertFocusedSong();
        }
    }

    /**
     * Attempts to enqueue selected songs.
     * If no selection exists, enqueue the focused song.
     */
    public void enqueueSelection() {
        final Collection songs = gui.getSelectedRowNodes();
        if (0 != songs.size()) {
            enqueueSongs(songs);
        } else {
            enqueueFocusedSong();
        }
    }

    /**
     * Attempts to insert selected songs at a give position.
     * If no selection exists, insert the focused song.
     *
     * @param duid the target DUID.
     */
    public void insertSelectionAt(final Duid duid) {
        final Collection songs = gui.getSelectedRowNodes();
        if (0 != songs.size()) {
            insertSongsAt(songs, duid);
        } else {
            insertAtFocused(duid);
        }
    }

    // Lower level methods for individual operations

    /**
     * Determines the selected song and inserts it
     * at the loader node.
     */
    public void insertFocusedSong() {
        final Duid duid = gui.getSelectedDuid();
        if (duid != null) {
            insertSongBeforeCurrent(duid);
        }
    }

    /**
     * Gets the currently selected song
     * and adds it to the now playing category.
     */
    public void enqueueFocusedSong() {
        final Duid duid = gui.getSelectedDuid();
        final NodesManager nodes = gui.getClientState();
        final CategoryNode nowPlaying
                = nodes.getNowPlayingCategory();
        if (duid != null
                && true != duid.equals(nowPlaying.getDuid())) {
            enqueueSong(duid);
        }
    }

    /**
     * Moves the currently selected song
     * before the given target point.
     *
     * @param duid the target DUID.
     */
    public void insertAtFocused(final Duid duid) {
        final Duid source = gui.getSelectedDuid();
        if (source != null) {
            moveSong(source, duid);
        }
    }

    /**
     * Enqueues with respect to the selected focused item.
     */
    public void enqueueFromFocus() {
        final JComponent component
                = gui.getFocusedComponent();
        if (component instanceof JTree) {
            enqueueFocusedSong();
        } else
            if (component instanceof JTable) {
                enqueueSelection();
            }
    }

    /**
     * Inserts the item with respect to the selected focused item.
     */
    public void insertFromFocus() {
        final JComponent component
                = gui.getFocusedComponent();
        if (component instanceof JTree) {
            insertFocusedSong();
        } else
            if (component instanceof JTable) {
                insertSelection();
            }
    }

    /**
     * Inserts the item with respect to the selected focused item.
     *
     * @param duid the target point.
     */
    public void insertAtFocus(final Duid duid) {
        final JComponent component
                = gui.getFocusedComponent();
        if (component instanceof JTree) {
            insertAtFocused(duid);
        } else
            if (component instanceof JTable) {
                insertSelectionAt(duid);
            }
    }

    /**
     * Removes the selected songs from the selected playlist.
     */
    public void playFocused() {
        final JComponent focused = gui.getFocusedComponent();
        if (focused instanceof JTree) {
            return;
        }

        final Collection songs = gui.getSelectedItems();
        final Duid target = gui.getSelectedDuid();
        if (null == target
                || 0 == songs.size()) {
            return;
        }
        final MediaCategory type
                = gui.getSelectedNodeType();
        final boolean live
                = true == gui.isLiveMode()
                && MediaCategory.splaylist == type;

        // Only act on playlists or the now playing list.
        if (MediaCategory.playlistItem == type
                || MediaCategory.nowPlaying == type
                || live) {
            final NodesManager nodes = gui.getClientState();
            final CategoryNode playlistNode
                    = (CategoryNode) nodes.getNodeSet().duidToNode(target);

            // The cast assumes the selected DUID resolves to a category node in the node set. The
            // pending index is looked up only when the playlist has children and a player exists.
            if (true == 0 < playlistNode.getMediaCount()) {
                final PlaybackComponent playback = gui.getPlaylist();
                if (null != playback) {
                    final Duid playing
                            = playback.getNodeId();
                    final NodeContainer.ChildList list
                            = playlistNode.getChildList();
                    // Before removal, the position of the currently playing DUID in the playlist
                    // is recorded if it is among the songs to remove. findNowPlayingIndex uses it
                    // afterwards to continue from the same spot. Only the first match counts.
                    for (final Object o : songs) {
                        if (o instanceof NodeId) {
                            if (((NodeId) o)
                                    .getDuid().equals(playing)) {
                                pendingIndex = list.find(
                                        playing);
                                break;
                            }
                        } else {
                            Debug.printMessage(
                                    "null KJBMedia object or worng object " + o,
                                    Debug.ErrorLevel.WARNING, false);
                        }
                    }
                }
            }

            nodes.removeTracksFromCategory(
                    songs, playlistNode);
            // The session is opened anew (the table shows what is left) and the last DUID is
            // reset before the track order is refreshed, so the refreshed order and the
            // navigation buttons reflect the removal.
            gui.switchSession(target);
            gui.setLastDuid(target);

            nodes.refreshTrackOrder();

            gui.updateNavigationButtons();

            // Move the lead selection back by the removed count.
            final ListSelectionModel model
                    = gui.getTable().getSelectionModel();
            // The lead row moves back by the number removed and is clamped at 0. Example: a lead
            // of 2 with 5 removed gives 0. clearSelection then drops the selection but keeps the
            // lead.
            int row = model.getLeadSelectionIndex();
            row -= songs.size();
            if (0 > row) {
                row = 0;
            }
            model.setLeadSelectionIndex(row);
            model.clearSelection();
        }
    }

    /**
     * Enqueues the given rows and plays the first one.
     *
     * @param selected the selected song rows.
     */
    public void playCollection(final Collection selected) {
        final MediaCategory type
                = gui.getSelectedNodeType();
        // Now playing is cleared before enqueueing, except when the user is already viewing it.
        // Clearing it there would discard the list being played from.
        if (MediaCategory.nowPlaying != type) {
            resetNowPlaying();
        }
        enqueueSongs(selected);
        final Iterator i = selected.iterator();
        // The first row's user data is cast to NodeId. Playback starts from the first song in
        // iteration order, and an empty collection enqueues nothing and plays nothing.
        if (true == i.hasNext()) {
            final SongRow row = (SongRow) i.next();
            final NodeId id = (NodeId) row.getUserData();
            playSong(id.getDuid());
        }
    }

    /**
     * Points the player to the new song, and starts play.
     *
     * @param duid the DUID of the song to be played.
     */
    public void playSong(final Duid duid) {
        gui.loadPlaylist(duid);
        // togglePlayPause pauses when the player is already started. A song change while playing
        // can therefore pause instead of starting the new item.
        togglePlayPause();
        gui.scrollToSelectedRow();
        gui.updateNavigationButtons();
    }

    /**
     * Clears all the items from the now playing category.
     */
    public void resetNowPlaying() {
        final NodesManager nodes = gui.getClientState();
        nodes.clearCategory(
                nodes.getNowPlayingCategory());
        gui.refreshTableState();
    }

    /**
     * Plays the first now playing item if the given node is the
     * now playing category.  Otherwise, unless the node is the
     * loader root, now playing is reset and the node is enqueued.
     *
     * @param duid the node to play.
     */
    public void tryPlaySong(final Duid duid) {
        final NodesManager nodes = gui.getClientState();
        // When the node is the now playing category itself, play starts from its first track.
        // Other nodes, unless they are the loader root, replace the now playing contents.
        if (nodes.getNowPlayingCategory().getDuid()
                .equals(duid)) {
            final List items = nodes.getTrackDuids();
            if (items.size() > 0) {
                playSong((Duid) items.get(0));
            } else {
                Debug.printMessage(
                        "Try to play, when no items exist in nowPlayingNode",
                        Debug.ErrorLevel.VERBOSE, false);
            }
        } else
            if (false == nodes.isLoaderRoot(duid)) {
                resetNowPlaying();
                gui.setLastDuid(duid);
                enqueueSong(duid);
            }
    }

    /**
     * Plays the selected rows, or the focused song if no rows are selected.
     */
    public void playSelectionOrFocused() {
        final MediaCategory type
                = gui.getSelectedNodeType();
        // This reset also happens inside playCollection. Doing it here covers the focused-song
        // branch too.
        if (MediaCategory.nowPlaying != type) {
            resetNowPlaying();
        }
        final Collection collection
                = gui.getSelectedRowNodes();
        if (0 != collection.size()) {
            playCollection(collection);
        } else {
            // Play only the highlighted song.
            playFocusedSong();
        }
    }

    /**
     * Plays only the currently selected song.
     */
    public void playFocusedSong() {
        final Duid duid = gui.getSelectedDuid();
        if (duid != null) {
            tryPlaySong(duid);
        }
    }

    /**
     * Depending on the focused component and state of the gui,
     * activating playback will have different results: playing
     * the selected tree node, activating the live controller,
     * or playing the lead selected table row.
     */
    public void activatePlayback() {
        final JComponent focused = gui.getFocusedComponent();
        if (focused instanceof JTree) {
            playFocusedSong();
        } else
            if (focused instanceof JTable) {
                if (true == gui.isLive()
                        && true == gui.getSelectedNodeType().equals
                        (MediaCategory.findMusic)
                        && true == gui.getSearchTableController().isSearchActive()) {
                    gui.getSearchTableController().rerunSearch();
                } else {
                    final Duid duid = gui.getSelectedDuid();
                    final CategoryNode root
                            = gui.getClientState().
                            getNowPlayingCategory();
                    // Now playing is rebuilt from the focused song unless that song is the now
                    // playing category itself. The lead table row is then played, even when no
                    // reset occurred.
                    if (duid != null
                            && false == duid.equals(root.getDuid())) {
                        resetNowPlaying();
                        enqueueFocusedSong();
                    }
                    final Duid broadcast = gui.getLeadSelectedDuid();
                    if (null != broadcast) {
                        playSong(broadcast);
                    }
                }
            }
    }

    /**
     * Select the given song in the tree from a menu/gui request.
     *
     * @param duid the song to locate in its tree.
     */
    public void selectSongNode(final Duid duid) {
        if (false == SwingUtilities.isEventDispatchThread()) {
            try {
                // invokeAndWait blocks the caller until the selection is made. Interruption or
                // failure inside it is only printed.
                SwingUtilities.invokeAndWait
                        (new Runnable() {

                            public void run() {
                                try {
                                    selectSongNode(duid);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final InstanceTree tree = gui.getTree();
        final JukeboxTreeNode tree_model = (JukeboxTreeNode)
                tree.getModel().getRoot();
        Enumeration children = tree_model.breadthFirstEnumeration();
        // The whole tree is walked breadth-first without stopping. If the DUID appears more than
        // once, the last match is the one left selected.
        for (; children.hasMoreElements(); ) {
            JukeboxTreeNode next = (JukeboxTreeNode)
                    children.nextElement();
            if (true == next.getData().getDuid().equals(duid)) {
                TreeNode[] path = (next).getPath();
                TreePath leadPath = new TreePath(path);
                tree.setSelectionPath(leadPath);
            }
        }

    }

    /**
     * Refreshes cached songs lists.
     */
    public void refreshSongList() {
        final NodesManager nodes = gui.getClientState();
        nodes.cancelSearch();
    }

    /**
     * Requests a locate of the selected row's value
     * under the default category.
     */
    public void createDefaultPlaylistItem() {
        final SongRow selected = gui.getLeadSelectedNode();
        if (null == selected) {
            return;
        }

        final String artist = selected.getKnownArtist();
        if (null == artist) {
            return;
        }

        // The path is library, then category name, then the row text. setCategoryToLocate receives
        // it in that order.
        final List list = new LinkedList();
        list.add(gui.getClientState().getLibraryName());
        list.add(defaultPlaylistName);
        list.add(artist);

        sendPlaylistCommand(list);
    }

    /**
     * Requests a locate of the selected row's value
     * under the favorites category.
     */
    public void createFavoritesItem() {
        final SongRow selected = gui.getLeadSelectedNode();
        if (null == selected) {
            return;
        }

        final String artist = selected.getKnownAlbum();
        if (null == artist) {
            return;
        }

        final List list = new LinkedList();
        list.add(gui.getClientState().getLibraryName());
        list.add(favoritesPlaylistName);
        list.add(artist);

        sendPlaylistCommand(list);
    }

    /**
     * Requests a locate of the selected row's value
     * under the recent category.
     */
    public void createRecentItem() {
        final SongRow selected = gui.getLeadSelectedNode();
        if (null == selected) {
            return;
        }

        final String artist = selected.getKnownGenre();
        if (null == artist) {
            return;
        }

        final List list = new LinkedList();
        list.add(gui.getClientState().getLibraryName());
        list.add(recentPlaylistName);
        list.add(artist);

        sendPlaylistCommand(list);
    }

    /**
     * Pins the selected song.
     */
    public void pinSelectedSong() {
        final Duid source = gui.getSelectedDuid();
        if (source != null) {
            gui.getClientState().setExpanded(
                    source, true);
        }
    }

    /**
     * Unpins the selected song.
     */
    public void unpinSelectedSong() {
        final Duid source = gui.getSelectedDuid();
        if (source != null) {
            gui.getClientState().setExpanded(
                    source, false);
        }
    }

    /**
     * Passes the given category path to the GUI and locates it.
     */
    public void sendPlaylistCommand(final List commands) {
        gui.setCategoryToLocate(commands);
        gui.locateCategory();
    }

    /**
     * Unmutes and applies the slider volume to the active player.
     */
    public void increaseVolume() {
        notMuted = true;
        final JukeboxBrowserPanel panel
                = gui.getBrowserPanel();
        panel.getToggleIcon().setSelected(false);

        final PlaybackComponent playback = gui.getPlaylist();
        if (null == playback) {
            return;
        }

        final InstanceSlider slider = panel.getVolumeSlider();
        final int value = slider.getValue();
        final int max = slider.getMaximum();
        final int min = slider.getMinimum();
        // The slider position is scaled to 0.0 to 1.0. Example: value 30 on a 0 to 120 slider
        // gives 0.25. A slider whose minimum equals its maximum divides by zero, which gives NaN
        // or infinity for doubles.
        final double coarse = (double) (value - min) / (max - min);

        playback.setVolume(coarse);
    }

    /**
     * Mutes the active player.
     */
    public void decreaseVolume() {
        notMuted = false;
        final JukeboxBrowserPanel panel
                = gui.getBrowserPanel();
        panel.getToggleIcon().setSelected(true);

        final PlaybackComponent playback = gui.getPlaylist();
        if (null == playback) {
            return;
        }
        playback.setVolume(0.0);
    }

    /**
     * Toggles the mute setting.
     */
    public void toggleMute() {
        // notMuted chooses the opposite action, so repeated calls alternate between muting and
        // restoring the slider volume.
        if (true == notMuted) {
            decreaseVolume();
        } else {
            increaseVolume();
        }
    }

    /**
     * Unmutes and moves the volume slider down by a fine step.
     */
    public void lowerVolume() {
        notMuted = true;
        final JukeboxBrowserPanel panel =
                gui.getBrowserPanel();
        panel.getToggleIcon().setSelected(false);

        final InstanceSlider slider = panel.getVolumeSlider();
        final int value = slider.getValue();
        final int min = slider.getMinimum();
        // Returning at the minimum avoids a redundant setValue. Otherwise the step is clamped so
        // the value never goes below min.
        if (min == value) {
            return;
        }
        int newValue = value - FINE_STEP;
        if (newValue < min) {
            newValue = min;
        }
        slider.setValue(newValue);
    }

    /**
     * Unmutes and moves the volume slider up by a fine step.
     */
    public void raiseVolume() {
        notMuted = true;
        final JukeboxBrowserPanel panel =
                gui.getBrowserPanel();
        panel.getToggleIcon().setSelected(false);

        final InstanceSlider slider = panel.getVolumeSlider();
        final int value = slider.getValue();

        final int max = slider.getMaximum();
        // Returning at the maximum avoids a redundant setValue. Otherwise the step is clamped so
        // the value never exceeds max.
        if (max == value) {
            return;
        }
        int newValue = value + FINE_STEP;
        if (newValue > max) {
            newValue = max;
        }
        slider.setValue(newValue);
    }

    /**
     * Seeks the player to the slider value raised by a coarse step.
     */
    public void seekForward() {
        final PlaybackComponent playback = gui.getPlaylist();
        if (null == playback) {
            return;
        }
        final JukeboxBrowserPanel panel =
                gui.getBrowserPanel();
        final InstanceSlider slider = panel.getSeekSlider();
        final int value = slider.getValue();
        final int max = slider.getMaximum();
        final int min = slider.getMinimum();
        if (value == max) {
            return;
        }
        // The new value is clamped to max before scaling. Example: value 95 on 0 to 100 gives 100
        // and seeks to 1.0. The slider itself is not moved here.
        int newValue = value + COARSE_STEP;
        if (newValue > max) {
            newValue = max;
        }
        final double coarse = (double) (newValue - min) / (max - min);

        playback.seek(coarse);
    }

    /**
     * Seeks the player to the slider value lowered by a coarse step.
     */
    public void seekBackward() {
        final PlaybackComponent playback = gui.getPlaylist();
        if (null == playback) {
            return;
        }
        final JukeboxBrowserPanel panel =
                gui.getBrowserPanel();
        final InstanceSlider slider = panel.getSeekSlider();
        final int value = slider.getValue();
        final int max = slider.getMaximum();
        final int min = slider.getMinimum();
        if (value == min) {
            return;
        }

        // The new value is clamped to min before scaling. Example: value 5 on 0 to 100 gives 0 and
        // seeks to 0.0.
        int newValue = value - COARSE_STEP;
        if (newValue < min) {
            newValue = min;
        }
        final double coarse = (double) (newValue - min) / (max - min);

        playback.seek(coarse);
    }

    /**
     * Toggles the volume setting.
     */
    public void toggleVolume() {
        // notMuted re-applies the current state rather than flipping it.
        if (true == notMuted) {
            increaseVolume();
        } else {
            decreaseVolume();
        }
    }

    /**
     * Turns on the auto-advance feature.
     */
    public void enableAutoAdvance() {
        autoAdvance = true;
        gui.getClientState().refreshTrackOrder();
        gui.updateNavigationButtons();
    }

    /**
     * Turns off that auto-advance feature.
     */
    public void disableAutoAdvance() {
        autoAdvance = false;
        gui.getClientState().refreshTrackOrder();
        gui.updateNavigationButtons();
    }

    /**
     * Sets the mode to sequential playback.
     */
    public void setSequentialMode() {
        // The skin panel refreshes only on an actual change. The navigation buttons are refreshed
        // every time.
        if (playMode != MODE_SEQUENTIAL) {
            playMode = MODE_SEQUENTIAL;
            gui.getBrowserPanel()
                    .refresh();
        }
        gui.updateNavigationButtons();
    }

    /**
     * Sets the mode to repeat one song only.
     */
    public void setRepeatOneMode() {
        if (playMode != MODE_REPEAT_ONE) {
            playMode = MODE_REPEAT_ONE;
            gui.getBrowserPanel()
                    .refresh();
        }
        gui.updateNavigationButtons();
    }

    /**
     * Sets the mode to normal playback.
     */
    public void setNormalMode() {
        if (playMode != MODE_NORMAL) {
            playMode = MODE_NORMAL;
            gui.getBrowserPanel()
                    .refresh();
        }
        gui.updateNavigationButtons();
    }

    /**
     * Invokes the associated live service.
     */
    public void initLiveService() {
        KJBLive liveService = (KJBLive)
                gui.getServiceContainer()
                        .getRegistry().lookup
                                (KJBLive.class);

        SkinAPI skinApi = gui.getSkinApi();
        KJBLiveServer server = KJBLiveServer.getInstance();
        server.show(liveService, skinApi);
    }

    /**
     * @return true if a non-normal play mode is active, false otherwise.
     */
    public boolean isPlayModeActive() {
        return (MODE_NORMAL != playMode);
    }

    /**
     * @return true if the auto advance is active, false otherwise.
     */
    public boolean isAutoAdvance() {
        return autoAdvance;
    }

    /**
     * Resets the station of the live controller.
     */
    public void resetConfigurator() {
        gui.getLiveController().editStation((RadioStation) null);
    }

    /**
     * Refreshes the live session model.
     */
    public void refreshDisplay() {
        gui.getLiveSessionModel().toggleSearch();
    }

    /**
     * Enable live sync from the context menu.
     */
    public void enableLiveSync() {
        KJBLiveServer
                .getInstance()
                .getClientInterface()
                .updateAll(true);
        // After the live update, the client state is re-read from the active session's current
        // DUID.
        Duid duid = gui.getActiveSession().getRootDuid();
        gui.switchSession(duid);
    }

    /**
     * Disable live sync from the context menu.
     */
    public void disableLiveSync() {
        KJBLiveServer
                .getInstance()
                .getClientInterface()
                .updateAll(false);
        Duid duid = gui.getActiveSession().getRootDuid();
        gui.switchSession(duid);
    }

    /**
     * Toggle Live status from the context menu.
     */
    public void markSelectedLive() {
        SongUpdater songUpdater = KJBLiveServer
                .getInstance()
                .getClientInterface();
        // A tree selection must exist. A null selection path would throw here before any update is
        // sent.
        JukeboxTreeNode selected =
                (JukeboxTreeNode)
                        gui.getTree().getSelectionPath()
                                .getLastPathComponent();

        Debug.printLn(selected.toString());

        songUpdater.updateSong(
                selected.getData().getDuid(), true);
        Duid duid = gui.getActiveSession().
                getRootDuid();
        gui.switchSession(duid);
    }

    /**
     * Toggle Live status from the context menu.
     */
    public void unmarkSelectedLive() {
        JukeboxTreeNode selected =
                (JukeboxTreeNode)
                        gui.getTree().getSelectionPath()
                                .getLastPathComponent();
        Duid duid = selected.getData()
                .getDuid();

        SongUpdater songUpdater = KJBLiveServer
                .getInstance().getClientInterface();
        songUpdater.updateSong(duid, false);
        duid = gui.getActiveSession().getRootDuid();
        gui.switchSession(duid);
    }
}
