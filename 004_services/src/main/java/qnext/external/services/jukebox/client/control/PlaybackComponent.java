/*
 * Relays playback commands for one jukebox node to an audio output and mirrors the audio output's
 * updates onto a seek slider and a progress panel. play, stop, pause, seek and setVolume each wrap
 * a state, item, seek or volume value in a ValueHolder and pass it to audioOutput.nodeSetChanged.
 * AudioUpdateListener receives updates and dispatches on their type: KAudioInfo sets the length,
 * Timestamp sets the position, IntHolder sets progress, AudioFrame sets the panel state, and
 * OptionalInt resets it. updateSlider does all drawing on the Swing event thread, with state
 * shared under lock. playbackPanel stays null until PlaybackInitializer.onStart runs, so drawing
 * methods need that start first.
 */
package qnext.external.services.jukebox.client.control;

import com.qnext.skin.InstanceSlider;

import javax.media.Time;
import javax.swing.SwingUtilities;

import qnext.external.services.common.data.Duid;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.client.stream.Timestamp;
import qnext.external.services.jukebox.client.data.DoubleHolder;
import qnext.external.services.jukebox.client.data.IntHolder;
import qnext.external.services.jukebox.client.data.OptionalInt;
import qnext.external.services.jukebox.client.data.PlayerState;
import qnext.external.services.jukebox.client.gui.PlaybackProgressDisplay;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;
import qnext.external.services.jukebox.client.gui.actions.JukeboxController;
import qnext.external.services.jukebox.common.listeners.ItemChangeListener;
import qnext.external.services.jukebox.common.listeners.NodeSetListener;
import qnext.external.services.jukebox.common.media.QualityLevel;
import qnext.external.services.jukebox.common.media.TimePosition;
import qnext.external.services.lib.audio.AudioFrame;
import qnext.external.services.lib.audio.file.AudioKeys;
import qnext.external.services.lib.audio.file.KAudioInfo;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.ConfigStore;
import qnext.external.services.lib.framework.component.ServiceRegistry;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.Task;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Playback component for jukebox audio. Publishes playback commands to the
 * audio output and updates the progress display from audio updates.
 * 
 */
