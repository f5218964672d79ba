package qnext.external.services.games.go.engine2;

import java.util.Random;

import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.data.MessageFactory;
import qnext.external.services.ui.filter.ItemFilter;

/**
 * Computer player that makes random moves.
 *
 */
public class RandomPlayer extends ForwardingPlayer
{
	/** Generator of random moves. */
	private final Random random;
	/** Active point row. */
	private int row;
	/** Active point column. */
	private int col;
	/** Size of board at hand. */
	private int boardSize;

	/**
	 * Creates a computer player.
	 * @param destination Sink for all events this engine generates.
	 * @param profile Options set.
	 */
	public RandomPlayer(final ItemFilter destination, final Profile profile)
	{
		// The first move is made only in setOpponent or bindProfile, never here.
		super(destination);
		random = new Random();
		boardSize = profile.getBoardSize();
		playsFirst = profile.getHandicap() != 0;
	}

	/**
	 * Does nothing.
	 * @return Always 0.
	 */
	@Override
	public int tryMove(final int row, final int col)
	{
		return 0;
	}

	/**
	 * Does nothing.
	 * @param row Row in board.
	 * @param col Column in board.
	 */
	@Override
	public void toggleGroup(final int row, final int col)
	{
	}

	/**
	 * Plays the move at the opponent.
	 * @param row Row in board.
	 * @param col Column in board.
	 */
	private int tryAt(final int row, final int col)
	{
		return opponent.playMove(row, col);
	}

	/**
	 * Sends pass to opponent.
	 */
	public void sendPass()
	{
		emit(MessageFactory.PASS_MESSAGE);
		opponent.handleOpponentPass();
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void handlePass()
	{
	}

	/**
	 * Resigns the game.
	 * @param playerName Ignored.
	 * @see #handleOpponentResign(String)
	 */
	public void giveUp(final String playerName)
	{
		emit(MessageFactory.createGiveUp(name));
		opponent.handleOpponentResign(name);
	}

	/**
	 * Does nothing.
	 * @param playerName Name of sender.
	 */
	@Override
	public void resign(final String playerName)
	{
	}

	/**
	 * Emits the opponent's move, then tries random points until one is accepted.
	 * Resigns if no move was accepted.
	 * @param row Opponent's move row.
	 * @param col Opponent's move column.
	 * @return Status of the last tried move.
	 */
	@Override
	public int playMove(final int row, final int col)
	{
		// Emits the opponent's move before choosing a reply.
		super.playMove(row, col);
		int status = 22;
		// Tries up to boardSize squared random points, for example 361 on a 19 board; points may
		// repeat, so some points may never be tried.
		for (int i = 0; i < boardSize * boardSize; i++)
		{
			do
			{
				this.row = random.nextInt(boardSize);
				this.col = random.nextInt(boardSize);
			}
			while (this.row > boardSize - 1 || this.col > boardSize - 1);
			status = tryAt(this.row, this.col);
			// 20: move accepted
			if (status == 20)
			{
				emit(MessageFactory.createCoord(this.row, this.col));
				return status;
			}
		}
		// Resigns when no random point was accepted.
		giveUp(name);
		return status;
	}

	/**
	 * Answers the opponent's pass with a pass.
	 * @see #sendPass()
	 */
	@Override
	public void handleOpponentPass()
	{
		// Emits the pass here and again in sendPass, so two pass messages are sent.
		emit(MessageFactory.PASS_MESSAGE);
		sendPass();
	}

	/**
	 * Emits the opponent's resignation.
	 */
	@Override
	public void handleOpponentResign(final String playerName)
	{
		emit(MessageFactory.createGiveUp(playerName));
	}

	/**
	 * Sets the opponent and makes the first move after a short pause if this player starts.
	 * @param opponent Opponent to set.
	 */
	@Override
	public void setOpponent(final Player opponent)
	{
		this.opponent = null;
		super.setOpponent(opponent);
		// Links both sides before the first move can be made.
		opponent.setOpponent(this);
		// Runs on a new thread after a 500 ms pause, so the first move is made outside the
		// caller's thread.
		new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						sleep(500);
					}
					catch (InterruptedException ie)
					{
						ie.printStackTrace();
					}
					if (playsFirst)
					{
						// The coordinates are only forwarded by super.playMove as the opponent's
						// move; the random reply follows.
						playMove(boardSize, boardSize);
					}
				}
			}.start();
	}

	/**
	 * Ignored.
	 * @see Player#reset()
	 */
	@Override
	public void reset()
	{
	}

	/**
	 * Ignored.
	 * @see Player#requestFinish()
	 */
	@Override
	public void requestFinish()
	{
	}

	/**
	 * Asks the opponent to score the game.
	 */
	@Override
	public void handleFinishRequest()
	{
		opponent.scoreGame();
	}

	/**
	 * Binds configuration to perform.
	 * @param config Profile to bind.
	 * @see Player#bindProfile(Profile)
	 * @see Player#resume()
	 */
	@Override
	public void bindProfile(final Profile config)
	{
		// The board size is updated before resume, so a later first move uses the new size.
		boardSize = config.getBoardSize();
		resume();
		if (config.getHandicap() != 0)
		{
			playMove(boardSize, boardSize);
		}
	}

}
