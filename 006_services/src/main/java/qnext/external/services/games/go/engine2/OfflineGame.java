package qnext.external.services.games.go.engine2;

import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.ui.board.BoardPanel;
import qnext.external.services.games.go.session.notify.GameDialogController;
import qnext.external.services.games.go.session.notify.SoundPlayer;
import qnext.external.services.games.go.ui.table.HistoryPanel;

/**
 * Playing field for the 2 players on one machine.
 *
 */
public class OfflineGame extends BaseGame
{
	/** First player name. */
	private String firstPlayerName;
	/** Second player name. */
	private String secondPlayerName;

	/**
	 * Creates a local game field.
	 * @param config Configuration.
	 * @param boardPanel Board panel.
	 * @param frame Frame and child controls.
	 * @param history History table panel.
	 */
	public OfflineGame(final Profile config, final BoardPanel boardPanel, final GameDialogController frame,
		final HistoryPanel history)
	{
		super(config, boardPanel, frame, history);
	}

	/**
	 * Does the initialization.
	 * @see BaseGame#initialize()
	 */
	@Override
	protected void initialize()
	{
		// Replaces the base initialize, so no mouse handler is attached to the engine here.
		view.setFinishEnabled(false);
		view.setResignEnabled(false);
		view.setPassEnabled(false);
		view.setPlayEnabled(false);
		view.setNoneToMove();
	}

	/**
	 * Sets the opponent.
	 * @param opponent Opponent to set.
	 * @see Player#setOpponent(Player)
	 */
	@Override
	public void setOpponent(final Player opponent)
	{
		// Sets the field directly instead of calling BaseGame.setOpponent, so the history row
		// index, hints and pending profiles are left alone.
		this.opponent = opponent;
		engine.applyProfile(profile);
		moveTracker.clearRows();
	}

	/**
	 * Sets the name of first player that will be displayed.
	 * @param name Name to set.
	 */
	public void setFirstPlayerName(final String name)
	{
		this.firstPlayerName = name;
		view.showBottomMessage(name);
	}

	/**
	 * Sets the name of second player that will be displayed.
	 * @param name Name to set.
	 */
	public void setSecondPlayerName(final String name)
	{
		this.secondPlayerName = name;
		view.showTopMessage(name);
	}

	/**
	 * Lets the opponent stand for the player who left, so that reset names that player and clears
	 * that player's name on the board.
	 * @param side Side that left: 1 for first, 2 for second.
	 */
	public void setLeaver(final int side)
	{
		opponent.setMode(side);
		opponent.setName((side == 1) ? firstPlayerName : secondPlayerName);
	}

	/**
	 * Tries the move. Not used in local games.
	 * @param row Row in board.
	 * @param col Column in board.
	 * @return Always 0.
	 * @see Player#tryMove(int, int)
	 */
	@Override
	public int tryMove(final int row, final int col)
	{
		// Both players use one board, so moves come in through playMove and tryMove never reaches
		// the engine.
		return 0;
	}

	/**
	 * Plays the move.
	 * @param row Row in board.
	 * @param col Column in board.
	 * @return Move status.
	 * @see Player#playMove(int, int)
	 */
	@Override
	public int playMove(final int row, final int col)
	{
		return tryPlay(row, col, true);
	}

	/**
	 * Plays the move.
	 * @param row Row in board.
	 * @param col Column in board.
	 * @param doFreeze Passed on to the engine with the move.
	 * @return Move status.
	 * @see Player#tryPlay(int, int, boolean)
	 */
	@Override
	public int tryPlay(final int row, final int col, final boolean doFreeze)
	{
		int status = 0;
		try
		{
			// Coordinates off the board throw ArrayIndexOutOfBoundsException; they are caught
			// below and the status stays 0.
			status = engine.evaluateMove(row, col, doFreeze);
			// 20: move accepted
			if (status == 20)
			{
				// The history is recorded before the turn switches, so the move is stored under
				// the side that played it.
				recordMove(row, col);
				view.switchPlayerOnMove();
				view.showTurn(currentPlayerName());
				waiting = false;
				view.playSound(SoundPlayer.SET_STONE);
			}
		}
		catch (final ArrayIndexOutOfBoundsException ae)
		{
			// Ignore off-board.
		}
		return status;
	}

	/**
	 * Does nothing.
	 * @see Player#handlePass()
	 */
	@Override
	public void handlePass()
	{
	}

	/**
	 * Handles the pass of the player on move.
	 * @see Player#handleOpponentPass()
	 */
	@Override
	public void handleOpponentPass()
	{
		// The pass is recorded for the side on move, from the engine's other colour, since there is
		// no separate opponent object.
		moveTracker.addPass(currentTurn());
		engine.pass();
		// The first pass only sets waiting; the second, with rule set 2, scores the game and
		// returns before the announcement.
		if (false == waiting)
		{
			waiting = true;
		}
		else
		{
			if (2 == gameKind)
			{
				scoreGame();
				return;
			}
		}
		view.announcePass(opponentName());
	}

