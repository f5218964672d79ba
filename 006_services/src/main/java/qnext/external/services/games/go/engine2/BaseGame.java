package qnext.external.services.games.go.engine2;

import qnext.external.services.games.go.common.GoOptions;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.messages.ProfileListener;
import qnext.external.services.games.go.engine.GameController;
import qnext.external.services.games.go.ui.board.BoardMouseHandler;
import qnext.external.services.games.go.ui.board.BoardPanel;
import qnext.external.services.games.go.session.notify.GameDialogController;
import qnext.external.services.games.go.session.notify.SoundPlayer;
import qnext.external.services.games.go.ui.table.HistoryPanel;

/**
 * Playing field for 2 players. Connects the board engine, the dialog controls and the move history,
 * and passes moves and game commands to the opponent.
 *
 */
public class BaseGame extends Player implements ProfileListener, GoOptions
{
	/** History table panel. */
	protected HistoryPanel moveTracker;
	/** Reference to all components in the window frame. */
	protected GameDialogController view;
	/** Mouse handler. */
	private BoardMouseHandler listener;
	/** Profile proposed for the next game. */
	protected Profile pendingProfile;
	/** Profile received from opponent. */
	protected Profile newProfile;

	/** Game kind. */
	protected int gameKind;

	/**
	 * Creates a game field.
	 * @param config Game configuration.
	 * @param boardPanel Board panel.
	 * @param view Dialog window frame and child controls.
	 * @param history History table panel.
	 */
	public BaseGame(final Profile config, final BoardPanel boardPanel, final GameDialogController view,
		final HistoryPanel history)
	{
		// The engine is created before initialize runs, because the overridden initialize in
		// subclasses uses engine and view.
		this.engine = new GameController(config, boardPanel);
		this.profile = config;
		this.view = view;
		this.moveTracker = history;
		this.playsFirst = config.getHandicap() != 0;
		this.gameKind = config.getRuleSet();
		// Called from the constructor, so an override runs before the subclass constructor has set
		// its own fields.
		initialize();
	}

	/**
	 * Does all necessary initialization.
	 */
	protected void initialize()
	{
		listener = new BoardMouseHandler(this);
		engine.setListener(listener);
		view.showWaitForOpponent();
	}

	/**
	 * Tries the move, and in success, passes it to opponent.
	 * @param row Row in board.
	 * @param col Column in board.
	 * @return Move status.
	 */
	@Override
	public int tryMove(final int row, final int col)
	{
		try
		{
			// Status 20 means accepted; off-board coordinates throw and map to 25.
			final int status = engine.play(row, col);
			// 20: move accepted
			if (status == 20)
			{
				recordMove(row, col);
				view.switchPlayerOnMove();
				// The local controls are disabled before the move is handed on, because the
				// opponent's playMove may reply at once and turn them back on.
				view.setPassEnabled(false);
				view.showTurn(opponent.getName());
				view.playSound(SoundPlayer.SET_STONE);
				waiting = false;
				// Called last, after the local state has been updated, because the opponent may
				// answer through this object before this call returns.
				opponent.playMove(row, col);
			}
			else
			{
				view.showIllegalMove();
				engine.enableBoard();
			}
			return status;
		}
		catch (final ArrayIndexOutOfBoundsException ae)
		{
			// Ignore off-board.
			return 25;
		}
	}

	/**
	 * Plays the move.
	 * @param row Row in board.
	 * @param col Column in board.
	 * @return Move status.
	 */
	@Override
	public int playMove(final int row, final int col)
	{
		// Holds 25 for an off-board move, otherwise the engine status.
		int status;
		try
		{
			status = engine.play(row, col);
			if (status == 20)
			{
				recordMove(row, col);
				view.setResignEnabled(true);
				view.setPassEnabled(true);
				view.switchPlayerOnMove();
				view.showTurn(name);
				waiting = false;
				view.playSound(SoundPlayer.SET_STONE);
			}
		}
		catch (final ArrayIndexOutOfBoundsException ae)
		{
			// Ignore off-board.
			status = 25;
		}
		// The board is enabled only after the whole accepted-move update is done.
		if (status == 20)
		{
			engine.enableBoard();
		}
		return status;
	}

	/**
	 * Records the move in history.
	 * @param row Row in board.
	 * @param col Column in board.
	 * @see HistoryPanel#addMove(int, int, int)
	 */
	protected void recordMove(final int row, final int col)
	{
		moveTracker.addMove(row, col, -1);
	}

