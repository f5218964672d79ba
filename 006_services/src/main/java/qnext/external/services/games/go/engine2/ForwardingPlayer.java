/*
 * Translates calls between a local player and the other side of a connection. Each method that
 * starts an action on this side calls the opponent's matching handler, for example tryMove calls
 * playMove and resign calls handleOpponentResign. Each method the opponent calls back on this side
 * turns the event into an object and hands it to the sink through emit. Both directions rely on
 * the opponent field, so setOpponent has to be called before any game command is used.
 */
package qnext.external.services.games.go.engine2;

import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.data.MessageFactory;
import qnext.external.services.ui.filter.ItemFilter;

/**
 * Player that passes commands to its opponent and emits its events to a sink.
 */
public class ForwardingPlayer extends Player
{
	/**
	 * Receives every emitted object: a message constant, a coordinate or give-up message built by
	 * MessageFactory, or a Profile passed as is.
	 */
	private final ItemFilter sink;

	public ForwardingPlayer(ItemFilter sink)
	{
		this.sink = sink;
	}

	@Override
	public int tryMove(final int row, final int col)
	{
		return opponent.playMove(row, col);
	}

	/**
	 * Goes through the opponent's tryPlay, whose Player default returns 0 without playing;
	 * OfflineGame overrides it to evaluate the move.
	 */
	public int tryMoveChecked(int row, int col, boolean doFreeze)
	{
		return opponent.tryPlay(row, col, doFreeze);
	}

	@Override
	public int playMove(final int row, final int col)
	{
		// The move is only reported to the sink, so the returned status is always 0.
		emit(MessageFactory.createCoord(row, col));
		return 0;
	}

	@Override
	public void handlePass()
	{
		opponent.handleOpponentPass();
	}

	@Override
	public void handleOpponentPass()
	{
		emit(MessageFactory.PASS_MESSAGE);
	}

	@Override
	public void resign(final String playerName)
	{
		opponent.handleOpponentResign(playerName);
	}

	@Override
	public void handleOpponentResign(final String playerName)
	{
		emit(MessageFactory.createGiveUp(opponent.getName()));
	}

	@Override
	public void loadProfile(final Profile config)
	{
		opponent.bindProfile(config);
	}

	@Override
	public void bindProfile(final Profile config)
	{
		emit(config);
	}

	@Override
	public void resume()
	{
		opponent.startGame();
	}

	@Override
	public void startGame()
	{
		emit(MessageFactory.ACCEPT_NEW_GAME_MESSAGE);
	}

	@Override
	public void refresh()
	{
		opponent.update();
	}

	@Override
	public void update()
	{
		emit(MessageFactory.DECLINE_NEW_GAME_MESSAGE);
	}

	@Override
	public void requestFinish()
	{
		opponent.handleFinishRequest();
	}

	@Override
	public void handleFinishRequest()
	{
		emit(MessageFactory.FINISH_GAME_MESSAGE);
	}

	@Override
	public void toggleGroup(final int row, final int col)
	{
		opponent.handleOpponentToggleGroup(row, col);
	}

	@Override
	public void handleOpponentToggleGroup(final int row, final int col)
	{
		emit(MessageFactory.createDeadCoords(row, col));
	}

	@Override
	public void declineFinish()
	{
		opponent.handleFinishDeclined();
	}

	@Override
	public void handleFinishDeclined()
	{
		emit(MessageFactory.DECLINE_FINISH_GAME_MESSAGE);
	}

	@Override
	public void setBoardProfile(final Profile config)
	{
		// Pairs with applyDefaults, which emits the profile unchanged, just as loadProfile pairs
		// with bindProfile.
		opponent.applyDefaults(config);
	}

	@Override
	public void applyDefaults(final Profile config)
	{
		emit(config);
	}

	@Override
	public void declareWinner()
	{
		opponent.scoreGame();
	}

	@Override
	public void scoreGame()
	{
		emit(MessageFactory.ACCEPT_FINISH_GAME_MESSAGE);
	}

	@Override
	public void reset()
	{
		// Every forwarding method uses opponent, so setOpponent must run again before any of them
		// is called after this.
		opponent = null;
	}


	protected final void emit(final Object content)
	{
		sink.accept(content);
	}

}
