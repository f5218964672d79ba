/*
 * Builds the skinned right-click menu for the song table from a fixed, ordered list of thirteen
 * commands, and decides per command which entries are on by returning a bit mask from
 * getItemState. The item list is loaded once, on the first getItemState call, through initialize.
 * The mask depends on the selected node type, live mode, whether navigation is possible and how
 * many rows are selected. "Add playlist to" opens a submenu built on demand from the current
 * playlist model, and every other entry routes through one shared listener to a JukeboxController
 * call.
 */
package qnext.external.services.jukebox.client.gui;

import com.qnext.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.skin.SkinMenuController;
import qnext.external.services.jukebox.client.control.NodesManager;
import qnext.external.services.jukebox.client.gui.actions.JukeboxController;
import qnext.external.services.jukebox.client.gui.actions.JukeboxSkin;
import qnext.external.services.jukebox.common.media.MediaCategory;

/**
 * Defines a popup-menu for playlist items.
 */
public class PlaylistPopupMenu
  extends SkinMenuController
{

  /**
   * Ordered menu options.
   */
  private static final String[] menuCommands =
    {
    JukeboxSkin.getInstance().playSongCommand,
    JukeboxSkin.getInstance().playSelectedCommand,
    JukeboxSkin.getInstance().playingNowCommand,
    JukeboxSkin.getInstance().newPlaylistSaveCommand,
    JukeboxSkin.getInstance().renamePlaylistCommand,
    JukeboxSkin.getInstance().deletePlaylistCommand,
    JukeboxSkin.getInstance().removeFromPlaylistCommand,
    JukeboxSkin.getInstance().removeFromNowPlayingCommand,
    JukeboxSkin.getInstance().artistViewCommand,
    JukeboxSkin.getInstance().albumViewCommand,
    JukeboxSkin.getInstance().genreViewCommand,
    JukeboxSkin.getInstance().addPlaylistToCommand,
    JukeboxSkin.getInstance().propertiesCommand
  };

  /**
   * Bits of the mask returned by getItemFlags.
   */
  private static final int FLAG_BIT0 = 1;

  /**
   * The thirteen flags line up by index with the thirteen entries of menuCommands: bit 6 is
   * removeFromPlaylist and bit 7 is removeFromNowPlaying, which matches the branches below that
   * clear them when nothing is selected.
   */
  private static final int FLAG_BIT1 = 2;

  private static final int FLAG_BIT2 = 4;

  private static final int FLAG_BIT3 = 8;

  private static final int FLAG_BIT4 = 16;

  private static final int FLAG_BIT5 = 32;

  private static final int FLAG_BIT6 = 64;

  private static final int FLAG_BIT7 = 128;

  private static final int FLAG_BIT8 = 256;

  private static final int FLAG_BIT9 = 512;

  private static final int FLAG_BIT10 = 1024;

  private static final int FLAG_BIT11 = 2048;

  private static final int FLAG_BIT12 = 4096;

  private MenuActionListener menuListener;

  /**
   * Model handed to each "add playlist to" submenu; it stays null until setPlaylist is called.
   */
  private NodesManager playlist;

  /**
   * Current frontend GUI panel.
   */
  private KJBClientGui gui;

  private JukeboxSkin commands;

  /**
   * Has menu been initialized.
   */
  private boolean initialized;

  /**
   * Constructor.
   * @param gui  GUI instance.
   */
  public PlaylistPopupMenu(KJBClientGui gui)
  {
    super(gui.getSkinApi(), false);
    this.gui = gui;
    commands = JukeboxSkin.getInstance();
  }

  /**
   * Defines playlist model.
   */
  public void setPlaylist(NodesManager playlist)
  {
    this.playlist = playlist;
  }

  protected void initialize()
  {
    // Guards loadItems so the menu items are built only once, however many times getItemState
    // runs.
    if (true == initialized) {
      return;
    }

    initialized = true;
    super.loadItems();
  }

  @Override
  protected int getItemCount()
  {
    return menuCommands.length;
  }

  @Override
  protected String getItemName(int position)
  {
    return menuCommands[position];
  }

  @Override
  protected boolean isSubMenu(String command)
  {
    return commands.addPlaylistToCommand == command;
  }

  @Override
  protected SkinMenuController getSubMenuController(String command)
  {

    if (commands.addPlaylistToCommand == command) {
      // A new submenu controller is built on every call, so it always sees the model most recently
      // passed to setPlaylist.
      PlaylistMenuBuilder result = new PlaylistMenuBuilder(gui);
      result.setModel(playlist);
      return result;
    }

    return null;
  }


  @Override
  protected int getItemState(String command)
  {
    // Items are loaded lazily here, so getItemState must run before the menu relies on its items.
    initialize();

    if (commands.addPlaylistToCommand == command) {
      // The submenu entry gets every bit set, whatever the table holds; any other command returns
      // 0 while the table is empty.
      return Integer.MAX_VALUE;
    } else if (gui.getTable().getRowCount() == 0) {
      return 0;
    }

    MediaCategory type = gui.getSelectedNodeType();

    boolean isLive = true;

    // isLive ends up equal to gui.isLiveMode(); only live static playlists get the rename, delete
    // and remove bits (4, 5, 6).
    if (false == gui.isLiveMode()) {
      isLive = false;
    }

    boolean isLiveSplaylist =
      isLive && MediaCategory.splaylist == type;
    boolean isNowPlaying = MediaCategory.nowPlaying == type;
    boolean isPlaylistItem = MediaCategory.playlistItem == type;
    boolean isStaticPlaylist = MediaCategory.splaylist == type;
    boolean isAlbum = MediaCategory.album == type;
    boolean isArtist = MediaCategory.artist == type;
    boolean isGenre = MediaCategory.genre == type;
    boolean isSearch = MediaCategory.searchResults == type ||
      MediaCategory.findMusic == type;

    // Track data mask.
    int dataMask = 0;

    if (true == isNowPlaying) {
      dataMask = FLAG_BIT0 | FLAG_BIT3 | FLAG_BIT7 |
        FLAG_BIT8 | FLAG_BIT9 | FLAG_BIT10 | FLAG_BIT11 | FLAG_BIT12;
    } else if (true == isSearch) {
      dataMask = FLAG_BIT0 | FLAG_BIT1 | FLAG_BIT2 | FLAG_BIT3 |
        FLAG_BIT8 | FLAG_BIT9 | FLAG_BIT10 | FLAG_BIT11 | FLAG_BIT12;
    } else if (MediaCategory.listPlaylist != type) {
      if (true == isPlaylistItem) {
        dataMask = FLAG_BIT0 | FLAG_BIT1 | FLAG_BIT2 | FLAG_BIT4 | FLAG_BIT5 |
          FLAG_BIT6 | FLAG_BIT8 | FLAG_BIT9 | FLAG_BIT10 | FLAG_BIT11 | FLAG_BIT12;
      } else if (true == isStaticPlaylist) {
        dataMask = FLAG_BIT0 | FLAG_BIT1 | FLAG_BIT2 |
          FLAG_BIT8 | FLAG_BIT9 | FLAG_BIT10 | FLAG_BIT11 | FLAG_BIT12;

        if (true == isLiveSplaylist) {
          dataMask |= FLAG_BIT4 | FLAG_BIT5 | FLAG_BIT6;
        }
      } else if (true == isAlbum || true == isArtist || true == isGenre) {
        dataMask = FLAG_BIT0 | FLAG_BIT1 | FLAG_BIT2 | FLAG_BIT3 |
          FLAG_BIT11 | FLAG_BIT12;
      }
    }

    if (0 != (dataMask & FLAG_BIT11) && false == gui.canNavigate()) {

      // Subtraction is used only after the bit is tested, so the mask never goes negative here.
      dataMask -= FLAG_BIT11;
    }

    int selections = gui.getTable().getSelectedRowCount();
    boolean xnot1 = selections != 1;
    boolean xnot0 = selections < 1;

    // All four types in this test always set bits 8, 9 and 10 above, so subtracting them clears
    // exactly those bits. Example: now playing with two rows selected and navigation allowed
    // starts at 8073 and ends at 8073 - 256 - 512 - 1024 = 6281.
    if (xnot1 && (isPlaylistItem || isStaticPlaylist ||
      isSearch || isNowPlaying)) {
      dataMask -= FLAG_BIT8;
      dataMask -= FLAG_BIT9;
      dataMask -= FLAG_BIT10;
    }

    if (xnot0) {
      dataMask &= ~FLAG_BIT12;
    }

    // Bit 6 is always set for playlist items and bit 7 for now playing, so these subtractions
    // clear one bit each.
    if (xnot0 && isPlaylistItem) {
      dataMask -= FLAG_BIT6;
    }

    if (xnot0 && isNowPlaying) {
      dataMask -= FLAG_BIT7;
    }

    return dataMask;
  }


  @Override
  protected ActionListener getListener(int position)
  {
    // One listener is created lazily and shared by every position, because actionPerformed reads
    // the command from the event source.
    if (null == menuListener) {
      menuListener = new MenuActionListener();
    }

    return menuListener;
  }

  @Override
  protected boolean isSeparatorAfter(String command)
  {
    boolean result = true;

    // A separator follows only these five commands; every other entry gets none.
    if (!command.equals(commands.newPlaylistSaveCommand) &&
      !command.equals(commands.deletePlaylistCommand) &&
      !command.equals(commands.genreViewCommand) &&
      !command.equals(commands.addPlaylistToCommand) &&
      !command.equals(commands.removeFromNowPlayingCommand)) {

      result = false;
    }

    return result;
  }

  /**
   * Maps each command to one controller call. Commands with no branch, such as the submenu
   * command, do nothing here.
   */
  private class MenuActionListener
    implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      InstanceMenuItem item = (InstanceMenuItem)e.getSource();
      String command = item.getActionCommand();
      JukeboxController controller =
        (JukeboxController)gui.getBrowserPanel()
        .getController();

      if (commands.renamePlaylistCommand == command) {
        controller.editSelectedNode();
      } else if (commands.deletePlaylistCommand == command) {
        controller.deleteSelectedPlaylist();
      } else if (commands.removeFromPlaylistCommand == command ||
        commands.removeFromNowPlayingCommand == command) {
        controller.playFocused();
      } else if (commands.newPlaylistSaveCommand == command) {
        controller.insertFromFocus();
      } else if (commands.playingNowCommand == command) {
        controller.enqueueFromFocus();
      } else if (commands.playSongCommand == command) {
        controller.activatePlayback();
      } else if (commands.playSelectedCommand == command) {
        controller.playSelectionOrFocused();
      } else if (commands.artistViewCommand == command) {
        controller.createDefaultPlaylistItem();
      } else if (commands.albumViewCommand == command) {
        controller.createFavoritesItem();
      } else if (commands.genreViewCommand == command) {
        controller.createRecentItem();
      } else if (commands.propertiesCommand == command) {
        controller.showProperties();
      }
    }
  }
}
