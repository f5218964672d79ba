/*
 * Player built on BasePlayer that plays one input stream and turns user commands and playback
 * events into player calls. onStateChange maps PlayerState values to stop, pause, resume or play,
 * and records in paused whether the user paused. PlayerListener reads that flag. On position
 * events it resumes a pause the user did not ask for, or starts a player in UNKNOWN or STOPPED
 * state once. On a state 0 event while playing, it suspends and flushes the line. A queued gain is
 * applied when the line is set up or before an automatic resume.
 */
package qnext.external.services.jukebox.client.stream;

import java.io.InputStream;

import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.develop.logging.Debug.ErrorLevel;
import qnext.external.services.jukebox.client.data.PlayerState;
import qnext.external.services.jukebox.common.diagnostics.DebugSetup;
import qnext.external.services.lib.audio.AudioFrame;
import qnext.external.services.lib.audio.BasePlayer;
import qnext.external.services.lib.audio.PlayerException;

public class AudioPlayer extends BasePlayer
{
    class PlayerListener implements PlaybackListener
    {
        /**
         * Set on the first automatic start and never cleared here, so this listener calls play at
         * most once.
         */
        private boolean resumeQueued = false;

        public void onStateChanged(int state)
        {
            // On a pause event while PLAYING, the line is flushed so buffered audio stops at once.
            if (PLAYING == getStatus())
            {
                if (0 == state)
                {
                    setSuspended(true);

                    if (DebugSetup.initMessage != null)
                    {
                        Debug.printLine(DebugSetup.initMessage, "========= Player Paused =========");                        
                    }

                    if (null != line)
                    {
                        // line is checked again under lineLock because it may change between the
                        // first check and taking the lock.
                        synchronized (lineLock)
                        {
                            if (null != line)
                            {
                                line.flush();
                            }
                        }
                    }
                }
            }
        }

        public void onPositionChanged(int position)
        {
            int state = getStatus();
            // When PAUSED, and not by the user, playback resumes with the pending gain
            // applied first.
            if (PAUSED == state && false == paused)
            {
                // The gain is applied before resuming so the resumed audio starts at the queued
                // level.
                applyPendingGain();

                try
                {
                    resume();
                }
                catch (PlayerException e)
                {
                    Debug.logException(e, "KBasicPlayerException when resume is performed");
                }
            }
            if ((UNKNOWN == state || STOPPED == state)
                && !resumeQueued && false == paused)
            {
                resumeQueued = true;
                play();
            }
        }
    }

    private PlaybackListener listener = new PlayerListener();
    private InputStream stream;
    private boolean paused;
    private Float pendingGain;
    private boolean gainDirectly;

    public AudioPlayer()
    {
        super(7);
    }

    @Override
    protected void initLine() throws LineUnavailableException
    {
        super.initLine();
        // A gain queued before the line existed takes effect as soon as the line is created.
        applyPendingGain();
    }

    @Override
    public synchronized void play()
    {
        // The event thread and the stream's thread both start the player: the later one finds it
        // opened and leaves it playing.
        if (UNKNOWN != getStatus() && STOPPED != getStatus())
        {
            return;
        }
        // On any open failure the error is reported by its cause, and play returns without
        // starting playback; UnsupportedAudioFileException and IllegalArgumentException both
        // report an unsupported file.
        try
        {
            open(stream);
        }
        catch (PlayerException e)
        {
            Throwable cause = e.getCause();
            if (null != cause)
            {
                Debug.logException(cause, ErrorLevel.VERBOSE);
            }
            if (cause instanceof UnsupportedAudioFileException)
            {
                reportError(AudioFrame.ERROR_UNSUPPORTED_FILE);
            }
            if (cause instanceof LineUnavailableException)
            {
                reportError(AudioFrame.ERROR_NO_LINE);
                Debug.printMessage("Can't init audio line!", ErrorLevel.WARNING, false);
            }
            if (cause instanceof IllegalArgumentException)
            {
                reportError(AudioFrame.ERROR_UNSUPPORTED_FILE);
                Debug.logException(e, "Can't parse audio info, continue with next song");
            }
            return;
        }

        try
        {
            super.play();
        }
        catch (PlayerException e)
        {
            reportError(AudioFrame.ERROR_PLAYBACK);
            Debug.logException(e, ErrorLevel.VERBOSE);
            Debug.printMessage("Error during playback: " + e, ErrorLevel.WARNING, false);
        }
    }

    public PlaybackListener getListener()
    {
        return listener;
    }

    public void setStream(InputStream in)
    {
        stream = in;
    }

    public void onStateChange(PlayerState test)
    {
        if (test.equals(PlayerState.STOPPED))
        {
            try
            {
                stop();
            }
            catch (PlayerException e)
            {
                e.printStackTrace();
            }
        }
        if (test.equals(PlayerState.PAUSED))
        {
            // paused is set before pausing so the listener's position events do not resume the
            // player.
            paused = true;
            try
            {
                pause();
            }
            catch (PlayerException e)
            {
                e.printStackTrace();
            }
        }
        if (test.equals(PlayerState.STARTED))
        {
            paused = false;
            int state = getStatus();
            // Resumes a paused player or starts one in UNKNOWN state; any other state, including
            // STOPPED, is left as it is.
            if (PAUSED == state)
            {
                try
                {
                    resume();
                }
                catch (PlayerException e)
                {
                    e.printStackTrace();
                }
            }
            else if (UNKNOWN == state)
            {
                play();
            }
        }
    }

    /**
     * Returns the current gain and then sets the gain to 0.0 to silence output; NaN comes back
     * when there is no gain control or silencing fails.
     */
    public Float getSeekPosition()
    {
        if (super.hasGainControl())
        {
            Float position = new Float(super.getGain());
            try
            {
                super.setGain(0.0);
                return position;
            }
            catch (PlayerException e)
            {
                Debug.log("KBasicPlayerException when try to set silence before seek");
                return new Float(Float.NaN);
            }
        }
        return new Float(Float.NaN);
    }

    /**
     * The gain is only stored here; gainDirectly chooses an immediate setGain over a fade when the
     * gain is applied.
     */
    public void setPendingGain(Float gain, boolean gainDirectly)
    {
        pendingGain = gain;
        this.gainDirectly = gainDirectly;
    }

    void applyPendingGain()
    {
        if (null != pendingGain)
        {
            if (gainDirectly)
            {
                try
                {
                    setGain(pendingGain.doubleValue());
                }
                catch (PlayerException e)
                {
                    Debug.logException(e, ErrorLevel.WARNING);
                }
            }
            else
            {
                fadeGain(pendingGain);
            }
            // Cleared after the attempt, even when setGain fails, so a queued gain is applied at
            // most once.
            pendingGain = null;
        }
    }
}
