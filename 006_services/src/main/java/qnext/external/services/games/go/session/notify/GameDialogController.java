/*
 * Turns game events into user feedback on a shared GoBoardPanel. It enables and disables the pass,
 * resign, play, finish and sound controls, sets the player-on-move marker, the player name fields,
 * the rules and the komi, and shows status text. Timed messages go both to the panel status and,
 * through a NotificationThread, to the notification field, where each one stays for its pause
 * before the next appears. Dialogs are kept in a list so hideDialogs can close them, and their
 * hide listeners report the outcome to a Player. All text lookups use the SkinAPI set by setApi,
 * so setApi must run before any text or dialog is shown.
 */
package qnext.external.services.games.go.session.notify;

import com.qnext.common.dialog.base.AbstractShowable;
import com.qnext.common.dialog.base.IHideListener;
import com.qnext.common.dialog.common.CommonDialog;
import com.qnext.skin.InstanceTextField;

import java.util.LinkedList;

import qnext.external.services.games.go.Log;
import qnext.external.services.games.go.engine2.Player;
import qnext.external.services.games.go.session.GameScreen;
import qnext.external.services.games.go.client.board.GoBoardPanel;
import qnext.external.services.games.go.session.frame.GameFrame;
import qnext.external.services.games.go.common.GoOptions;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.messages.GoMessages;
import qnext.external.services.games.go.common.messages.ProfileListener;
import qnext.external.services.ui.dialog.FrameHolder;
import qnext.services.api.SkinAPI;

public class GameDialogController implements GoOptions
{
    private final static boolean DEBUG = Log.traceStatus;

    /**
     * Pause for most timed notifications: 5000 ms, which is 50 ticks of the notification thread's
     * 100 ms tick.
     */
    private static final int DEFAULT_PAUSE_MS = 5 * 1000;
    
    /**
     * Created lazily in showText and replaced once the previous thread has ended, which happens
     * when its queue runs empty.
     */
    private NotificationThread textThread;

    private SkinAPI api;

	/**
	 * Set only by showFrame; hideDialogs hides its dialog only when this is set and the dialog is
	 * visible.
	 */
	private GameFrame gameFrame;

	/**
	 * Every shown dialog is appended and none is ever removed, so hideDialogs calls hide again on
	 * dialogs from earlier calls too.
	 */
	private LinkedList dialogs;

	private SoundPlayer sound;

    private InstanceTextField textField;

	private GoBoardPanel context;

    public GameDialogController(GoBoardPanel panel,int mode)
    {
        this.context = panel;
        sound = new SoundPlayer();
                
        dialogs = new LinkedList();

        textField = panel.getNotificationsField();
		configure(mode);
    }

    /**
     * Embedded mode enables the sound toggle and standalone mode sets the marker to None; any
     * other mode value does neither. Field styling is skipped when the panel has no notification
     * field.
     */
    private void configure(int mode)
    {	
		if(mode == GameScreen.MODE_EMBEDDED)
		{
		    setSoundToggleEnabled(true);
		}
		
		if (null != textField)
        {
            textField.setFont(FrameHolder.getFont()
                .deriveFont(18f));

            // Every mouse motion listener is removed, so pointer movement over the read-only field
            // triggers no handlers.
            java.awt.event.MouseMotionListener[] motionListeners = textField.getMouseMotionListeners();
            for(int loop = 0;
	            loop < motionListeners.length;
	            loop++)
	        {
	            textField.removeMouseMotionListener(motionListeners[loop]);
	        }
                
            textField.setHorizontalAlignment(2);
	        textField.setEditable(false);
            textField.setBorder(null);
        }

		if(mode == GameScreen.MODE_STANDALONE)
		{
		    setNoneToMove();
		}

    }
    
    public void playSound(int ACTION)
    {
        sound.play(ACTION);
    }
			
