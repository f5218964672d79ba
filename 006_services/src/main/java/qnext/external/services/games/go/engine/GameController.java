/*
 * Connects a Game engine to a BoardPanel for one match. The constructor allocates a size-by-size
 * int grid from the profile, passes that same array to both the engine and the panel, then sets
 * komi and rule set on the engine. Moves go through evaluateMove, which clears the pass flag
 * before delegating. This lets pass() tell two passes in a row from a pass that follows a move.
 * Scoring, dead-stone marking and group toggling are forwarded to the engine unchanged.
 */
package qnext.external.services.games.go.engine;

import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.ui.board.BoardMouseHandler;
import qnext.external.services.games.go.ui.board.BoardPanel;

public class GameController {

    private static final boolean DEBUG = false;
    public static final int NONE = 0;
    public static final int BLACK = 1;
    public static final int WHITE = 2;
    public static final int PASS_LIMIT = 4;
    public static final int SMALL_BOARD = 5;
    public static final int MEDIUM_BOARD = 6;
    public static final int LARGE_BOARD = 7;
    public static final int MAX_DEPTH = 8;
    public static final int LEVEL_LOW = 20;
    public static final int LEVEL_MEDIUM = 21;
    public static final int LEVEL_HIGH = 22;
    public static final int LEVEL_EXPERT = 23;
    public static final int MODE_HUMAN = 24;
    public static final int MODE_AI = 25;
    private Game engine;
    private BoardPanel board;
    private int size;
    /**
     * True only when the previous action through this controller was a pass; any move resets it.
     */
    private boolean passed = false;

    public int[][] grid;

    public GameController(Profile profile, BoardPanel pBoard) {
        size = profile.getBoardSize();
        grid = new int[size][size];
        // The handicap goes to the engine at construction; komi and rules follow as separate
        // calls.
        engine = new Game(pBoard, grid, profile.getHandicap());

        engine.setKomi(profile.getKomi());
        engine.setRuleSet(profile.getRuleSet());
        pBoard.setStones(grid);
        this.board = pBoard;
    }

    public int play(int x, int y) {
        return evaluateMove(x, y, true);
    }

    public int evaluateMove(int pX, int pY, boolean human) {
        passed = false;
        return engine.play(pX, pY, human);
    }

    public int getSize() {
        return size;
    }

    public void setKomi(double value) {
        engine.setKomi(value);
    }

    public double[] computeScore() {
        return engine.computeScore();
    }

    public void pass() {

        if (passed) { // other player has pressed Pass right before
            passed = false;
            disableBoard();
            // (size, size) lies one past the last index on each axis, e.g. 19 on a 19x19 grid
            // indexed 0 to 18.
            board.setStone(size, size);  // indicating game is over
        } else {
            passed = true;
        }
        // Runs in both branches, so the engine also records the pass that ends the game.
        engine.pass();
    }

    public void setListener(BoardMouseHandler listener) {
        board.setMouseHandler(listener);
    }

    public void enableBoard() {
        board.setClickEnabled(true);
    }

    public void disableBoard() {
        board.setClickEnabled(false);
    }

    public void applyProfile(Profile profile) {

        // Only size is updated here; grid keeps the dimensions it was given in the constructor.
        this.size = profile.getBoardSize();
        engine.load(profile);
    }

    public int getOtherColor() {
        return engine.getOtherColor();
    }

    public void toggleGroup(int x, int y) {
        engine.toggleGroup(x, y);
    }

    public void resetStones() {
        engine.toggleAllGroups();
    }

    public void markDead(int color) {
        engine.markDead(color);
    }
}
