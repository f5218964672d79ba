package qnext.external.services.games.go.engine2;

import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.engine.GameController;

/**
 * Base class for a game participant. Each player is chained with an opponent and passes moves and game
 * commands to it.
 *
 */
public abstract class Player
{
	/** Constant flag, always false. */
	protected static final boolean enabled = false;
	/** Player side: 1 for first, 2 for second. */
	protected int mode;
	/** Name of player. */
	protected String name;
	/** Pass flag. True after a pass that waits for the answer of the other side. */
	protected boolean waiting;
	/** Game end flag. True for completed game, false otherwise. */
	protected boolean gameOver;
	/** True while a game is running. */
	protected boolean turnActive;
	/** Game engine controller object. */
	protected GameController engine;
	/** Opponent for this engine. */
	protected Player opponent;
	/** Flag for specifying preference for first move. */
	protected boolean playsFirst;
	/** Profile specifying basic game parameters. */
	protected Profile profile;

	/**
	 * Returns cached name.
	 * @return Cached name, as displayed on screen.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the cached name.
	 * @param name Name to set.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Sets the opponent.
	 * @param opponent Opponent to set.
	 */
	public void setOpponent(Player opponent)
	{
		this.opponent = opponent;
	}

	/**
	 * Resets the player when the opponent leaves.
	 */
	public abstract void reset();

	/**
	 * Returns the player side.
	 * @return Current player mode.
	 */
	public int getMode()
	{
		return mode;
	}

	/**
	 * Sets default profile.
	 * @param profile Profile to apply on.
	 */
	public abstract void applyDefaults(Profile profile);

	/**
	 * Sets the player mode.
	 * @param mode Mode to set.
	 */
	public void setMode(final int mode)
	{
		this.mode = mode;
	}

	/**
	 * Tries the move.
	 * @param row Row in board.
	 * @param col Column in board.
	 * @return Move status.
	 */
	public abstract int tryMove(int row, int col);

	/**
	 * Plays the move.
	 * @param row Row in board.
	 * @param col Column in board.
	 * @return Move status.
	 */
	public abstract int playMove(int row, int col);

	/**
	 * Plays the move. The default implementation does nothing.
	 * @param row Row in board.
	 * @param col Column in board.
	 * @param doFreeze Passed on to the engine with the move.
	 * @return Move status.
	 */
	public int tryPlay(int row, int col, boolean doFreeze)
	{
		// Only subclasses that take the freeze flag override this; the rest return 0, which is not
		// 20, so the move counts as not accepted.
		return 0;
	}

	/**
	 * Handles the user passing.
	 */
	public abstract void handlePass();

	/**
	 * Handles the opponent passing.
	 */
	public abstract void handleOpponentPass();

	/**
	 * Resigns the game and notifies the opponent.
	 * @param playerName Name of the sender.
	 * @see #handleOpponentResign(String)
	 */
	public abstract void resign(String playerName);

	/**
	 * Accepts the opponent's resignation.
	 * @param playerName Name of the sender.
	 * @see #resign(String)
	 */
	public abstract void handleOpponentResign(String playerName);

	/**
	 * Loads game profile from opponent.
	 * @see #bindProfile(Profile)
	 */
	public abstract void loadProfile(Profile profile);

	/**
	 * Binds the profile proposed for the next game.
	 * @see #resume()
	 */
	public abstract void bindProfile(Profile profile);

	/**
	 * Starts a new game with the bound profile.
	 */
	public abstract void resume();

	/**
	 * Starts new game.
	 */
	public abstract void startGame();

	/**
	 * Refreshes the view.
	 * @see Player#update()
	 */
	public abstract void refresh();

	/**
	 * Updates the view.
	 * @see Player#refresh()
	 */
	public abstract void update();

	/**
	 * Cancels previous command, and sends corresponding command to opponent.
	 */
	public abstract void requestFinish();

	/**
	 * Handles the cancel request from the opponent.
	 */
	public abstract void handleFinishRequest();

	/**
	 * Places a stone and passes it to the opponent.
	 */
	public abstract void toggleGroup(int row, int col);

	/**
	 * Places a stone sent by the opponent.
	 * @see Player#toggleGroup(int, int)
	 */
	public abstract void handleOpponentToggleGroup(int row, int col);

	/**
	 * Declares the winner in the end of game.
	 */
	public abstract void declareWinner();

	/**
	 * Computes the final score in the end of game.
	 */
	public abstract void scoreGame();

	/**
	 * Continues the game and notifies the opponent.
	 */
	public abstract void declineFinish();

	/**
	 * Continues the game after the opponent's request.
	 */
	public abstract void handleFinishDeclined();

	/**
	 * Binds current profile to board.
	 * @param config Configuration to set.
	 */
	public abstract void setBoardProfile(Profile config);

}
