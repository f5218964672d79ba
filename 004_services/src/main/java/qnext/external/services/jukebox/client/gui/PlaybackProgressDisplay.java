package qnext.external.services.jukebox.client.gui;

import com.qnext.skin.InstanceLabel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;

import javax.media.Time;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.jukebox.client.data.PlayerState;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;
import qnext.external.services.jukebox.common.media.MediaCategory;
import qnext.external.services.jukebox.common.library.CategoryNode;
import qnext.external.services.jukebox.common.library.MediaNode;
import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.external.services.lib.audio.AudioFrame;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.text.TextUtils;

/**
 * Controls the status display for track and progress status.
 */
public class PlaybackProgressDisplay
  implements Destroyable
{

  private JukeboxBrowserPanel guiSkin;

  /**
   * Formatter for short time durations.
   */
  private SimpleDateFormat shortTimeFormat;

  /**
   * Formatter for long time durations.
   */
  private SimpleDateFormat longTimeFormat;

  /**
   * Progress entries by key. Each value is a pair of progress fraction and
   * data size.
   */
  private Hashtable pendingProgress = new Hashtable();

  /**
   * Progress change is waiting to be displayed.
   */
  private boolean progressPending;

  /**
   * Percentage of progress last received.
   */
  private int lastPercent = -1;

  /**
   * Buffering change is waiting to be displayed.
   */
  private boolean positionPending;

  private int pendingPosition;
  private int lastPosition = -1;
  private boolean labelsChanged;

  /**
   * Track-info label should be updated with track's title and author.
   */
  private boolean trackInfoPending;

  private KJBClientGui gui;

  /**
   * Status of current track has changed.
   */
  private boolean playerStatePending;

  /**
   * State value for playback status.
   */
  private AudioFrame playerState;

  /**
   * Runnable for EDT refresh calls.
   */
  final Runnable refreshTask = new Runnable()
  {
    public void run()
    {
      try {
        PlaybackProgressDisplay.this.refreshView();
      } catch (Exception error) {
        error.printStackTrace();
        synchronized (PlaybackProgressDisplay.this) {
          refreshQueued = false;
        }
      }
    }
  };

  private boolean refreshQueued;

  /**
   * Status-bar progress should be hidden.
   */
  private boolean clearTrackPending;

  private boolean targetPending;
  private Duid pendingTarget;
  private CategoryNode pendingTargetData;

  /**
   * Destruction state; 1 once destroyed.
   */
  private int destroyState = 0;

  /**
   * Constructor.
   * @param gui         GUI panel instance.
   */
  public PlaybackProgressDisplay(KJBClientGui gui)
  {
    this.gui = gui;

    
    if (null != gui) {
      guiSkin = gui.getBrowserPanel();
    }

  }

  /**
   * Formats a time object. Uses minutes and seconds below one hour and hours,
   * minutes and seconds otherwise.
   * @param time  time to convert.
   * @return formatted time.
   */
  private String formatTime(Time time)
  {

    // JMF Time is in nanoseconds. For example, 90,000,000,000 ns becomes 90,000 ms, which prints
    // as "01:30".
    long ms = time.getNanoseconds() / 1000000;
    Date date = new Date(ms);
    DateFormat format;

    // Below one hour the "mm:ss" format is used, and from one hour up "HH:mm:ss". GMT keeps the
    // local offset from being added to the duration. Durations of 24 h or more wrap around.
    if (ms < 60 * 60 * 1000) { // 1 hr
      if (null == shortTimeFormat) {
        shortTimeFormat = new SimpleDateFormat("mm:ss");
        shortTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
      }

      format = shortTimeFormat;
    } else {
      if (null == longTimeFormat) {
        longTimeFormat = new SimpleDateFormat("HH:mm:ss");
        longTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
      }

      format = longTimeFormat;
    }

    return format.format(date);
  }

  /**
   * Does nothing.
   * @param newIndex  new index.
   */
  public synchronized void onIndexChanged(int newIndex)
  {

  }

  /**
   * Sets time labels. Time labels consist of the time elapsed in the track and
   * the actual time remaining in the track.
   * @param elapsed   elapsed time.
   * @param remaining remaining time.
   */
  public synchronized void updateTimeLabels(Time elapsed, Time remaining)
  {
    // Format times.

    String elapsedTime = formatTime(elapsed);
    String remainingTime = formatTime(remaining);

    // Force a resize if the length of the displayed labels has changed.

    InstanceLabel startLabel = guiSkin.getTitleLabel();
    InstanceLabel endLabel = guiSkin.getArtistLabel();
    String startText = startLabel.getText();

    // The layout is resized only when the elapsed text changes length, for example "09:59" to
    // "1:00:00". A change of the same length just replaces the text.
    if (startText.length() != elapsedTime.length()) {
      startLabel.setText(elapsedTime);
      guiSkin.refresh();
    } else {
      if (false == startText.equals(elapsedTime)) {
        startLabel.setText(elapsedTime);
      }
    }

    if (false == endLabel.getText().equals(remainingTime)) {

      endLabel.setText(remainingTime);
      guiSkin.refresh();
    }
  }

  /**
   * Sets progress value.
   * @param key progress entry key.
   * @param amount  progress fraction.
   * @param count     data size of progress.
   */
  public synchronized void setProgress(Object key, double amount, int count)
  {
    Object[] params = new Object[]
    {
      new Double(amount), new Integer(count)
    };

    pendingProgress.put(key, params);

    // Updates that leave the rounded percentage unchanged are skipped, but 100% is always passed
    // on so that completion is handled.
    int updatedPercent = (int)Math.round(getProgressFraction() * 100);

    if (updatedPercent == lastPercent && 100 != updatedPercent) {
      return;
    }

    progressPending = true;
    refreshView();
  }

  /**
   * Sets buffer value.
   * @param percent percentage of receiving buffer that's currently filled.
   */
  public synchronized void setPosition(int percent)
  {
    if (percent == lastPosition) {
      return;
    }

    pendingPosition = percent;
    positionPending = true;

    refreshView();
  }

  /**
   * Requests a track-info update.
   */
  public synchronized void onComplete()
  {
    trackInfoPending = true;
    playerStatePending = false;

    refreshView();
  }

  /**
   * Updates current state value.
   * @param state current state.
   */
  public synchronized void setPlayerState(AudioFrame state)
  {
    playerStatePending = true;
    playerState = state;
    refreshView();
  }

  /**
   * Updates progress and buffer. Refresh calls are called asynchronously but if
   * a message is pending currently, the most recently received status doesn't
   * bypass the pending message.
   */
  private synchronized void refreshView()
  {

    // Calls from outside the EDT only queue a refresh. The refreshQueued flag merges bursts into
    // one queued task, and the last step of the EDT pass clears it.
    if (false == SwingUtilities.isEventDispatchThread()) {
      if (true == refreshQueued) {
        return;
      }

      refreshQueued = true;
      SwingUtilities.invokeLater(refreshTask);
      return;
    }

    // Once destroyed, queued refreshes do nothing. The flag is still left set, so later calls made
    // off the EDT queue no further tasks.
    if (1 == destroyState) {
      return;
    }

    if (true == clearTrackPending) {
      clearTrackPending = false;
      guiSkin.setStatusBarProgress(false);
    }

    // The three states are handled in priority order: player state, then buffering, then
    // receiving. Only one of them is drawn per pass.
    if (true == playerStatePending) {
      // Suppress any pending real track status reports - this status
      // supersedes them.
      trackInfoPending = false;
      updateStateLabel();
    } else if (true == positionPending) {
      // Show buffer.

      if (lastPosition != pendingPosition) {

        // This maps 0..100 onto the bar's range. For example, 50% with min 0 and max 200 gives
        // 100.
        float percent = pendingPosition / 100f;

        JProgressBar progress = guiSkin.getProgressBar();
        int start = progress.getMinimum();

        int value = Math.round(percent * (progress.getMaximum() - start)
          + start);

        guiSkin.setStatusBarProgress(true);

        guiSkin.getProgressBar().setValue(value);

        final String statusFormat = SkinLocale.getString(guiSkin.getSkinApi(),
          SkinLocale.statusBufferingId);

        final String percentValue = pendingPosition + "%";
        // Replace token and set status text.
        final String statusText = statusFormat.replaceFirst("%0%", percentValue);

        guiSkin.getProgressBar().setString(statusText);

        lastPosition = pendingPosition;
      }

      lastPercent = -1;

      // A full buffer ends buffering. It schedules another pass to hide the progress bar and show
      // the track info.
      if (100 == pendingPosition) {
        positionPending = false;
        trackInfoPending = true;
        clearTrackPending = true;

        SwingUtilities.invokeLater(refreshTask);
      }
    } else if (true == progressPending) {

      // Display the current percent by weighted-average.

      double fraction = getProgressFraction();
      int percent = (int)Math.round(fraction * 100);

      boolean doRefreshLater = false;

      if (lastPercent != percent) {

        JProgressBar progress = guiSkin.getProgressBar();
        int start = progress.getMinimum();

        int value =
          (int)Math.round(fraction * (progress.getMaximum() - start)) + start;

        guiSkin.setStatusBarProgress(true);

        guiSkin.getProgressBar().setValue(value);

        final String statusFormat = SkinLocale.getString(guiSkin.getSkinApi(),
          SkinLocale.statusReceivingId);

        final String percentValue = percent + "%";
        // Replace token and set status text.
        final String statusText = statusFormat.replaceFirst("%0%", percentValue);

        guiSkin.getProgressBar().setString(statusText);

        lastPercent = percent;
        labelsChanged = true;
        doRefreshLater = true;
      }

      lastPosition = -1;

      // At 100% receiving ends. The follow-up pass hides the status-bar progress.
      if (100 == percent) {
        progressPending = false;
        clearTrackPending = true;
        doRefreshLater = true;
      }

      if (true == doRefreshLater) {
        SwingUtilities.invokeLater(refreshTask);
      }
    }

    if (true == labelsChanged) {
      refreshAll();

      gui.scrollToSelectedRow();
      gui.updateNavigationButtons();

      labelsChanged = false;
    }

    if (true == trackInfoPending) {
      // Only place where updateTrackInfo() should be called.

      trackInfoPending = false;

      updateTrackInfo();
    }

    refreshQueued = false;
  }

  /**
   * Gets total displayed track count.
   * @return count of visible songs.
   */
  public int getVisibleRowCount()
  {
    int result;

    MediaCategory type = gui.getSelectedNodeType();

    // Artist, album, genre and playlist list views count tracks through the client state. All
    // other views count the table rows.
    if (MediaCategory.listArtist != type &&
      MediaCategory.listAlbum != type &&
      MediaCategory.listGenre != type &&
      MediaCategory.listPlaylist != type) {

      result = gui.getTable().getRowCount();
    } else {
      Duid id = gui.getSelectedDuid();
      result = gui.getClientState().countTracksIn(id);
    }

    return result;
  }

  /**
   * Updates label.
   */
  public void updateCountLabel()
  {
    int count = getVisibleRowCount();

    // Format text.
    String statusText;

    // A count of one uses the singular text, which has no number token.
    if (1 == count) {
      statusText = SkinLocale.getString(guiSkin.getSkinApi(),
        SkinLocale.statusSongCountSingularId);
    } else {
      statusText = SkinLocale.getString(guiSkin.getSkinApi(),
        SkinLocale.statusSongCountId);
      statusText = statusText.replaceFirst("%0%", Integer.toString(count));
    }

    // With no node selected the label is left empty.
    if (null == gui.getSelectedNodeType()) {
      statusText = "";
    }

    InstanceLabel label = guiSkin.getGenreLabel();

    if (false == label.getText().equals(statusText)) {
      label.setText(statusText);
    }
  }

  /**
   * Updates count label and applies a pending target.
   */
  public void refreshAll()
  {
    updateCountLabel();

    if (true == targetPending) {
      applyPendingTarget();
    }
  }

  /**
   * Clears the track label.
   */
  private void clearTrackLabel()
  {
    InstanceLabel label = guiSkin.getAlbumLabel();

    if (false == label.getText().equals("")) {
      label.setText("");
    }
  }

  /**
   * Updates track info.
   */
  private void updateTrackInfo()
  {

    Duid tid = gui.getSelectedDuidValue();

    if (null == tid) {
      clearTrackLabel();
      return;
    }

    MediaNode row = (MediaNode)gui.getClientState()
      .getNodeSet()
      .duidToNode(tid);

    if (null != row) {
      PropertyBag properties = row.getProperty();

      String title = properties.getString("Title");
      String artist = SkinLabels.resolveSkinText(gui.getSkinApi(),
        properties.getString("Artist"));

      PlayerState playerState = gui.getPlaylist().getPlaybackState();

      String baseText;

      // A null player state is shown as "playing". Any state other than started or paused clears
      // the label.
      if (null == playerState || playerState.equals(PlayerState.STARTED)) {
        baseText = SkinLocale.getString(guiSkin.getSkinApi(),
          SkinLocale.statusPlayingId);
      } else if (playerState.equals(PlayerState.PAUSED)) {
        baseText = SkinLocale.getString(guiSkin.getSkinApi(),
          SkinLocale.statusPausedId);
      } else {
        clearTrackLabel();
        return;
      }

      String status = TextUtils.replaceAllPairs(baseText, new String[]
      {
        "%0%",
        "%1%"
      }, new String[]
      {
        title,
        artist
      });

      guiSkin.getAlbumLabel().setText(status);

      guiSkin.setStatusBarProgress(false);
    } else {
      clearTrackLabel();
    }
  }

  private void updateStateLabel()
  {
    String displayText = null;
    InstanceLabel label = guiSkin.getAlbumLabel();

    // Player states are compared by reference. Any state not listed sets the label text to null.
    if (AudioFrame.ERROR_UNSUPPORTED_FILE == playerState) {
      displayText = SkinLocale.getString(guiSkin.getSkinApi(),
        SkinLocale.errorUnsupportFileId);
    } else if (AudioFrame.ERROR_NO_LINE == playerState) {
      displayText = SkinLocale.getString(guiSkin.getSkinApi(),
        SkinLocale.errorNoLineId);
    } else if (AudioFrame.ERROR_NO_RESPONSE == playerState) {
      displayText = SkinLocale.getString(guiSkin.getSkinApi(),
        SkinLocale.errorNoResponseId);
    } else if (AudioFrame.ERROR_PLAYBACK == playerState) {
      displayText = SkinLocale.getString(guiSkin.getSkinApi(),
        SkinLocale.errorDuringPlaybackId);
    } else if (AudioFrame.ERROR_SERVER_CONFIG == playerState) {
      displayText = SkinLocale.getString(guiSkin.getSkinApi(),
        SkinLocale.errorServerConfigId);
    }

    label.setText(displayText);

    guiSkin.setStatusBarProgress(false);
  }

  /**
   * Gets total size-value of all progress entries.
   * @return  total size.
   */
  private int sumCounts()
  {
    int result = 0;

    for (Iterator i = pendingProgress.values().iterator(); i.hasNext(); ) {
      Object[] values = (Object[])i.next();
      result += ((Integer)values[1]).intValue();
    }

    return result;
  }

  /**
   * Gets weight-averaged progress fraction.
   * @return current fraction of completion.
   */
  public double getProgressFraction()
  {
    double result = 0;

    // Each entry is weighted by its share of the total size. For example, sizes 100 and 300 at
    // fractions 1.0 and 0.5 give 0.25*1 + 0.75*0.5 = 0.625.
    int trackCount = pendingProgress.size();

    int size = sumCounts();
    boolean done = true;

    if (0 != trackCount) {
      for (Iterator i = pendingProgress.values().iterator(); i.hasNext(); ) {
        Object[] values = (Object[])i.next();
        Double decodeFraction = (Double)values[0];
        Integer trackSize = (Integer)values[1];

        // Prevent division by 0.
        double percent = 0 == size ? 1.0 / trackCount :
          (double)trackSize.intValue() / size;

        result += percent * decodeFraction.doubleValue();

        if (1 != decodeFraction.doubleValue()) {
          done = false;
        }
      }
    } else {
      // With no entries the progress counts as complete, at 1.
      result = 1;
    }

    // Reset table once every entry is complete.
    if (true == done) {
      pendingProgress.clear();
    }

    return result;
  }

  /**
   * Defines the selected track.
   * @param selection selected track.
   */
  public synchronized void setPendingTarget(Duid selection, CategoryNode data)
  {
    targetPending = true;
    pendingTarget = selection;
    pendingTargetData = data;
  }

  /**
   * Sets the view selection after updating track list.
   */
  protected synchronized void applyPendingTarget()
  {

    Runnable task = new Runnable()
    {
      public void run()
      {
        // The target is applied only when progress is exactly 1.0. If it is not, targetPending
        // stays set, and a later refreshAll tries again.
        if (true == targetPending &&
          1.0 == getProgressFraction()) {

          targetPending = false;
          gui.getClientState().moveTracksTo(pendingTarget,
            pendingTargetData);
        }
      }
    };

    SwingUtilities.invokeLater(task);
  }

  /**
   * Marks the object as destroyed.
   */
  public void destroy()
  {
    // Destroying more than once is harmless. Only the change from 0 to 1 is made, and it is made
    // under the lock.
    if (destroyState == 0) {

      synchronized (this) {
        if (destroyState == 0) {
          destroyState = 1;

        }
      }

    } else {
      if (destroyState == 1) {
        return;
      }
    }
  }
}