	/**
	 * Closes earlier dialogs, builds a summary of the winner and the profile's size, rules, komi
	 * and handicap, disables play, resign and pass, and shows a two-button dialog. The size
	 * appears twice, so 19 gives 19x19; a rule set other than 1 or 2 leaves its line empty.
	 */
	public void showResultDialog(
			String winnerName,
			Profile profile,
			final Player player)
	{
		hideDialogs();

		String message =
			winnerName
					+ lookupText(GoMessages.wantsNewGameId)
					+ "\n"
					+ "\n"
					+ lookupText(GoMessages.boardSizeId)
					+ profile.getBoardSize()
					+ "x"
					+ profile.getBoardSize()
					+ "\n"
					+ (profile.getRuleSet()
						== 1
						? lookupText(GoMessages.ruleSetJapaneseId)						
						: profile.getRuleSet()
							== 2
							? lookupText(GoMessages.ruleSetChineseId)							
							: "")
					+ "\n"
					+ lookupText(GoMessages.komiId)
					+ profile.getKomi()
					+ "\n"
					+ lookupText(GoMessages.handicapId)
					+ profile.getHandicap();
					
		
	    setPlayEnabled(false);
		setResignEnabled(false);
		setPassEnabled(false);

        final CommonDialog dialog =
			CommonDialog.createOkCancelDialog(
			        api, api.getFrame(1), null, message);

        dialog.setDefaultButtonIndex(0);

		dialog.show(
		        0, new IHideListener()
		{
			public void hidden(AbstractShowable source)
			{
				// A result of -4 resumes the player; every other result, however the dialog was
				// closed, refreshes it.
				if(-4 == ((CommonDialog)source).getResult())
				{
					player.resume();
				}
				else
				{
					player.refresh();
				}
			}
		});

        dialogs.add(dialog);
	}

	/**
	 * The top message is written into the white player's name field and the bottom message into
	 * the black player's.
	 */
	public void showTopMessage(String text)
    {
        context.setWhitePlayerName(text);
    }

    public void showBottomMessage(String text)
    {
       context.setBlackPlayerName(text);
    }

    /**
     * Shows the text in the main notification field.
     */
    private void setStatusText(String text)
    {
        context.setStatus(text);
    }

    /**
     * Writes the text to the status at once and also queues it for the notification field for time
     * milliseconds. An uninterruptible message drops every queued message and overwrites the one
     * currently displayed in place, so its text shows from the next tick onward.
     */
    private void showText(
            String text,
            boolean uninterruptible,
            int time)
    {
        if ( DEBUG )
        {
            Log.debug(
        		11,
            		"Set text '"
                    + text
                    + "' canNotBeInterrupt="
                    + uninterruptible
                    + "; pause="
                    + time);
        }

        setStatusText(text);
        
		// A new thread is made when none exists or the last one has finished after draining its
		// queue; its constructor starts it.
		if(null == textThread || !textThread.isAlive())
	    {
			textThread = new NotificationThread(textField);
	    }

		textThread.enqueue(
                new NotificationMessage(
                        text,
                        time,
                        uninterruptible ) );
    }

    
    public void setPassEnabled(boolean enable)
    {
		context.setPassEnabled(enable);
    }

    public void setResignEnabled(boolean enable)
    {
		context.setResignEnabled(enable);
    }

    public void setPlayEnabled(boolean enable)
    {
		context.setPlayEnabled(enable);
    }
    
    public void setFinishEnabled(boolean enable)
    {
		context.setFinishEnabled(enable);
    }
    
    public void setSoundToggleEnabled(boolean enable)
    {
		context.setSoundToggleEnabled(enable);
    }
    
    public void switchPlayerOnMove()
    {
		// Swaps Black and White; any other value, such as None, is left unchanged. If the property
		// is unset, equals on null throws NullPointerException.
		String whosTurn = context.getProperty("PlayerOnMove");

	    if(whosTurn.equals("Black") == true)
	    {
			context.updatePlayerOnMove("White");
	    }
	    else if(whosTurn.equals("White") == true)
	    {
			context.updatePlayerOnMove("Black");
	    }
    }

    public void setBlackToMove()
    {
		context.updatePlayerOnMove("Black");
    }

