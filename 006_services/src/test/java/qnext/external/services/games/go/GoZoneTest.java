/*
 * Drives a Go zone end to end through its Swing panels, as a user would. Before each test a zone
 * host opens the server, two player clients and an observer client, and the test waits until all
 * of them are seated. Each test then clicks buttons, board intersections and dialog choices on the
 * event thread, finding components by their skin tags. Clients handle messages on their own
 * queues, so every action is followed by waitFor, which re-checks a condition on the event thread
 * until it holds or ten seconds pass. startGame records the board size that clickBoard needs to
 * turn intersections into pixels, so a game must be started before any board click.
 */
package qnext.external.services.games.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qnext.skin.InstanceQuery;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.external.services.table.selection.SelectionChangeEvent;
import qnext.external.services.table.selection.SelectionListener;
import qnext.external.services.ui.list.ListCellPanel;
import qnext.external.services.ui.model.NamedItem;
import qnext.external.services.ui.renderer.DefaultCellRenderer;
import qnext.services.DefaultClient;

/**
 * The Go zone as the launcher opens it: the server, two players (Ann black, Bob white) and an
 * observer (Cid) over the in-process link; each test plays through the clients' own panels.
 */
public class GoZoneTest {

    /**
     * Opened afresh for each test; clients are indexed in the order the host created them: 0 black
     * player, 1 white player, 2 observer, 3 a client added later.
     */
    private ZoneHost host;
    /**
     * Lines per side of the last started game; clickBoard divides the stone component's width by
     * it, so startGame must set it first.
     */
    private int boardSize;

