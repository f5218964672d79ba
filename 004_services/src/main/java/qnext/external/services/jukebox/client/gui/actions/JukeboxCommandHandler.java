/*
 * Routes skin action commands to the jukebox controller. The skin framework calls dispatchAction
 * with a collection of command keys. Only the first key is read and compared against the
 * JukeboxSkin command constants, and at most one matching controller method is called. getSkinKey
 * ties this handler to the shared JukeboxSkin instance. A controller must be set on the inherited
 * target before commands arrive; otherwise they are dropped.
 */
package qnext.external.services.jukebox.client.gui.actions;

import com.qnext.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.SkinActionHandler;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.media.QualityLevel;

public class JukeboxCommandHandler extends SkinActionHandler
{
    private static final boolean DEBUG_ENABLED  = false;

    /**
     * No state of its own. The controller is supplied as the inherited target.
     */
    public JukeboxCommandHandler()
    {
        super();
    }

    /**
     * Each branch compares the command object to a String constant with equals, so a command
     * matches by its text, not by identity.
     */
    @Override
    protected void dispatchAction(InstanceQuery ciq, Collection commands)
    {
        // With no controller there is nothing to route to, so the command is ignored; this also
        // keeps the cast below from running on null.
        if (getController() == null)
        {
            return;
        }
        // The cast requires the inherited controller to be a JukeboxController; any other type
        // throws ClassCastException here, before the try block.
        JukeboxController cntr = (JukeboxController)getController();
        // The empty string only gives the variable a definite value; it.next() replaces it before
        // any comparison.
        Object command = "";
        Iterator it = commands.iterator();
        try
        {
            // only the first command is handled
            command = it.next();
            // The first element must be non-null, because equals is called on it directly.
            if (command.equals(JukeboxSkin.DOWNLOAD_MUSIC))
            {
                // This command only logs an info-level message and makes no controller call.
                Debug.printMessage("This feature is disabled!",
                        Debug.ErrorLevel.INFO, true);
            }
            else if (command.equals(JukeboxSkin.PLAY_PAUSE))
            {
                cntr.playCurrent();
            }
            else if (command.equals(JukeboxSkin.STOP))
            {
                cntr.stopPlayback();
            }


            else if (command.equals(JukeboxSkin.PREVIOUS))
            {
                cntr.playPrevious();
            }
            else if (command.equals(JukeboxSkin.NEXT))
            {
                cntr.playNext();
            }


            else if (command.equals(JukeboxSkin.QUALITY_LOW))
            {
                // Each quality key maps to one QualityLevel, e.g. "QualityHigh" passes
                // QualityLevel.HIGH to forwardSongEvent.
                cntr.forwardSongEvent(QualityLevel.LOW);
            }
            else if (command.equals(JukeboxSkin.QUALITY_MEDIUM))
            {
                cntr.forwardSongEvent(QualityLevel.MEDIUM);
            }
            else if (command.equals(JukeboxSkin.QUALITY_HIGH))
            {
                cntr.forwardSongEvent(QualityLevel.HIGH);
            }

            else if (command.equals(JukeboxSkin.QUALITY_BEST))
            {
                cntr.forwardSongEvent(QualityLevel.BEST);
            }


            else if (command.equals(JukeboxSkin.NEW_PLAYLIST))
            {
                cntr.prepareSelectedSong();
            }



            else if (command.equals(JukeboxSkin.RENAME_PLAYLIST))
            {
                cntr.editSelectedNode();
            }


            else if (command.equals(JukeboxSkin.DELETE_PLAYLIST))
            {
                cntr.deleteSelectedPlaylist();
            }

            else if (command.equals(JukeboxSkin.ADD_TO_DOTS))
            {
                // This is the only branch that passes the instance query on to the controller.
                cntr.showSongMenu(ciq);
            }


            else if (command.equals(JukeboxSkin.PLAY))
            {
                cntr.activatePlayback();
            }

            else if (command.equals(JukeboxSkin.REMOVE_SONGS))
            {
                cntr.playFocused();
            }


            else if (command.equals(JukeboxSkin.SOUND_TOGGLE))
            {
                cntr.toggleMute();
            }
            else if (command.equals(JukeboxSkin.SOUND_ON))
            {
                cntr.increaseVolume();
            }
            else if (command.equals(JukeboxSkin.SOUND_OFF))
            {
                cntr.decreaseVolume();
            }




            else if (command.equals(JukeboxSkin.DECREASE_VOLUME))
            {
                cntr.lowerVolume();
            }
            else if (command.equals(JukeboxSkin.INCREASE_VOLUME))
            {
                cntr.raiseVolume();
            }
            else if (command.equals(JukeboxSkin.REPEAT_OFF))
            {
                cntr.setNormalMode();
            }
            else if (command.equals(JukeboxSkin.REPEAT_ALL))
            {
                cntr.setSequentialMode();
            }
            else if (command.equals(JukeboxSkin.REPEAT_ONE))
            {
                cntr.setRepeatOneMode();
            }


            else if (command.equals(JukeboxSkin.SHUFFLE_ON))
            {
                cntr.enableAutoAdvance();
            }
            else if (command.equals(JukeboxSkin.SHUFFLE_OFF))
            {
                cntr.disableAutoAdvance();
            }



            else if (command.equals(JukeboxSkin.SHOW_PROPERTIES))
            {
                cntr.showProperties();
            }

            else if (command.equals(JukeboxSkin.REWIND))
            {
                cntr.seekBackward();
            }
            else if (command.equals(JukeboxSkin.FAST_FORWARD))
            {
                cntr.seekForward();
            }

            else if (command.equals(JukeboxSkin.IMPORT))
            {
                cntr.initLiveService();
            }

            else if (command.equals(JukeboxSkin.CREATE_RADIO))
            {
                cntr.resetConfigurator();
            }

            else if (command.equals(JukeboxSkin.GLOBAL_SEARCH))
            {
                // A command matching none of these keys falls through every branch and triggers no
                // action.
                cntr.refreshDisplay();
            }


        }
        catch (NoSuchElementException nse)
        {
            // no command given
        }
    }


    @Override
    protected String getSkinKey()
    {
        // Delegates to the JukeboxSkin singleton, which getInstance creates on first use under a
        // class-level lock.
        return JukeboxSkin.getInstance().getBaseKey();
    }
}