    public void setNoneToMove()
    {
        context.updatePlayerOnMove("None");
    }

    
    public void announcePass(String message)
    {
        // Passing hands the move to the other side and disables the local pass control.
        setStatusText(
        message
                + lookupText(GoMessages.hasPassedId));

		switchPlayerOnMove();

        setPassEnabled(false);        
    }

	public void showGameResult(String winnerTag, int mode)
	{
		hideDialogs();

		setPassEnabled(false);
		setResignEnabled(false);
		setFinishEnabled(false);
		
		// Mode 3 keeps the play control disabled; every other mode enables it.
		if(mode != 3)
		{
		    setPlayEnabled(true);
		}
		else
		{
		    setPlayEnabled(false);
		}
					
		setNoneToMove();

		// A null winner tag is treated as a tie.
		if(winnerTag != null)
		{
			showText(
				winnerTag
				+ lookupText(
						GoMessages.hasWonId),
						false,
						DEFAULT_PAUSE_MS);

			playSound(SoundPlayer.WIN);
		}
		else
		{
			showText(
				lookupText(
						GoMessages.tieGameId),
						false,
						DEFAULT_PAUSE_MS);
		}
	}

	public void showEndOfGame(
			String name,
			String opponentName,
			boolean declared)
	{
	    setPassEnabled(false);
		setResignEnabled(false);
		setPlayEnabled(!declared);

		// Both messages are interruptible, so they queue one after the other: the resignation text
		// shows for 5000 ms, then the win text. Play stays enabled only when declared is false.
		showText(
			opponentName
					+ lookupText(
							GoMessages.hasResignedId),
							false,
							DEFAULT_PAUSE_MS);
		
		showText(
	            name
	                    + lookupText(
	                            GoMessages.hasWonId),
	                            false,
	                            DEFAULT_PAUSE_MS);
		
		setNoneToMove();
	}
    public void setApi(SkinAPI api)
    {
        this.api = api;
    }

	public void showNewGameRefused(String name, int mode)
	{
	    String message =
	            name
					+ lookupText(
							GoMessages.refusedStartNewId);
		
	    showText(
	            message,
	            false,
	            DEFAULT_PAUSE_MS);

		if(mode != 3)
		{
		    setPlayEnabled(true);
		}
		else
		{
		    setPlayEnabled(false);
		}
	}    	
	
	public void showNewGameStarted(int mode, boolean newGameConfiguration)
	{
		// This uninterruptible empty message first drops any pending notifications. Its 10 ms time
		// lasts a single 100 ms tick, after which the start text follows.
		showText(
			"",
			true,
			10);

		if(mode != 3)
		{
			showText(
				lookupText(
						GoMessages.startNewId),
    					false,
    					DEFAULT_PAUSE_MS);

			setPlayEnabled(false);
			setResignEnabled(true);
		}
		else
		{
			showText(
					lookupText(
							GoMessages.newGameStartedId),
							false,
							DEFAULT_PAUSE_MS);
		}
		
		playSound(SoundPlayer.START_GAME);

		// The marker starts at Black and, when newGameConfiguration is true, is switched to White.
		setBlackToMove();
		        
		if(newGameConfiguration)
		{
		    switchPlayerOnMove();
		}
	}
	
	public void showHint(String message, int player)
	{
		// Player 1 writes to the top (white) field and player 2 to the bottom (black) field; any
		// other value only disables pass.
		if(player == 1)
		{
		    showTopMessage(message);		    
		}
		else if(player == 2)
		{
		    showBottomMessage(message);
		}

        setPassEnabled(false);        
	}

	public void showPlayerLeft(String name, int mode)
	{
		// The leave message is uninterruptible, so it replaces any queued notifications; outside
		// mode 3 the wait-for-opponent text is queued behind it.
		showText(
			name
					+ lookupText(
							GoMessages.leftGameId),
							true,
							DEFAULT_PAUSE_MS);
		
		if(mode != 3)
		{
	        showWaitForOpponent();	
		}		
		setNoneToMove();

        setPlayEnabled(false);
		setPassEnabled(false);
		setResignEnabled(false);
		hideDialogs();		
	}

