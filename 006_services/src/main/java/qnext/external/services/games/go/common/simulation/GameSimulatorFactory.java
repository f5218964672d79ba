/*
 * Creates EventSource objects that feed simulated moves, either from a random generator or from a
 * replay of a GameHistory file. The choice comes from a spec looked up through Log.getString.
 * Creation failures are logged and yield null.
 */
package qnext.external.services.games.go.common.simulation;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;

import org.xml.sax.SAXException;

import qnext.external.services.games.go.Log;
import qnext.external.services.games.go.common.history.GameEvent;
import qnext.external.services.games.go.common.history.GameHistory;
import qnext.external.services.games.go.common.history.MoveEvent;

public final class GameSimulatorFactory {

	/**
	 * Whether simulated game events are enabled.
	 */
	private static final boolean enabled = true;

	private static final class RandomSimulator implements EventSource {
		private final int boardSize;
		private final Random random;

		private int turn;

		public RandomSimulator(final int boardSize) {
			super();
			this.boardSize = boardSize;
			this.random = new Random();
			reset();
		}

		/**
		 * Ignores the argument. The colour comes from the parity of turn, and reset sets turn to
		 * 1, so isWhite is false. Coordinates come from nextInt(boardSize), so a board of 9 gives
		 * values 0 to 8.
		 */
		public GameEvent nextEvent(final boolean playBlack) {
			final boolean isWhite = (0 == (turn & 1));
			final int x = random.nextInt(boardSize);
			final int y = random.nextInt(boardSize);
			return new MoveEvent(turn, isWhite, x, y, boardSize);
		}

		public void reset() {
			turn = 1;
		}
	}

	private static final class FileSimulator implements EventSource {
		private Enumeration events;
		private GameHistory reader;

		public FileSimulator(final File file, final int boardSize) //
				throws SAXException, IOException {
			super();
			reader = new GameHistory(file);
			// A history recorded on another board size is refused; createFromFile catches this and
			// returns null.
			if (reader.getBoardSize() != boardSize) {
				throw new IllegalArgumentException("Different size of boards: " + //
						(boardSize) + '/' + reader.getBoardSize());
			}
			reset();
		}

		/**
		 * Consumes events until it finds one whose isWhite equals the argument, logging and
		 * dropping the others. It returns null once the enumeration runs out, until reset fetches
		 * a new one from the reader.
		 */
		public GameEvent nextEvent(boolean playBlack) {
			GameEvent nextEvent = null;
			while (events.hasMoreElements()) {
				nextEvent = (GameEvent) events.nextElement();
				if (nextEvent.isWhite() == playBlack) {
					break;
				} else {
					Log.debug(Log.HISTORY,
							"Skip simulate event: " + nextEvent);
					nextEvent = null;
				}
			}
			return nextEvent;
		}

		public void reset() {
			events = reader.getEvents();

		}
	}

	public static final EventSource createFromSpec(final String spec,
			final int boardSize) {
		// A null lookup gives null. The value "random", in any case, picks the random source, and
		// any other value is taken as a file path.
		final String fileName = Log.getString(spec, null);
		if (null != fileName) {
			final EventSource result;
			if (fileName.equalsIgnoreCase("random")) {
				result = createRandom(boardSize);
			} else {
				result = createFromFile(new File(fileName), boardSize);
			}
			return result;
		} else {
			return null;
		}
	}

	public static final EventSource createFromFile(final File file,
			final int boardSize) {
		FileSimulator rv = null;
		try {
			rv = new FileSimulator(file, boardSize);
		} catch (final IOException e) {
			Log.logThrowableDetail(Log.SIMULATOR, e);
		} catch (final SAXException e) {
			Log.logThrowableDetail(Log.SIMULATOR, e);
		} catch (final Throwable e) {
			Log.logThrowable(Log.SIMULATOR, e);
		}
		return rv;
	}

	public static final EventSource createRandom(final int boardSize) {
		return new RandomSimulator(boardSize);
	}

}
