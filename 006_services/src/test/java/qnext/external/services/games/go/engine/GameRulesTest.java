package qnext.external.services.games.go.engine;

import static org.junit.Assert.assertEquals;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.session.GameScreen;
import qnext.external.services.games.go.ui.board.BoardPanel;
import qnext.services.api.BaseAPI;

/**
 * Rules of the engine: legal, occupied, off-board, suicide and ko moves, captures and prisoners,
 * handicap stones. Colours: 2 black (moves first), 1 white.
 */
public class GameRulesTest {

    private static BoardPanel view;

    @BeforeClass
    public static void makeView() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                view = new GameScreen(new JPanel(), new BaseAPI(null, "T"), GameScreen.MODE_EMBEDDED, new Profile())
                    .getBoardPanel();
            }
        });
    }

    /** Plays the moves {x, y} in turn, black first; returns the status of the last. */
    private static int play(Game game, int[]... moves) {
        int status = 0;
        for (int[] m : moves) {
            status = game.play(m[0], m[1], false);
        }
        return status;
    }

    private static Game game(int handicap) {
        Game game = new Game(view, new int[9][9], handicap);
        game.setRuleSet(1);
        return game;
    }

    @Test
    public void capturesAndRefusesOccupiedAndOffBoard() {
        Game game = game(0);
        assertEquals(20, play(game, new int[] {1, 0}, new int[] {0, 0}, new int[] {0, 1}));
        assertEquals(0, game.board[0][0]);
        assertEquals(1, game.getScore()[0]);
        assertEquals(23, play(game, new int[] {1, 0}));
        assertEquals(25, play(game, new int[] {9, 0}));
    }

    @Test
    public void refusesSuicide() {
        Game game = game(0);
        assertEquals(22, play(game, new int[] {8, 8}, new int[] {1, 0}, new int[] {8, 7}, new int[] {0, 1},
            new int[] {0, 0}));
        assertEquals(0, game.board[0][0]);
    }

    @Test
    public void refusesImmediateKoRecapture() {
        Game game = game(0);
        assertEquals(20, play(game, new int[] {1, 0}, new int[] {2, 0}, new int[] {0, 1}, new int[] {3, 1},
            new int[] {1, 2}, new int[] {2, 2}, new int[] {8, 8}, new int[] {1, 1}, new int[] {2, 1}));
        assertEquals(0, game.board[1][1]);
        assertEquals(21, play(game, new int[] {1, 1}));
        // after a move elsewhere by each side the ko may be taken back
        assertEquals(20, play(game, new int[] {8, 0}, new int[] {7, 7}, new int[] {1, 1}));
        assertEquals(0, game.board[1][2]);
    }

    /** A ko taken right after another single capture may not be taken back at once either. */
    @Test
    public void refusesKoRecaptureAfterAnotherSingleCapture() {
        int[][] grid = new int[9][9];
        // a ko at the top left and a lone white stone in the bottom right corner
        grid[0][1] = grid[1][0] = grid[2][1] = grid[1][2] = grid[8][7] = 2;
        grid[0][2] = grid[1][3] = grid[2][2] = grid[8][8] = 1;
        Game game = new Game(view, grid, 0);
        game.setRuleSet(1);
        assertEquals(20, play(game, new int[] {8, 7}, new int[] {1, 1}));
        assertEquals(0, game.board[1][2]);
        assertEquals(21, play(game, new int[] {2, 1}));
    }

    /** A group reached from two sides of the move is taken once. */
    @Test
    public void countsEachPrisonerOnce() {
        Game game = game(0);
        assertEquals(20, play(game, new int[] {0, 2}, new int[] {0, 0}, new int[] {2, 2}, new int[] {1, 0},
            new int[] {3, 0}, new int[] {2, 0}, new int[] {3, 1}, new int[] {0, 1}, new int[] {8, 8},
            new int[] {2, 1}, new int[] {1, 1}));
        assertEquals(5, game.getScore()[0]);
    }

    @Test
    public void placesHandicapStones() {
        int[][] expected = { {2, 2}, {3, 3}, {4, 4}, {5, 5}, {6, 6}, {7, 7}, {9, 9}, {1, 0} };
        for (int[] e : expected) {
            Game game = game(e[0]);
            int stones = 0;
            for (int[] row : game.board) {
                for (int cell : row) {
                    stones += (2 == cell) ? 1 : 0;
                }
            }
            assertEquals("handicap " + e[0], e[1], stones);
        }
        // with handicap white moves first
        assertEquals(1, game(2).getTurnColor());
    }
}