	/**
	 * Handles the user pass. If both players pass, ends play according to the game kind.
	 * @see Player#handlePass()
	 */
	@Override
	public void handlePass()
	{
		moveTracker.addPass(mode);
		engine.pass();
		// waiting is true when the opponent passed last, so this pass is the second in a row.
		if (waiting)
		{
			 // Second player can now switch the game to placing mode.
			waiting = false;
			switch (gameKind)
			{
				// Rule set 1 goes to the phase of marking dead stones; rule set 2 scores right
				// away. Other values do nothing more.
				case 1:
					listener.setPlacing(true);
					view.setFinishEnabled(true);
					view.setResignEnabled(false);
					view.setPassEnabled(false);
					view.announcePass(name);
					opponent.handleOpponentPass();
					view.showDoublePass();
					break;
				case 2:
					declareWinner();
					opponent.handleOpponentPass();
					break;
				default:
					break;
			}
		}
		else
		{
			// First passing. Wait for second.
			view.announcePass(name);
			waiting = true;
			engine.disableBoard();
			opponent.handleOpponentPass();
		}
	}

	/**
	 * Handles the opponent pass. If both players pass, ends play according to the game kind.
	 * @see Player#handleOpponentPass()
	 */
	@Override
	public void handleOpponentPass()
	{
		// The pass is recorded for the opponent's side.
		moveTracker.addPass(opponent.mode);
		engine.pass();
		if (waiting)
		{
			// Second player can now switch the game to placing mode.
			waiting = false;
			switch (gameKind)
			{
				case 1:
					listener.setPlacing(true);
					view.setFinishEnabled(true);
					view.setResignEnabled(false);
					view.announcePass(opponent.getName());
					view.showDoublePass();
					break;
				case 2:
					scoreGame();
					break;
				default:
					break;
			}
		}
		else
		{
			// First passing. Wait for second.
			view.announcePass(opponent.getName());
			view.setPassEnabled(true);
			waiting = true;
			// After the opponent's first pass it is this side's turn, so the board and controls
			// are opened.
			engine.enableBoard();
		}
	}


	/**
	 * Ends the game for this player and notifies the opponent.
	 * @see Player#resign(String)
	 * @see Player#handleOpponentResign(String)
	 */
	@Override
	public void resign(final String playerName)
	{
		// Here this player is the one resigning: the opponent is passed as the winner.
		endGame(opponent, this);
		opponent.handleOpponentResign(name);
	}

	/**
	 * Ends the game after the opponent resigned.
	 * @param playerName Name of the resigning player.
	 * @see Player#handleOpponentResign(String)
	 */
	@Override
	public void handleOpponentResign(final String playerName)
	{
		endGame(this, opponent);
	}

	/**
	 * Shows the end of game.
	 * @param winner Winning player.
	 * @param loser Resigning player.
	 */
	private void endGame(final Player winner, final Player loser)
	{
		gameOver = true;
		turnActive = false;
		moveTracker.addResign(loser.mode);
		// The return value is ignored; the call is kept only for any effect it has inside the
		// engine.
		engine.computeScore();
		view.showEndOfGame(winner.getName(), loser.getName(), false);
		view.playSound((winner == this) ? SoundPlayer.WIN : SoundPlayer.LOSE);
		engine.disableBoard();
		engine.markDead(loser.mode);
	}