    public void showWaitForOpponent()
    {
        showText(
        lookupText(
			GoMessages.waitOpponentId),
			false,
			DEFAULT_PAUSE_MS);
    }

	public void showTurn(String message)
	{
		// Goes only to the status, not to the notification queue.
		setStatusText(message + lookupText(GoMessages.turnId));
	}
	
	public void toggleSound()
	{
	    sound.toggleEnabled();
	}

    public void showIllegalMove()
    {
		playSound(SoundPlayer.ILLEGAL_MOVE);
        setStatusText(lookupText(GoMessages.illegalMoveId));
    }    
    
    public void showDoublePass()
    {
		hideDialogs();

		final CommonDialog d =
			CommonDialog.createMessageDialog(
			        api, api.getFrame(1), null,
					lookupText(
							GoMessages.doublePassDialogTextId));

		// The hide listener does nothing, so closing this message triggers no follow-up.
		d.show(
		        0, new IHideListener()
		{
			public void hidden(AbstractShowable source){}
		});

		dialogs.add(d);
    }
    
    public void confirmFinish(final Player player)
    {
		hideDialogs();

		String message = 
			lookupText(GoMessages.pressedDoneId);
		
		final IHideListener l
			= new IHideListener()
		{
			public void hidden(AbstractShowable source)
			{
				// A result of -2 calls declareWinner; any other result calls declineFinish.
				if(-2
				    == ((CommonDialog)source).getResult())
				{
		    		player.declareWinner();
				}
				else
				{
					player.declineFinish();
				}
			}
		};

		final CommonDialog d =
                CommonDialog.createConfirmationDialog(
                        api, api.getFrame(1), null,
                        message);

		d.show(
		        0, l);
		dialogs.add(d);
    }

    public void showFinishDeclined(String name, int mode)
    {
		hideDialogs();
		
		String message =
			name
					+ lookupText(
							GoMessages.declineDoneId);

		showText(
			message,
			false,
			DEFAULT_PAUSE_MS);

		// Applies the same mode-3 rule as for play, here to the finish control.
		if(mode != 3)
		{
		    setFinishEnabled(true);
		}
		else
		{
		    setFinishEnabled(false);
		}
    }    

    public void showRules(int ruleSet)
    {
		// Rule sets other than 1 and 2 leave the rules field unchanged.
		switch(ruleSet)
		{
		    case 1:
		        context.setRules(lookupText(GoMessages.ruleSetJapaneseId));
		        break;
		    case 2:
		        context.setRules(lookupText(GoMessages.ruleSetChineseId));
		        break;
		}
    }
    
    public void showKomi(double komi)
    {		
        // Komi is appended with Java's double formatting, so 6.5 shows as 6.5 and 0 shows as 0.0.
        context.setKomi(lookupText(GoMessages.komiId) + komi);
    }
    
    
	/**
	 * Called by GameScreen.doClose; it only hides dialogs and leaves notifications and controls as
	 * they are.
	 */
	public void reset()
	{
		hideDialogs();
	}
	
	public void hideDialogs()
	{
		for(int loop=0;loop < dialogs.size();loop++)
		{
			((CommonDialog) dialogs.get(loop)).hide();
		}
		
		if(null != gameFrame && gameFrame.isDialogVisible())
		{
		    gameFrame.setDialogVisible(false);
		}
	}	

	public void showFrame(
			ProfileListener listener,
			Profile profile)
	{
		// Each call builds a new setup frame and replaces the earlier reference, so hideDialogs
		// reaches only the latest one.
		this.gameFrame =
			new GameFrame(
			        api.getFrame(1),
			        api,
					listener);		
		
		this.gameFrame.setProfile(profile);
	}

	public String lookupText(Integer id)
	{
	    return GoMessages.getString(api, id);
	}

	/**
	 * Applies the board state again after the view was updated.
	 */
	public void reselect()
	{
		context.refreshSkin();
	}

	public boolean isSoundEnabled()
	{
		return sound.isEnabled();
	}
}
