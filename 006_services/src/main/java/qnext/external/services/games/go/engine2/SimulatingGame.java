package qnext.external.services.games.go.engine2;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import qnext.external.services.games.go.Log;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.history.GameEvent;
import qnext.external.services.games.go.common.history.MoveEvent;
import qnext.external.services.games.go.common.simulation.EventSource;
import qnext.external.services.games.go.ui.board.BoardPanel;
import qnext.external.services.games.go.session.notify.GameDialogController;
import qnext.external.services.games.go.ui.table.HistoryPanel;

/**
 * Playing field with a computer moves simulator. Plays events from a source after a configurable delay.
 * After an illegal move it may retry, if configured to do so.
 *
 */
public class SimulatingGame extends BaseGame
{
	/** Move feed for simulation. */
	private final EventSource moveSource;
	/** Number of retries of generation after bad move. */
	private int illegalMoveCount = 0;

	/**
	 * Creates a game field.
	 * @param config Configuration.
	 * @param boardPanel Board panel.
	 * @param frame Frame and child controls.
	 * @param history History table panel.
	 * @param moveSource Move feed to use for generating moves.
	 */
	public SimulatingGame(final Profile config, final BoardPanel boardPanel, final GameDialogController frame,
		final HistoryPanel history, final EventSource moveSource)
	{
		super(config, boardPanel, frame, history);
		this.moveSource = moveSource;
	}

	/**
	 * Starts the game.
	 */
	@Override
	public void startGame()
	{
		// The source is reset before the game starts, so the first simulated move comes from a
		// fresh feed.
		moveSource.reset();
		super.startGame();
		// When the simulator plays second it waits for the first move, which reaches it through
		// playMove.
		if (false == isSecondMode())
		{
			scheduleSimulatedMove();
		}
	}

	/**
	 * Plays the move.
	 * @param row Row in board.
	 * @param col Column in board.
	 * @return Operation status.
	 */
	@Override
	public int playMove(final int row, final int col)
	{
		// Only an accepted move (status 20) schedules the simulator's reply.
		final int status = super.playMove(row, col);
		// 20: move accepted
		if (status == 20)
		{
			scheduleSimulatedMove();
		}
		return status;
	}

	/**
	 * Returns true if simulator is playing second, false otherwise.
	 * @return True / false.
	 */
	private boolean isSecondMode()
	{
		return getMode() == 2;
	}

	/**
	 * Schedules next move to play after delay.
	 */
	private void scheduleSimulatedMove()
	{
		// Delay in milliseconds from the property, default 2000, never below 100.
		final int delay = Math.max(Log.getInt("SimulateMoveDelay", 2000), 100);

		// A new one-shot timer per move; the listener stops it on its first firing, so each
		// schedule fires at most once.
		final Timer timer = new Timer(delay, null);
		timer.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent ae)
				{
					timer.stop();
					// The state is checked when the timer fires, not when it is scheduled, so a
					// game ended during the delay gets no simulated move.
					if ((true == turnActive) && (false == gameOver))
					{
						final GameEvent move = moveSource.nextEvent(isSecondMode());
						// A null event from the source ends the simulation quietly.
						if (null != move)
						{
							if (false == applySimulatedEvent(move))
							{
								if (Log.getBoolean("SimulateContinueOnIllegal", false))
								{
									// Retries on illegal moves are capped; the count is reset
									// after a success, so one bad run allows up to 21 retries.
									if (illegalMoveCount <= 20)
									{
										scheduleSimulatedMove();
										++illegalMoveCount;
									}
								}
							}
							else
							{
								illegalMoveCount = 0;
							}
						}
					}
				}
			});
		timer.start();
	}

	/**
	 * Applies the move chosen by simulator. Optionally displays a confirmation dialog.
	 * @param event Event to apply.
	 * @return True in success, false otherwise.
	 */
	private final boolean applySimulatedEvent(final GameEvent event)
	{
		boolean res = true;
		// Beeps before every simulated event, confirmed or not.
		Toolkit.getDefaultToolkit().beep();

		// With confirmation off the event is applied as if OK had been chosen.
		final int option = (Log.getBoolean("SimulateMoveConfirm", false))
			? JOptionPane.showConfirmDialog(null, "Simulate next event: '" + event + "'?")
			: JOptionPane.OK_OPTION;

		if (JOptionPane.OK_OPTION == option)
		{
			final int action = event.getAction();
			// 1: pass, 2: resign, 3: stone placement
			switch (action)
			{
				case 3:
					final Point pos = ((MoveEvent) event).getPosition();
					// A placement is treated as failed unless tryMove returns 20; this drives the
					// retry logic.
					res = tryMove(pos.x, pos.y) == 20;
					break;

				case 2:
					resign(name);
					break;

				case 1:
					handlePass();
					break;

				default:
					Log.log(Log.SIMULATOR, "Unknow action: " + action);
					break;
			}
		}
		else if (JOptionPane.NO_OPTION == option)
		{
			resign(name);
		}
		return res;
	}

}