	/**
	 * Loads profile from opponent.
	 * @param config Profile to load.
	 * @see Player#loadProfile(Profile)
	 */
	@Override
	public void loadProfile(final Profile config)
	{
		// Side 1 opens the profile editor; side 2 sends its current profile. Other values do
		// nothing.
		switch (mode)
		{
			case 1:
				saveProfile();
				break;
			case 2:
				setBoardProfile(profile);
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the profile proposed by the opponent.
	 * @see Player#bindProfile(Profile)
	 */
	@Override
	public void bindProfile(final Profile config)
	{
		engine.disableBoard();
		this.newProfile = config;
		view.showResultDialog(opponent.getName(), config, this);
	}

	/**
	 * Starts a new game with the profile received from opponent.
	 * @see Player#resume()
	 */
	@Override
	public void resume()
	{
		// newProfile must not be null here; setOpponent and bindProfile set it.
		profile = newProfile;
		playsFirst = (profile.getHandicap() != 0);
		gameKind = profile.getRuleSet();
		engine.applyProfile(profile);
		view.showKomi(profile.getKomi());
		view.showRules(profile.getRuleSet());
		view.showNewGameStarted(mode, playsFirst);
		finishMove();
		// The opponent is started last, once the local game is set up.
		opponent.startGame();
	}

	/**
	 * Starts the game.
	 * @see Player#startGame()
	 */
	@Override
	public void startGame()
	{
		if (null != pendingProfile)
		{
			profile = pendingProfile;
		}
		playsFirst = (profile.getHandicap() != 0);
		gameKind = profile.getRuleSet();
		engine.applyProfile(profile);
		view.showKomi(profile.getKomi());
		view.showRules(profile.getRuleSet());
		view.showNewGameStarted(mode, playsFirst);
		finishMove();
	}

	/**
	 * Restores current view on display.
	 * @see Player#refresh()
	 */
	@Override
	public void refresh()
	{
		view.showNewGameRefused(getName(), mode);
		if (turnActive)
		{
			// Only the side whose number is the engine's other colour gets the board and controls.
			final boolean move = (engine.getOtherColor() == mode) && (false == gameOver);
			if (move)
			{
				engine.enableBoard();
				view.setPassEnabled(true);
			}
			if (false == gameOver)
			{
				view.setResignEnabled(true);
			}
		}
		opponent.update();
	}

	/**
	 * Updates current view on display.
	 * @see Player#update()
	 */
	@Override
	public void update()
	{
		if (turnActive)
		{
			final boolean move = (engine.getOtherColor() == mode) && (false == gameOver);
			if (move)
			{
				engine.enableBoard();
				view.setPassEnabled(true);
			}
			if (false == gameOver)
			{
				view.setResignEnabled(true);
			}
		}
		view.showNewGameRefused(opponent.getName(), mode);
	}

	/**
	 * Places the stone and passes it to the opponent.
	 * @see Player#toggleGroup(int, int)
	 */
	@Override
	public void toggleGroup(final int row, final int col)
	{
		engine.toggleGroup(row, col);
		opponent.handleOpponentToggleGroup(row, col);
	}

	/**
	 * Places the stone sent by the opponent.
	 * @param row Stone to be placed row.
	 * @param col Stone to be places column.
	 * @see Player#handleOpponentToggleGroup(int, int)
	 */
	@Override
	public void handleOpponentToggleGroup(final int row, final int col)
	{
		engine.toggleGroup(row, col);
	}

	/**
	 * Cancels placing mode and asks the opponent to confirm.
	 * @see Player#requestFinish()
	 */
	@Override
	public void requestFinish()
	{
		listener.setPlacing(false);
		view.setFinishEnabled(false);
		opponent.handleFinishRequest();
	}

	/**
	 * Cancels placing mode and requests a confirmation.
	 * @see Player#handleFinishRequest()
	 */
	@Override
	public void handleFinishRequest()
	{
		listener.setPlacing(false);
		view.confirmFinish(this);
		view.setFinishEnabled(false);
	}

	/**
	 * Continues the game and notifies the opponent.
	 * @see Player#declineFinish()
	 */
	@Override
	public void declineFinish()
	{
		view.showFinishDeclined(getName(), mode);
		final boolean move = (engine.getOtherColor() == mode) && (false == gameOver);
		if (move)
		{
			engine.enableBoard();
			view.setPassEnabled(true);
		}
		view.setFinishEnabled(false);
		engine.resetStones();
		opponent.handleFinishDeclined();
	}

	/**
	 * Continues the game after the opponent's request.
	 * @see Player#handleFinishDeclined()
	 */
	@Override
	public void handleFinishDeclined()
	{
		final boolean move = (engine.getOtherColor() == mode) && (false == gameOver);
		if (move)
		{
			engine.enableBoard();
			view.setPassEnabled(true);
		}
		view.showFinishDeclined(opponent.getName(), mode);
		view.setFinishEnabled(false);
		engine.resetStones();
	}

	/**
	 * Declares the winner of game and notifies the opponent.
	 * @see Player#declareWinner()
	 */
	@Override
	public void declareWinner()
	{
		final double[] scores = engine.computeScore();
		String score = null;
		if (scores[0] > scores[1])
		{
			score = (mode == 1) ? name : opponent.getName();
		}
		else if (scores[0] < scores[1])
		{
			score = (mode == 2) ? name : opponent.getName();
		}
		view.showGameResult(score, mode);
		listener.setPlacing(false);
		turnActive = false;
		opponent.scoreGame();
	}

	/**
	 * Computes the final score and ends the game.
	 * @see Player#scoreGame()
	 */
	@Override
	public void scoreGame()
	{
		final double[] scores = engine.computeScore();
		String score = null;
		if (scores[0] > scores[1])
		{
			score = (mode == 1) ? name : opponent.getName();
		}
		else if (scores[0] < scores[1])
		{
			score = (mode == 2) ? name : opponent.getName();
		}
		view.showGameResult(score, mode);
		listener.setPlacing(false);
		engine.disableBoard();
		turnActive = false;
	}

	/**
	 * Sets the cached name.
	 * @param name Name to set.
	 * @see Player#setName(String)
	 */
	@Override
	public void setName(final String name)
	{
		super.setName(name);
		if (mode == 1)
		{
			view.showBottomMessage(name);
		}
		else
		{
			view.showTopMessage(name);
		}
	}

	/**
	 * Sets the opponent.
	 * @param opponent Opponent to set.
	 * @see Player#setOpponent(Player)
	 */
	@Override
	public void setOpponent(final Player opponent)
	{
		super.setOpponent(opponent);
		engine.applyProfile(profile);
		moveTracker.clearRows();
		moveTracker.setBoardSize(engine.getSize());
		view.setNoneToMove();
		final String name = opponent.getName();
		view.showHint(name, mode);
		// Both profile fields start as the current profile, so resume and startGame never see null
		// after the opponent is set.
		newProfile = profile;
		pendingProfile = profile;
		view.setPlayEnabled(true);
	}

	/**
	 * Shows that the opponent left and disables the board.
	 * @see Player#reset()
	 */
	@Override
	public void reset()
	{
		if (null != view)
		{
			view.showPlayerLeft(opponent.getName(), mode);
		}
		// Clears the name label on the opponent's side of the board.
		if (opponent.mode == 2)
		{
			view.showTopMessage("");
		}
		else if (opponent.mode == 1)
		{
			view.showBottomMessage("");
		}
		engine.disableBoard();
		view.hideDialogs();
		turnActive = false;
	}

	/**
	 * Sends the profile for the next game to the opponent.
	 * @param config Configuration to set.
	 * @see Player#setBoardProfile(Profile)
	 */
	@Override
	public void setBoardProfile(final Profile config)
	{
		engine.disableBoard();
		view.setPlayEnabled(false);
		view.setPassEnabled(false);
		view.setResignEnabled(false);
		// The field is assigned before the test, so the else branch runs only when config is null,
		// and then pendingProfile is null as well.
		this.pendingProfile = config;
		if (null != config)
		{
			opponent.bindProfile(config);
		}
		else if (null != pendingProfile)
		{
			opponent.bindProfile(pendingProfile);
		}
	}

	/**
	 * Does nothing.
	 * @param config Profile to apply on.
	 * @see Player#applyDefaults(Profile)
	 */
	@Override
	public void applyDefaults(final Profile config)
	{
	}

	/**
	 * Returns current game configuration.
	 * @return Game configuration.
	 */
	public Profile getProfile()
	{
		return profile;
	}

	/**
	 * Resets the game state and prepares for the first move.
	 */
	private void finishMove()
	{
		waiting = false;
		gameOver = false;
		turnActive = true;
		listener.setPlacing(false);
		view.setFinishEnabled(false);
		view.setPassEnabled(false);
		view.hideDialogs();
		final String name = opponent.getName();
		// Side 1 starts unless the handicap makes the other side start; the board opens only for
		// the side that starts.
		if (opponent.mode == 1)
		{
			if (playsFirst)
			{
				engine.enableBoard();
				view.showTurn(this.name);
			}
			else
			{
				view.showTurn(name);
			}
		}
		else
		{
			if (false == playsFirst)
			{
				engine.enableBoard();
				view.showTurn(this.name);
			}
			else
			{
				view.showTurn(name);
			}
		}
		moveTracker.clearRows();
		moveTracker.setBoardSize(engine.getSize());
	}

	/**
	 * Copies the current profile and shows it in the profile frame.
	 */
	private void saveProfile()
	{
		final Profile config;
		try
		{
			// A fresh copy, so editing it does not change the current profile; it also becomes
			// pendingProfile for the next game.
			config = pendingProfile = new Profile();
			config.setBoardSize(profile.getBoardSize());
			config.setHandicap(profile.getHandicap());
			config.setKomi(profile.getKomi());
			config.setRuleSet(profile.getRuleSet());
			view.showFrame(this, config);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Sets current profile.
	 * @param profile Profile to set.
	 */
	public void setProfile(final Profile profile)
	{
		this.profile = profile;
	}

}