    @Before
    public void open() throws Exception {
        // ZoneHost reads this list in a field initializer and gives clients the names in order, so
        // it must be set before open.
        System.setProperty("qnext.users", "Ann,Bob,Cid,Dee");
        // Frames are shown because tests dispatch window events to them and search showing
        // dialogs.
        host = ZoneHost.open("go", true);
        // Both conditions are needed: client 0 must see the white player and the observer must
        // have a white name, so seating has reached every client before a test acts.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Bob".equals(text(0, "Label.WhitePlayerName")) && text(2, "Label.WhitePlayerName").length() > 0;
            }
        });
    }

    @After
    public void close() throws Exception {
        // Disposing every window keeps the next test's dialog searches, which only look at showing
        // windows, from finding this test's dialogs.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            }
        });
    }

    /** The zone tells the host its names, flags, category, descriptions and icons. */
    @Test
    public void announcesZone() {
        // The cast holds only because the zone table's config entry for this zone builds a
        // GoConfiguration.
        GoConfiguration config = (GoConfiguration) host.configuration;
        assertEquals("Games", config.getInstancedCategory());
        assertEquals("The game of Go", config.getShortDescription());
        assertTrue(config.hasProperties() && config.isInstancedService() && false == config.isMainService());
        assertEquals("Go Client", host.clients.get(0).getName());
        assertEquals("Go Server", host.server.getName());
        assertNotNull(((GoService) host.server).getContactIcon());
    }

    /** Players seated, observer listed, names shown on every board. */
    @Test
    public void seatsPlayersAndObserver() throws Exception {
        // The black name is read on the white player's board (1) and the observer's (2); the
        // observer list on client 0 holds a NamedItem in its first cell.
        assertEquals("Ann", text(1, "Label.BlackPlayerName"));
        assertEquals("Ann", text(2, "Label.BlackPlayerName"));
        assertEquals("Bob", text(2, "Label.WhitePlayerName"));
        assertEquals("Cid", ((NamedItem) table(0, "Table.Observers").getValueAt(0, 0)).getName());
    }

    /** An observer's name cleared to blanks in an editable cell keeps the name. */
    @Test
    public void keepsObserverNameOnBlankEdit() throws Exception {
        JTable observers = table(0, "Table.Observers");
        // The cell takes its renderer settings from client 0's api, and is set up against the
        // observer table with its first item as the value.
        NameCell cell = new NameCell(new DefaultCellRenderer(((DefaultClient) host.clients.get(0)).api));
        cell.configureForTable(observers, observers.getValueAt(0, 0), true, true, 0, 0);
        // Three blanks stand for a cleared name; the edited value must still carry the old name.
        assertEquals("Cid", cell.edit("   ").getName());
    }

    /** Setting the anchor in the observer list ends with a settled selection event. */
    @Test
    public void settlesObserverAnchor() throws Exception {
        // A one-element array lets the anonymous listener store the adjusting flag of the last
        // event it saw.
        final boolean[] adjusting = new boolean[1];
        CellSelectionTable observers = (CellSelectionTable) table(0, "Table.Observers");
        observers.getCellSelectionModel().addSelectionListener(new SelectionListener() {
            public void selectionChanged(SelectionChangeEvent event) {
                adjusting[0] = event.getValueIsAdjusting();
            }
        });
        observers.getCellSelectionModel().setAnchorIndex(0, 0);
        assertFalse(adjusting[0]);
    }

    /** A new game is proposed and accepted, stones are played, captured and refused. */
    @Test
    public void playsAGame() throws Exception {
        // Size index 0 is the board that walls fills with nine rows; handicap, komi and rules take
        // their first items.
        startGame(0, 0, 0, 0);
        // black 1,0 / white 0,0 / black 0,1 captures the corner stone
        play(0, 1, 0, 1);
        // The last argument is the expected row count of the move history after the move, so each
        // play waits for its own move and not a stale one.
        play(1, 0, 0, 2);
        play(0, 0, 1, 3);
        // Mark 0 is an empty point, checked on both players' boards and the observer's.
        assertEquals(0, mark(0, 0, 0));
        assertEquals(0, mark(1, 0, 0));
        assertEquals(0, mark(2, 0, 0));
        // The captured corner stone is black's one prisoner.
        assertEquals("1", text(0, "Label.BlackPlayerPoints"));
        // white may not play on a stone
        click(1, "Button.Pass");
        waitFor(statusIs(0, "Bob has passed."));
        clickBoard(0, 1, 0);
        waitFor(statusIs(0, "Illegal move."));
        // Four rows: three stones and the pass; the refused click adds none.
        assertEquals(4, table(1, "Table.MoveHistory").getRowCount());
    }

    /** A declined proposal leaves the proposer told and no game started. */
    @Test
    public void declinesNewGame() throws Exception {
        // The proposal dialog opens asynchronously, so the test waits until its OK button can be
        // found.
        click(0, "Button.Play");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return null != dialogButton("PLGOCFG.Button.Ok");
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialogButton("PLGOCFG.Button.Ok").doClick();
            }
        });
        // The opponent's question is found by its text; Cancel declines the proposal.
        answer("wants to start a new game", "Cancel");
        waitFor(statusIs(0, "Bob refused to start a new game."));
    }

    /** Handicap and komi set up the board; two passes, a dead stone, Japanese score. */
    @Test
    public void scoresJapanese() throws Exception {
        // Komi index 1 shows as 0.5 on the white player's board.
        startGame(0, 0, 1, 0);
        assertEquals("Komi: 0.5", text(1, "Label.Komi"));
        // After the 18 wall moves black owns columns 0 to 3 (36 points) and white columns 6 to 8
        // (27 points).
        walls();
        click(0, "Button.Pass");
        waitFor(statusIs(1, "Ann has passed."));
        // the white stone inside black's area, marked dead after the passes
        play(1, 1, 1, 20);
        click(0, "Button.Pass");
        waitFor(statusIs(1, "Ann has passed."));
        click(1, "Button.Pass");
        waitFor(statusIs(0, "Bob has passed."));
        // With two passes in a row the game enters marking: black's click marks the white stone
        // dead, shown as mark 7 on white's board.
        clickBoard(0, 1, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return 7 == mark(1, 1, 1);
            }
        });
        // Done asks the opponent to agree; Yes ends the game.
        click(0, "Button.FinishGame");
        answer("pressed Done", "Yes");
        waitFor(statusIs(0, "Ann has won!"));
        assertEquals("Ann has won!", text(1, "Label.Status"));
        // Black: 36 points of territory plus the dead stone taken as a prisoner gives 37; white:
        // 27 points plus 0.5 komi gives 27.5.
        assertEquals("37", text(0, "Label.BlackPlayerPoints"));
        assertEquals("27.5", text(0, "Label.WhitePlayerPoints"));
    }

    /** Chinese rules count stones and territory as soon as both pass. */
    @Test
    public void scoresChinese() throws Exception {
        // Rules index 1 is Chinese, as savesZoneSettings shows through its preview label.
        startGame(0, 0, 0, 1);
        walls();
        click(0, "Button.Pass");
        waitFor(statusIs(1, "Ann has passed."));
        click(1, "Button.Pass");
        // Under these rules the two passes end the game at once, with no marking or Done step.
        waitFor(statusIs(0, "Ann has won!"));
        // Stones plus territory: black 9 wall stones plus 36 gives 45; white 9 plus 27 gives 36,
        // with komi index 0.
        assertEquals("45", text(1, "Label.BlackPlayerPoints"));
        assertEquals("36", text(1, "Label.WhitePlayerPoints"));
    }

    /** Resigning ends the game for both players and the observer. */
    @Test
    public void resigns() throws Exception {
        startGame(0, 0, 0, 0);
        // Black plays one stone so a game is under way; then white resigns.
        play(0, 4, 4, 1);
        click(1, "Button.Resign");
        waitFor(statusIs(0, "Ann has won!"));
        waitFor(statusIs(2, "Ann has won!"));
    }

    /** After a resignation the observer still watches the next game, with no Resign of its own. */
    @Test
    public void observerStaysObserverAfterResign() throws Exception {
        // The second startGame checks that a game can start again after a resignation.
        startGame(0, 0, 0, 0);
        click(1, "Button.Resign");
        waitFor(statusIs(2, "Ann has won!"));
        startGame(0, 0, 0, 0);
        // This status means the new game has reached the observer and black is to move.
        waitFor(statusIs(2, "Ann's turn."));
        assertFalse(((AbstractButton) find(panel(2), "Go.Client.Button.Resign")).isEnabled());
    }

    /** Timed notifications in the notification line, and the sound toggle. */
    @Test
    public void notifiesAndTogglesSound() throws Exception {
        // The resignation also reaches client 0's notification field, which the test polls.
        startGame(0, 0, 0, 0);
        click(1, "Button.Resign");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Bob has resigned.".equals(notification(0));
            }
        });
        // Each click flips the toggle's selected state, checked both ways.
        click(0, "Button.SoundToggle");
        assertTrue(((AbstractButton) find(panel(0), "Go.Client.Button.SoundToggle")).isSelected());
        click(0, "Button.SoundToggle");
        assertFalse(((AbstractButton) find(panel(0), "Go.Client.Button.SoundToggle")).isSelected());
    }

    /** Done and Resign are off until a game starts. */
    @Test
    public void noDoneOrResignBeforeGame() throws Exception {
        // Only clients 0 and 1 are players; no game has been started here.
        for (int client = 0; client < 2; client++) {
            assertFalse(((AbstractButton) find(panel(client), "Go.Client.Button.FinishGame")).isEnabled());
            assertFalse(((AbstractButton) find(panel(client), "Go.Client.Button.Resign")).isEnabled());
        }
    }

    /** The observer is told which player left. */
    @Test
    public void tellsObserverWhoLeft() throws Exception {
        // The closing event runs the host's window listener, which closes the client and tells the
        // server that its thread left.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Window ann = SwingUtilities.getWindowAncestor(panel(0));
                ann.dispatchEvent(new WindowEvent(ann, WindowEvent.WINDOW_CLOSING));
            }
        });
        waitFor(statusIs(2, "Ann left the game."));
    }

    /** A late observer gets the moves so far; a leaving player is told to all. */
    @Test
    public void replaysMovesToLateObserverAndTellsLeave() throws Exception {
        // Arguments: proposer 0, size index 1 (13 lines), handicap index 1, komi 0, rules 0.
        startGame(0, 1, 1, 0, 0);
        // 13x13 with handicap 2: black stones on two star points, white starts
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Black's handicap stones show as mark 2 on the white player's and the observer's
                // boards, and the status names the white player because white moves first.
                return 2 == mark(1, 9, 3) && 2 == mark(2, 3, 9) && text(1, "Label.Status").startsWith("Bob");
            }
        });
        // White's 4,4 is move 1 and black's 3,3 is move 2.
        play(1, 4, 4, 1);
        play(0, 3, 3, 2);
        // A fourth client joins mid-game with empty profile data and becomes a second observer.
        host.addClient("Dee", "", true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The late client must show the replayed stones and a handicap stone, and client
                // 0's observer list must hold two rows.
                return 1 == mark(3, 4, 4) && 2 == mark(3, 3, 3) && 2 == mark(3, 9, 3)
                    && 2 == table(0, "Table.Observers").getRowCount();
            }
        });
        // Closing the white player's frame removes that client from the game.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Window bob = SwingUtilities.getWindowAncestor(panel(1));
                bob.dispatchEvent(new WindowEvent(bob, WindowEvent.WINDOW_CLOSING));
            }
        });
        // The remaining player returns to waiting, while the observer is told who left.
        waitFor(statusIs(0, "Waiting for an opponent..."));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return text(2, "Label.Status").equals("Bob left the game.");
            }
        });
    }

    /** A client opened with an unreadable stored profile still shows the game. */
    @Test
    public void opensWithUnreadableProfile() throws Exception {
        // The added client's descriptor carries data that is not a profile; its board must still
        // show the seated white player.
        host.addClient("Dee", "not a profile", true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Bob".equals(text(3, "Label.WhitePlayerName"));
            }
        });
    }

    /** The properties dialog changes the preview board and the saved profile. */
    @Test
    public void savesZoneSettings() throws Exception {
        // All steps run in one event-thread task, so the dialog's combo boxes are looked up right
        // after showProperties returns.
        final GoConfiguration config = (GoConfiguration) host.configuration;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                config.showProperties(null);
                ((JComboBox) dialogItem("PLGOCFG.ComboBox.Board.Size")).setSelectedIndex(1);
                ((JComboBox) dialogItem("PLGOCFG.ComboBox.Rules")).setSelectedIndex(1);
                // Size index 1 and rules index 1 appear in the saved data as board size 13 and
                // rule set 2.
                dialogButton("PLGOCFG.Button.Ok").doClick();
                config.saveConfiguration();
            }
        });
        // The saved data is the failure message, so a failing assertion shows what was written.
        assertTrue(config.data, config.data.contains("boardSize=\"13\""));
        assertTrue(config.data, config.data.contains("ruleSet=\"2\""));
        // The preview panel is searched directly, since no client panel is involved.
        assertEquals("Rules: Chinese", text(config.layoutComponent, "Label.Rules"));
    }

    /** An unreadable stored profile gives the preview the default settings. */
    @Test
    public void previewsUnreadableProfile() throws Exception {
        // A configuration built here and not by the host; it borrows the host configuration's api.
        final GoConfiguration config = new GoConfiguration();
        config.api = host.configuration.api;
        final JPanel layout = new JPanel();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // An unreadable profile with empty server data must fall back to the default
                // rules, Japanese.
                config.initializeConfiguration(layout, "not a profile", "");
            }
        });
        assertEquals("Rules: Japanese", text(layout, "Label.Rules"));
    }

    /** The page of the new-zone wizard gives the zone its profile. */
    @Test
    public void savesWizardPage() throws Exception {
        // Size index 2 is saved as 19 lines.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                host.showWizard(null);
                ((JComboBox) dialogItem("PLGOCFG.ComboBox.Board.Size")).setSelectedIndex(2);
                // Next on the zone's page calls performNext, which stores the page's data into the
                // host's configuration.
                for (Window w : Window.getWindows()) {
                    AbstractButton next = w.isShowing() ? (AbstractButton) findText(w, "Next >") : null;
                    if (null != next) {
                        next.doClick();
                    }
                }
            }
        });
        assertTrue(host.configuration.data, host.configuration.data.contains("boardSize=\"19\""));
    }

    /** Black builds the wall x=4, white the wall x=5 (18 moves). */
    private void walls() throws Exception {
        // Black moves first, so its stone in row y is move 2y+1 and white's is 2y+2; for example
        // row 8 gives moves 17 and 18.
        for (int y = 0; y < 9; y++) {
            play(0, 4, y, 2 * y + 1);
            play(1, 5, y, 2 * y + 2);
        }
    }

    /** The proposer asks for a new game with the items of the boxes; the other accepts. */
    private void startGame(int proposer, int handicap, int komi, int rules) throws Exception {
        // Size index 0, the first board size.
        startGame(proposer, 0, handicap, komi, rules);
    }

    private void startGame(int proposer, final int size, final int handicap, final int komi, final int rules)
        throws Exception {
        // The size index picks the line count from the profile's table; index 1 is 13, as
        // replaysMovesToLateObserverAndTellsLeave shows.
        boardSize = Profile.BOARD_SIZES[size];
        click(proposer, "Button.Play");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return null != dialogButton("PLGOCFG.Button.Ok");
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JComboBox) dialogItem("PLGOCFG.ComboBox.Board.Size")).setSelectedIndex(size);
                ((JComboBox) dialogItem("PLGOCFG.ComboBox.Handicap")).setSelectedIndex(handicap);
                ((JComboBox) dialogItem("PLGOCFG.ComboBox.Komi")).setSelectedIndex(komi);
                ((JComboBox) dialogItem("PLGOCFG.ComboBox.Rules")).setSelectedIndex(rules);
                dialogButton("PLGOCFG.Button.Ok").doClick();
            }
        });
        // The opponent's question is found by its text; OK accepts.
        answer("wants to start a new game", "OK");
        // Waiting for a turn status on client 0 makes sure the started game reached the proposer
        // before any move.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(0, "Label.Status").endsWith("'s turn.");
            }
        });
    }

    /** Plays x, y on the client and waits until every board shows the stone. */
    private void play(int client, final int x, final int y, final int moves) throws Exception {
        // Only the two players and the first observer are checked; a later client is waited for
        // separately.
        clickBoard(client, x, y);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return 0 != mark(0, x, y) && 0 != mark(1, x, y) && 0 != mark(2, x, y)
                    && moves == table(0, "Table.MoveHistory").getRowCount()
                    && moves == table(1, "Table.MoveHistory").getRowCount();
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline for the whole wait.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            final Boolean[] ok = new Boolean[1];
            final Callable<Boolean> c = condition;
            // The condition reads Swing components, so it runs on the event thread; the test
            // thread only sleeps between tries.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        ok[0] = c.call();
                    } catch (Exception e) {
                        // A condition that throws, such as a missing component, counts as not yet
                        // met.
                        ok[0] = Boolean.FALSE;
                    }
                }
            });
            if (ok[0].booleanValue()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // On timeout the error lists each client's status to show where the game stalled.
                StringBuilder state = new StringBuilder("timed out; status:");
                for (int i = 0; i < host.clients.size(); i++) {
                    state.append(" [").append(text(i, "Label.Status")).append(']');
                }
                throw new AssertionError(state.toString());
            }
            // Polls every 50 ms.
            Thread.sleep(50);
        }
    }

    private String notification(int client) {
        return ((JTextField) find(panel(client), "Go.Client.TextField.Notifications")).getText();
    }

    private Callable<Boolean> statusIs(final int client, final String status) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return status.equals(text(client, "Label.Status"));
            }
        };
    }

    /**
     * Tags of client components all start with "Go.Client.", so callers pass only the rest of the
     * key.
     */
    private void click(final int client, final String key) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((AbstractButton) find(panel(client), "Go.Client." + key)).doClick();
            }
        });
    }

    /** Clicks the intersection x, y of the client's board. */
    private void clickBoard(final int client, final int x, final int y) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Component stones = stones(client);
                // Intersection x is hit at its cell's center: with a 360-pixel board of 9 lines a
                // cell is 40 pixels and x 1 lands at 60.
                double cell = stones.getWidth() / (double) boardSize;
                stones.dispatchEvent(new MouseEvent(stones, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    (int) ((x + 0.5) * cell), (int) ((y + 0.5) * cell), 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    /** Stone mark at x, y of the client's board (1 white, 2 black). */
    private int mark(int client, int x, int y) throws Exception {
        // getMark is reached by reflection, so the test needs no compile-time type for the stone
        // component.
        Component stones = stones(client);
        Method getMark = stones.getClass().getMethod("getMark", int.class, int.class);
        // getMethod finds only public methods; setAccessible lets invoke call it even when the
        // component's own class is not public.
        getMark.setAccessible(true);
        return ((Integer) getMark.invoke(stones, x, y)).intValue();
    }

    private Component stones(int client) {
        // The stone component is the first child of the paint panel.
        JComponent paint = (JComponent) find(panel(client), "Go.Client.Panel.Paint");
        return paint.getComponent(0);
    }

    /** A button of a shown skin dialog. */
    private static AbstractButton dialogButton(String key) {
        return (AbstractButton) dialogItem(key);
    }

    /**
     * Searches only showing dialogs, depth first, and returns the first tagged match or null; the
     * waits for the OK button rely on the null.
     */
    private static Component dialogItem(String key) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog) {
                Component c = find(((JDialog) w).getContentPane(), key);
                if (null != c) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Presses the button of the shown question holding the text. */
    private void answer(final String text, final String button) throws Exception {
        // The array carries the found button out of the polling callable to the event-thread click
        // that follows.
        final AbstractButton[] found = new AbstractButton[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof JDialog) {
                        // Only the first option pane in each dialog is checked.
                        JOptionPane pane = (JOptionPane) findType(((JDialog) w).getContentPane(), JOptionPane.class);
                        // String.valueOf also copes with a message that is not a string.
                        if (null != pane && String.valueOf(pane.getMessage()).contains(text)) {
                            found[0] = (AbstractButton) findText(pane, button);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                found[0].doClick();
            }
        });
    }

    /**
     * Depth-first search in component order; returns the first instance of the type, or null.
     */
    private static Component findType(Container root, Class type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return c;
            }
            Component found = c instanceof Container ? findType((Container) c, type) : null;
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first button whose label equals the text exactly, or null.
     */
    private static Component findText(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return c;
            }
            Component found = c instanceof Container ? findText((Container) c, text) : null;
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    private JComponent panel(int client) {
        return ((DefaultClient) host.clients.get(client)).component;
    }

    /**
     * Matches components tagged through InstanceQuery; searched depth first, the first match wins.
     */
    private static Component find(Container root, String key) {
        for (Component c : root.getComponents()) {
            if (c instanceof InstanceQuery && key.equals(((InstanceQuery) c).getFrameComponent().getTag())) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, key);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    private String text(int client, String key) {
        return text(panel(client), key);
    }

    /**
     * An absent component gives an empty string rather than an exception, so waits on a label keep
     * polling until it appears.
     */
    private static String text(Container panel, String key) {
        Component c = find(panel, "Go.Client." + key);
        // the label may show a shortened text; its tool tip holds the whole
        return null == c ? "" : String.valueOf(null != ((JLabel) c).getToolTipText()
            ? ((JLabel) c).getToolTipText() : ((JLabel) c).getText());
    }

    private JTable table(int client, String key) {
        return (JTable) find(panel(client), "Go.Client." + key);
    }

    /** A name cell that edits, as an editor of the list would use it. */
    private static class NameCell extends ListCellPanel {
        NameCell(DefaultCellRenderer settings) {
            super(true, 0, settings, settings);
        }

        /**
         * The text is put in the cell's field, then the cell is asked for its edited value, as an
         * editor of the list would do.
         */
        NamedItem edit(String text) {
            textField.setText(text);
            return getEditedValue();
        }
    }
}
