package qnext.external.services.games.go.engine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.data.Message;
import qnext.external.services.games.go.common.history.GameHistory;
import qnext.external.services.games.go.common.history.MoveEvent;
import qnext.external.services.games.go.common.simulation.GameSimulatorFactory;
import qnext.external.services.games.go.session.GameScreen;
import qnext.external.services.ui.filter.ItemFilter;
import qnext.services.api.BaseAPI;

/**
 * The local opponents, joined to the game as GoClient joins them: the random computer
 * player, and the simulated side that plays a game record.
 */
public class LocalOpponentsTest {

    /**
     * Copy-on-write because the test thread reads the list while other threads may still add to
     * it. The sink records every item and accepts it.
     */
    private final List<Object> sent = new CopyOnWriteArrayList<Object>();
    private final ItemFilter sink = new ItemFilter() {
        public boolean accept(Object item) {
            sent.add(item);
            return true;
        }

        public boolean accept(int index, Object item) {
            return accept(item);
        }
    };
    private GameScreen screen;

    /**
     * Runs the task on the Swing event thread and waits for it. The screen is made there on first
     * use. The result goes through a list because the Runnable can only reach final locals.
     */
    private <T> T onScreen(final Callable<T> task) throws Exception {
        final List<T> result = new ArrayList<T>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    if (null == screen) {
                        screen = new GameScreen(new JPanel(), new BaseAPI(null, "Ann"), GameScreen.MODE_EMBEDDED,
                            new Profile());
                    }
                    result.add(task.call());
                } catch (Exception e) {
                    // invokeAndWait hands this back wrapped in an InvocationTargetException, so a
                    // failing task fails the test.
                    throw new IllegalStateException(e);
                }
            }
        });
        return result.get(0);
    }

    @Test
    public void randomPlayerAnswersEachMove() throws Exception {
        final Profile profile = new Profile();
        final BaseGame game = onScreen(new Callable<BaseGame>() {
            public BaseGame call() {
                BaseGame game = new BaseGame(profile, screen.getBoardPanel(), screen.getDialogController(),
                    screen.getHistoryView());
                screen.setGameCallback(game);
                game.setMode(1);
                game.setName("Ann");
                // The computer player sends through the same sink, so its answer is counted in
                // sent.
                RandomPlayer ai = new RandomPlayer(sink, profile);
                ai.setMode(2);
                ai.setName("AI");
                ai.setOpponent(game);
                ai.bindProfile(profile);
                return game;
            }
        });
        int status = onScreen(new Callable<Integer>() {
            public Integer call() {
                return game.tryMove(4, 4);
            }
        });
        assertEquals(20, status);
        // the human's move and the computer's answer went out
        assertEquals(2, sent.size());
        assertTrue(sent.get(1) instanceof Message && "CO-ORD".equals(((Message) sent.get(1)).getPart(0)));
    }

    @Test
    public void simulatedSidePlaysTheRecord() throws Exception {
        GameHistory record = new GameHistory("sim", 9, new ArrayList());
        record.addEvent(new MoveEvent(1, false, 2, 3, 9));
        record.addEvent(new MoveEvent(2, true, 6, 6, 9));
        final File file = File.createTempFile("record", ".xml");
        file.deleteOnExit();
        record.save(file);
        onScreen(new Callable<Object>() {
            public Object call() {
                Profile profile = new Profile();
                BaseGame game = new SimulatingGame(profile, screen.getBoardPanel(), screen.getDialogController(),
                    screen.getHistoryView(), GameSimulatorFactory.createFromFile(file, 9));
                game.setMode(1);
                game.setName("Ann");
                ForwardingPlayer opponent = new ForwardingPlayer(sink);
                opponent.setMode(2);
                opponent.setName("Bob");
                opponent.setOpponent(game);
                game.setOpponent(opponent);
                game.startGame();
                return null;
            }
        });
        // The first move may arrive after onScreen returns. This polls every 100 ms and gives up
        // after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (sent.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // If nothing arrived, get(0) throws and the test fails.
        Message move = (Message) sent.get(0);
        // The record's first move (2, 3) goes out as "CO-ORD 02 03", each coordinate with two
        // digits.
        assertEquals("CO-ORD 02 03", move.getPart(0) + ' ' + move.getPart(1) + ' ' + move.getPart(2));
    }
}