	/**
	 * Does nothing.
	 */
	public void onTick()
	{
	}

	/**
	 * Ends the game after a player resigned.
	 * @param playerName Name of the resigning player.
	 */
	@Override
	public void handleOpponentResign(final String playerName)
	{
		// Sets game over before showing the result, so nothing else is played.
		gameOver = true;
		String player;
		int side;
		// A name matching neither player counts as the first player resigning, so the win goes to
		// the second player.
		if (playerName.equals(secondPlayerName))
		{
			player = this.firstPlayerName;
			side = 1;
		}
		else
		{
			player = secondPlayerName;
			side = 2;
		}
		moveTracker.addResign(side);
		view.showEndOfGame(player, playerName, true);
		view.playSound(SoundPlayer.WIN);
	}

	/**
	 * Does nothing.
	 * @param config Profile to load.
	 * @see Player#loadProfile(Profile)
	 */
	@Override
	public void loadProfile(final Profile config)
	{
	}

	/**
	 * Stores the profile for the next game.
	 * @param config Profile to bind.
	 * @see Player#bindProfile(Profile)
	 */
	@Override
	public void bindProfile(final Profile config)
	{
		newProfile = config;
	}

	/**
	 * Does nothing.
	 * @see Player#resume()
	 */
	@Override
	public void resume()
	{
	}

	/**
	 * Starts the game.
	 * @see Player#startGame()
	 */
	@Override
	public void startGame()
	{
		if (null != newProfile)
		{
			profile = newProfile;
		}
		// A non-zero handicap means the second player starts, so the tip below names the second
		// player.
		playsFirst = (profile.getHandicap() != 0);
		gameKind = profile.getRuleSet();
		view.showKomi(profile.getKomi());
		view.showRules(profile.getRuleSet());
		engine.applyProfile(profile);
		moveTracker.clearRows();
		moveTracker.setBoardSize(engine.getSize());
		view.showNewGameStarted(mode, playsFirst);
		if (playsFirst)
		{
			view.showTurn(secondPlayerName);
		}
		else
		{
			view.showTurn(firstPlayerName);
		}
	}

	/**
	 * Does nothing.
	 * @see Player#refresh()
	 */
	@Override
	public void refresh()
	{
	}

	/**
	 * Does nothing.
	 * @see Player#update()
	 */
	@Override
	public void update()
	{
	}

	/**
	 * Does nothing.
	 * @see Player#requestFinish()
	 */
	@Override
	public void requestFinish()
	{
	}

	/**
	 * Does nothing.
	 * @see Player#handleFinishRequest()
	 */
	@Override
	public void handleFinishRequest()
	{
	}

	/**
	 * Does nothing.
	 * @see Player#declineFinish()
	 */
	@Override
	public void declineFinish()
	{
	}

	/**
	 * Resets the stones on board.
	 * @see Player#handleFinishDeclined()
	 */
	@Override
	public void handleFinishDeclined()
	{
		engine.resetStones();
	}

	/**
	 * Does nothing.
	 * @see Player#declareWinner()
	 */
	@Override
	public void declareWinner()
	{
	}

	/**
	 * Computes the final score and ends the game.
	 * @see Player#scoreGame()
	 */
	@Override
	public void scoreGame()
	{
		// Index 0 is compared with the first player and index 1 with the second; equal scores
		// leave the name null.
		double[] scores = engine.computeScore();
		String score = null;
		if (scores[0] > scores[1])
		{
			score = firstPlayerName;
		}
		else if (scores[0] < scores[1])
		{
			score = secondPlayerName;
		}
		view.showGameResult(score, 3);
	}

	/**
	 * Returns the side on move.
	 * @return Either 1 for first, or 2 for second.
	 */
	private int currentTurn()
	{
		// The engine's other colour is the side on move: 1 is first, anything else is second.
		return engine.getOtherColor();
	}

	/**
	 * Returns the name of the player on move.
	 * @return Name that's on move.
	 */
	private String currentPlayerName()
	{
		return (currentTurn() == 1) ? firstPlayerName : secondPlayerName;
	}

	/**
	 * Returns the name of the player not on move.
	 * @return Opponent name, as displayed on screen.
	 * @see #currentPlayerName()
	 */
	private String opponentName()
	{
		return (currentTurn() == 1) ? secondPlayerName : firstPlayerName;
	}

	/**
	 * Does nothing.
	 * @param config Configuration to set.
	 * @see Player#setBoardProfile(Profile)
	 */
	@Override
	public void setBoardProfile(final Profile config)
	{
	}

}