public class PlaybackComponent
        extends ComponentBase
{
    /**
     * Starts as STOPPED, so timestamps that arrive before play are dropped by the listener.
     */
    private PlayerState playbackState   = PlayerState.STOPPED;
    private Duid        nodeId          = Duid.ONE;
    private JukeboxBrowserPanel  view;
    private NodeSetListener audioOutput;
    /**
     * Exposed through getInUpdateAudio, which initialize binds to the config store, so audio
     * updates reach the listener from outside.
     */
    private ItemChangeListener updateListener   = new AudioUpdateListener();
    private QualityLevel currentItem;
    private KAudioInfo     currentAudioInfo;
    private Timestamp   totalLength;
    private Timestamp   currentPosition;
    /**
     * Latest progress value from an IntHolder update; updateSlider pushes it to the panel until it
     * reads 100.
     */
    private IntHolder pendingInfo;
    /**
     * Set only by seek while paused, so the next play re-sends the stored position; stop and pause
     * clear it.
     */
    private boolean       resumeSeekPending = false;
    
    /**
     * Track length in microseconds, taken from the KAudioInfo duration property; seek multiplies a
     * 0..1 portion by it.
     */
    private long        duration;
    
    /**
     * Sentinel meaning no volume chosen yet; volume and lastVolume are compared to it by
     * reference, not by value.
     */
    private static final Double NO_VALUE     = new Double(Double.NaN);
    private Double                   volume       = NO_VALUE;
    private Double                   lastVolume   = NO_VALUE;
    private PlaybackProgressDisplay     playbackPanel;
    /**
     * Registry lookup key for the progress panel, taken from the class of a throwaway instance.
     */
    private static final Class PANEL_KEY = (new PlaybackProgressDisplay(null)).getClass();
    private static boolean           debugLog = false;
    /**
     * Guards the -1 end-of-track timestamp so the skip to the next track fires once; updateSlider
     * clears it whenever the slider value changes.
     */
    private boolean                  endReached = false;
    private static final boolean  ENABLED     = false;
    
    /**
     * Posted to the event thread by updateSlider; exceptions are printed so a failed redraw does
     * not end the queued task.
     */
    final Runnable   updateRunnable = new Runnable()
    {
        public void run()
        {
            try
            {
                updateSlider();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };
    /**
     * True while one updateRunnable is queued, so a burst of off-thread calls posts only one
     * redraw.
     */
    private boolean  updatePending;
    /**
     * Guards updatePending, pendingInfo and the slider redraw, separately from the monitor of this
     * used by the command methods.
     */
    private final Object lock = new Object();
    /**
     * Position drawn last, used by the listener to skip redraws for small moves.
     */
    private Timestamp    lastPosition;
    
    public PlaybackComponent( Duid nodeId, JukeboxBrowserPanel view )
    {
        this.nodeId = nodeId;
        this.view = view;
    }
    
    /**
     * Binds the listener getter and audio output setter by name before attaching and launching, so
     * the binding is in place when the component starts.
     */
    public void initialize()
    {
        ConfigStore store = getConfigStore();
        store.bind(this, "getInUpdateAudio", "setOutSelectAudio");
	    store.attach( this );
	launch();
    }
    
    public void detach()
    {
        getConfigStore().unregister( this);
    }

    /**
     * The returned task's onStart looks up the panel and announces nodeId to the audio output.
     */
    @Override
    protected Task createRequestFactory()
    {
        return new PlaybackInitializer(this);
    }

    /**
     * Sets the outSelectAudio 
     * 
     * @param audioOutput
     *            The new outSelectAudio value
     */
    public void setOutSelectAudio( NodeSetListener audioOutput )
    {
        this.audioOutput = audioOutput;
    }
    
    /**
     * Gets the inUpdateAudio updateAudio
     * 
     * @return The inUpdateAudio value
     */
    public ItemChangeListener getInUpdateAudio()
    {
        return updateListener;
    }
    
    /**
     * Stops before asking the controller for the next track, both while holding this component's
     * monitor.
     */
    private void resetPlaybackAndRefresh()
    {
        JukeboxController controller = (JukeboxController )view.getController();
        synchronized (this)
        {
            stop();
            controller.playNext();
        }
    }
    /**
     * Gets the playback state
     * 
     * @return The playbackState value
     */
    public PlayerState getPlaybackState()
    {
        return playbackState;
    }
    
    public void setCurrentItem( QualityLevel item )
    {
        currentItem = item;
    }

    /**
     * updateSlider - react to updateAudio by updating slider value
     */
    private void updateSlider()
    {
        // Off the event thread nothing is drawn here; the call only queues updateRunnable, which
        // re-enters on the event thread.
        if (false == SwingUtilities.isEventDispatchThread())
        {
            synchronized (lock)
            {
                // A redraw is already queued and will read the newest fields, so this call can be
                // dropped.
                if (true == updatePending)
                    return;
                else
                {
                    updatePending = true;
                    try
                    {
                        SwingUtilities.invokeLater(updateRunnable);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    return;
                }
            }
        }
        // From here the code runs on the event thread, so the flag is cleared first to let later
        // updates queue another redraw.
        synchronized (lock)
        {
            updatePending = false;
            if (false == isRunning())
            {
                return;
            }
            // A null position, such as after stop, draws as zero.
            Timestamp playbackPosition = currentPosition;
            if (null == playbackPosition)
            {
                playbackPosition = new Timestamp(0);
            }
            
            InstanceSlider slider = view.getSeekSlider();
            // Leaves the knob alone while the user drags it, so playback does not fight the drag.
            if (false == slider.getValueIsAdjusting())
            {
                double portion = 0.0;
                
                // Without a positive length the portion stays 0, which avoids dividing by zero.
                if (null != totalLength
                        && 0 < totalLength.getMicros())
                {
                    portion = ((double) playbackPosition.getMicros())
                            / (double) (totalLength.getMicros());
                }
                
                int minimum = slider.getMinimum();
                int maximum = slider.getMaximum();
                int oldSetting = slider.getValue();
                // Example: position 30 s, length 120 s, slider 0..1000 gives portion 0.25 and
                // setting 250.
                int newSetting = minimum
                        + (int) Math.round(portion
                                * (double) (maximum - minimum));
                if (newSetting != oldSetting)
                {
                    slider.setValue(newSetting);
                    endReached = false;
                }
            }
            
            Time total;
            if (null != totalLength)
            {
                // Time takes nanoseconds, so microseconds are multiplied by 1000.
                total = new Time(totalLength.getMicros() * 1000);
            }
            else
            {
                total = new Time(0);
            }
            Time current = new Time(playbackPosition.getMicros() * 1000);
            
            lastPosition = playbackPosition;
            
            playbackPanel.updateTimeLabels(current, total);
            if (null != pendingInfo)
            {
                playbackPanel.setPosition(pendingInfo.getValue());
                if (100 == pendingInfo.getValue())
                {
                    // progress complete, stop tracking it
                    pendingInfo = null;
                }
            }
        }
    }
    
    /**
     * play - play
     */
    public synchronized void play()
    {
        // Sends the item first, then any chosen volume, then STARTED, so the output knows what it
        // plays before it starts.
        audioOutput.nodeSetChanged( new ValueHolder( currentItem ) );
        if (volume != NO_VALUE)
        {
            DoubleHolder volumeMessage = new DoubleHolder(volume);
            ValueHolder data = new ValueHolder( volumeMessage );
            audioOutput.nodeSetChanged(data);
        }
        playbackState = PlayerState.STARTED;
        ValueHolder data = new ValueHolder( playbackState );
        audioOutput.nodeSetChanged(data);
        //only resume a seek if it is pending AND the user was paused
        if ( null != currentPosition && resumeSeekPending)
        {
            // Re-sends the position chosen by a seek made while paused, after STARTED so the
            // output plays from there.
            resumeSeekPending = false;
            TimePosition seek = new TimePosition( currentItem,
                    currentPosition.getMicros() );
            data = new ValueHolder( seek );
            audioOutput.nodeSetChanged( data );
        }
        view.updatePlaybackState(playbackState);
        playbackPanel.onComplete();
    }
    
    /**
     * stop - stop
     */
    public synchronized void stop()
    {
        // Clears any pending resume seek so a later play starts normally.
        resumeSeekPending = false;
        playbackState = PlayerState.STOPPED;
        ValueHolder data = new ValueHolder( playbackState );
        audioOutput.nodeSetChanged( data );
        view.updatePlaybackState(playbackState);
        // Clearing the position before updateSlider makes the redraw show zero time.
        currentPosition = null;
        // remove the stale timestamp from the screen
        updateSlider();
        playbackPanel.onComplete();
    }
    
    /**
     * pause - pause
     */
    public synchronized void pause()
    {
        resumeSeekPending = false;
        playbackState = PlayerState.PAUSED;
        ValueHolder data = new ValueHolder( playbackState );
        audioOutput.nodeSetChanged( data );
        view.updatePlaybackState(playbackState);
        playbackPanel.onComplete();
    }
    
    /**
     * seek - seek
     */
    public synchronized void seek( double completedPortion )
    {
        // A portion of exactly 1 counts as the track end: playback stops and the next track is
        // requested.
        if (1 == completedPortion)
        {
            resetPlaybackAndRefresh();
        }
        else
        {
            // Example: portion 0.5 of a 180000000 µs track gives 90000000 µs.
            long seekPosition = Math.round(completedPortion * duration);
            //remember to resume a seek if the user was paused
            if (playbackState == PlayerState.PAUSED)
            {
                resumeSeekPending = true;
            }
            currentPosition = new Timestamp(seekPosition);
            // The listener drops the next timestamp, because it may still show the old position.
            seekPending = true;
            TimePosition seek = new TimePosition(currentItem, seekPosition);
            ValueHolder data = new ValueHolder(seek);
            audioOutput.nodeSetChanged(data);
        }
    }
    
    private boolean seekPending = false;
    /**
     * 0 until destroy first runs, then 1; a second destroy returns before super.destroy.
     */
    private int      destroyState = 0;
    
    /**
     * setVolume - set the volume
     */
    public void setVolume(double volumeIndex)
    {
        volume = new Double(volumeIndex);
        // The volume is sent at once only while a position is known; otherwise it is stored and
        // applied by play or by the next timestamp.
        if (null != currentPosition)
        {
            DoubleHolder volumeMessage = new DoubleHolder(volumeIndex);
            ValueHolder data = new ValueHolder(volumeMessage);
            audioOutput.nodeSetChanged(data);
        }
    }
    
    /**
     * Returns the total length in seconds, or 0.0 before any KAudioInfo has arrived.
     */
    public double getElapsedSeconds()
    {
        if (null == totalLength)
        {
            return 0.0;
        }
        else
        {
            return totalLength.getSeconds();
        }
    }
    
    @Override
    public void destroy()
    {
        synchronized (this)
        {
            if (destroyState == 0)
            {
                if (destroyState == 0)
                {
                    destroyState = 1;
                }
            }
            else
            {
                if (destroyState == 1)
                    return;
            }
        }
        // Runs outside the monitor, after the state has been marked.
        super.destroy();
        
        playbackPanel = null;
        
    }
    
    public Duid getNodeId()
    {
        return nodeId;
    }
    
    private class AudioUpdateListener
            implements ItemChangeListener
    {
        /**
         * onUpdate - update
         * @param updateData the update carrying the audio data
         */
        public void itemChanged( ValueHolder updateData )
        {
            Object data = updateData.getValue();
            // Null data is logged; no type test matches it, so only the debug print can follow.
            if ( null == data)
            {
                Debug.log( "KJBPlaybackComponent:updateAudio null data" );
            }
            
            if (data instanceof KAudioInfo)
            {
                currentAudioInfo = (KAudioInfo) data;
                // Length is recorded in both duration (for seek) and totalLength (for drawing).
                duration = currentAudioInfo
                        .getProperty(AudioKeys.KEY_DURATION_MICROS);
                totalLength = new Timestamp(duration);
                updateSlider();
            }
            else if (data instanceof Timestamp)
            {
                // Drops timestamps while stopped, so a late update cannot bring back a position
                // that stop cleared.
                if (PlayerState.STOPPED == playbackState)
                {
                    return;// ignore timestamps while stopped
                }
                else if (seekPending)
                {
                    // One-shot skip: only the first timestamp after a seek is dropped.
                    seekPending = false;
                    return;//ignored!
                }
                
                Timestamp timestamp = (Timestamp) data;
                double thisSeconds = timestamp.getSeconds();
                double lastSeconds = 0;
                if (null != lastPosition)
                    lastSeconds = lastPosition.getSeconds();
                
                // Redraw threshold of 0.3 s: from 10.0 s, 10.2 s is skipped and 10.4 s is drawn.
                boolean moved = Math.abs(thisSeconds - lastSeconds) > .3;
                
                currentPosition = (Timestamp) data;
                
                // A position of -1 µs marks the end of the track.
                if (-1 == currentPosition.getMicros())
                {
                    if (false == endReached)
                    {
                        endReached = true;
                        resetPlaybackAndRefresh();
                    }
                }
                // Re-sends the volume when it differs from the last one applied; currentPosition
                // is set by now, so setVolume sends it.
                if ((volume != NO_VALUE) && (NO_VALUE == lastVolume || false == volume.equals(lastVolume)))
                {
                    lastVolume = volume;
                    setVolume(volume);
                }
                if (true == moved)
                {
                    updateSlider();
                }
            }
            else if (data instanceof IntHolder)
            {
                // Holds lock while storing the value so updateSlider reads the new progress.
                synchronized (lock)
                {
                    pendingInfo = (IntHolder)data;
                    updateSlider();
                }
            }
            else if (data instanceof AudioFrame)
            {
                AudioFrame frame = (AudioFrame) data;
                playbackPanel.setPlayerState(frame);
                // The END frame moves to the next node through the controller without calling stop
                // first.
                if (AudioFrame.END == frame)
                {
                    // go to the next node
                    JukeboxController controller = (JukeboxController) view.getController();
                    controller.playNext();
                }
            }
            else if (data instanceof OptionalInt)
            {
                OptionalInt playerStatus = (OptionalInt)data;
                // Only the EMPTY status is acted on, by resetting the panel.
                if (OptionalInt.EMPTY == playerStatus)
                {
                    playbackPanel.setPlayerState(AudioFrame.RESET);
                }
            }
            if (debugLog)
            {
                Debug.printLn( "KJBPlaybackComponent:updateAudio " );
            }
        }
        
    }

    /**
     * Start task created by createRequestFactory; onStop does nothing beyond the base class.
     */
    private class PlaybackInitializer extends Task
    {
        
        public PlaybackInitializer(ComponentBase host)
        {
            super(host);
        }
        
        @Override
        public State onStart()
        {
            // Sets playbackPanel; drawing methods that use it need this to have run.
            ServiceRegistry registry = PlaybackComponent.this.getServices();
            playbackPanel = (PlaybackProgressDisplay) registry.lookup(PANEL_KEY);
            // Needs audioOutput already set through setOutSelectAudio, since it is called on that
            // output.
            audioOutput.onMessage(nodeId);
            return super.onStart();
        }
        
        @Override
        public State onStop()
        {
            return super.onStop();
        }
    }
}
