/*
 * Keeps one game's board (board[y][x]: 0 empty, 2 black, 1 white, 8 and 7 for stones marked dead),
 * the turn, the ko point and the prisoner counts. play calls tryMove, which walks each
 * neighbouring group through isGroupAlive to collect captures and detect ko and suicide without
 * placing a stone. On a legal status, play then sets the stone, removes the captures and swaps
 * turns. End-of-game marking goes through markDead, toggleGroup and toggleAllGroups, and
 * computeScore passes this board array to Board for counting.
 */
package qnext.external.services.games.go.engine;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import qnext.external.services.games.go.Log;
import qnext.external.services.games.go.board.geometry.BoardPoint;
import qnext.external.services.games.go.board.layout.StarPoints;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.ui.board.BoardPanel;

/**
 * Models a Go game: handicap placement, move validation, captures and scoring.
 * Colors: 2 black, 1 white.
 */
class Game {

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_TRACE = DEBUG && false;
    private int boardSize = 9;
    /**
     * Shared with Board during computeScore, which writes territory marks into it.
     */
    public int[][] board;
    /**
     * Black (2) moves first; swapTurn and load change turnColor and otherColor together.
     */
    private int turnColor = 2;
    private int otherColor = 1;
    private double komi = 0;
    /**
     * Scratch lists of BoardPoint filled during tryMove. groupStones holds the mover's visited
     * stones and candidates the opponent's; capturedStones holds opponent stones whose group has
     * no empty point. Only capturedStones is kept after tryMove, for play to remove.
     */
    private LinkedList groupStones;
    private LinkedList candidates;
    private LinkedList capturedStones;
    /**
     * Point of the single stone captured by the last legal move. Clearing happens on the next
     * legal move and in load, but not on pass.
     */
    private BoardPoint koPoint;
    private int blackPrisoners;
    private int whitePrisoners;
    private int blackTerritory;
    private int whiteTerritory;
    /**
     * The point being tried. isEmptyAt treats it as occupied, so the trial stone never counts as a
     * liberty of its neighbours. Outside a trial it holds boardSize, which is off the board.
     */
    private int lastX;
    private int lastY;
    private Board scorer;
    private int handicap;
    private int[][] handicapPoints;
    /**
     * Value 1 counts captures as prisoners and value 2 keeps prisoners at 0 for area counting; the
     * value is also passed to Board as its rule type.
     */
    private int ruleSet;
    private BoardPanel view;
    private int moveNumber = 1;

    /**
     * startGrid becomes the board itself, and handicap stones are written into it.
     */
    public Game(final BoardPanel view,
            final int[][] startGrid, final int handicap) {
        this.boardSize = startGrid.length;
        this.handicap = handicap;
        this.view = view;
        this.board = startGrid;
        placeHandicap(this.handicap);
        groupStones = new LinkedList();
        candidates = new LinkedList();
        capturedStones = new LinkedList();
        // Off-board sentinel, so isEmptyAt blocks no point until tryMove sets a real one.
        this.lastX = this.boardSize;
        this.lastY = this.boardSize;
    }

    public void setBoard(final int[][] board) {
        this.board = board;
        setBoardSize(board.length);
    }

    public int[] getScore() {
        return new int[]{this.blackPrisoners + this.blackTerritory, this.whitePrisoners + this.whiteTerritory};
    }

    public int getStone(final int x, final int y) {
        return 0;
    }

    private void placeHandicap(final int handicap) {
        // Uses the current boardSize, so callers set it first. A handicap of 0, 1 or above 9
        // places nothing and leaves black to move.
        handicapPoints = StarPoints.starPoints(this.boardSize);
        if (handicap > 0 && handicap <= 9 && handicap != 1) {
            // Places the first (handicap / 2) * 2 points. Handicap 2 gives opposite corners 0 and
            // 1, 4 gives all corners, 6 adds the left and right side points, and 8 adds all four
            // sides.
            for (int i = 0; i < (handicap / 2) * 2; i++) {
                this.board[this.handicapPoints[i][1]][this.handicapPoints[i][0]] = 2;
            }
            // The loop places an even number of stones; handicap 3 adds the third corner and
            // the other odd handicaps add the centre point, which is last in the list. For
            // example, 5 gives four corners plus the centre.
            if (handicap == 3) {
                this.board[this.handicapPoints[2][1]][this.handicapPoints[2][0]] = 2;
            } else if (handicap % 2 == 1) {
                this.board[this.handicapPoints[this.handicapPoints.length - 1][1]][this.handicapPoints[this.handicapPoints.length - 1][0]] =
                        2;
            }
            // Black already has its stones, so white moves next.
            swapTurn();
            view.refresh();
        }
    }

    /**
     * Checks a stone for the player to move at x, y.
     * Returns 25 if off the board, 23 if the point is taken,
     * 21 if it retakes a ko, 22 if it is suicide and 20 if legal.
     */
    private int tryMove(final int x, final int y) {
        boolean capturedLeft = false;
        boolean capturedUp = false;
        boolean capturedRight = false;
        boolean capturedDown = false;
        // Each alive flag ends true when that side gives the new stone no liberty: the edge, an
        // opponent stone, or a friendly group that isGroupAlive walked without finding an empty
        // point. It is false only for an empty neighbour or a friendly group with a liberty.
        boolean aliveLeft;
        boolean aliveUp;
        boolean aliveRight;
        boolean aliveDown;
        // Start index in candidates of the group walked for the current side; stones before it
        // belong to a group already copied to capturedStones.
        int startCandidates = 0;
        if (!isOnBoard(x, y)) {
            return 25;
        }
        if (!isEmptyAt(x, y)) {
            return 23;
        }
        // From here on, isEmptyAt treats the tried point as filled.
        lastX = x;
        lastY = y;
        capturedStones.clear();
        groupStones.clear();
        candidates.clear();
        if (isOnBoard(x - 1, y)) {
            if (isEmptyAt(x - 1, y)) {
                aliveLeft = false;
            } else if (this.board[y][x - 1] == turnColor) {
                if (!containsStone(x - 1, y, turnColor)) {
                    aliveLeft = isGroupAlive(x - 1, y, turnColor);
                } else {
                    aliveLeft = true;
                }
            } else {
                // isGroupAlive returns true for an opponent group with no empty point, so this
                // move captures it. An opponent stone already in candidates is not walked again.
                if (!containsStone(x - 1, y, otherColor)) {
                    capturedLeft = isGroupAlive(x - 1, y, otherColor);
                }
                aliveLeft = true;
            }
        } else {
            aliveLeft = true;
        }
        // A captured group's stones move to capturedStones. A group with a liberty can leave part
        // of its stones in candidates, and these are discarded.
        if (capturedLeft) {
            for (int i = startCandidates; i < candidates.size(); i++) {
                capturedStones.add(candidates.get(i));
            }
        } else {
            candidates.clear();
        }
        if (!candidates.isEmpty()) {
            startCandidates = candidates.size();
        }
        if (isOnBoard(x, y + 1)) {
            if (isEmptyAt(x, y + 1)) {
                aliveUp = false;
            } else if (this.board[y + 1][x] == turnColor) {
                // A friendly stone already in groupStones was reached from an earlier side, so its
                // group is not walked twice.
                if (!containsStone(x, y + 1, turnColor)) {
                    aliveUp = isGroupAlive(x, y + 1, turnColor);
                } else {
                    aliveUp = true;
                }
            } else {
                if (!containsStone(x, y + 1, otherColor)) {
                    capturedUp = isGroupAlive(x, y + 1, otherColor);
                }
                aliveUp = true;
            }
        } else {
            aliveUp = true;
        }
        try {
            if (capturedUp) {
                // Only stones from startCandidates on were just walked. The contains check stops
                // one stone from being added twice when two sides touch the same group.
                for (int i = startCandidates; i < candidates.size(); i++) {
                    if (!capturedStones.contains(candidates.get(i))) {
                        capturedStones.add(candidates.get(i));
                    }
                }
            } else {
                candidates.clear();
            }
        } catch (final NoSuchElementException ex) {
            candidates.clear();
        }
        startCandidates = 0;
        if (!candidates.isEmpty()) {
            startCandidates = candidates.size();
        }
        if (isOnBoard(x + 1, y)) {
            if (isEmptyAt(x + 1, y)) {
                aliveRight = false;
            } else if (this.board[y][x + 1] == turnColor) {
                if (!containsStone(x + 1, y, turnColor)) {
                    aliveRight = isGroupAlive(x + 1, y, turnColor);
                } else {
                    aliveRight = true;
                }
            } else {
                if (!containsStone(x + 1, y, otherColor)) {
                    capturedRight = isGroupAlive(x + 1, y, otherColor);
                }
                aliveRight = true;
            }
        } else {
            aliveRight = true;
        }
        try {
            if (capturedRight) {
                for (int i = startCandidates; i < candidates.size(); i++) {
                    if (!capturedStones.contains(candidates.get(i))) {
                        capturedStones.add(candidates.get(i));
                    }
                }
            } else {
                candidates.clear();
            }
        } catch (final NoSuchElementException ex) {
            candidates.clear();
        }
        startCandidates = 0;
        if (!candidates.isEmpty()) {
            startCandidates = candidates.size();
        }
        if (isOnBoard(x, y - 1)) {
            if (isEmptyAt(x, y - 1)) {
                aliveDown = false;
            } else if (this.board[y - 1][x] == turnColor) {
                if (!containsStone(x, y - 1, turnColor)) {
                    aliveDown = isGroupAlive(x, y - 1, turnColor);
                } else {
                    aliveDown = true;
                }
            } else {
                if (!containsStone(x, y - 1, otherColor)) {
                    capturedDown = isGroupAlive(x, y - 1, otherColor);
                }
                aliveDown = true;
            }
        } else {
            aliveDown = true;
        }

        try {
            if (capturedDown) {
                for (int i = startCandidates; i < candidates.size(); i++) {
                    if (!capturedStones.contains(candidates.get(i))) {
                        capturedStones.add(candidates.get(i));
                    }
                }
            } else {
                candidates.clear();
            }
        } catch (final NoSuchElementException ex) {
            candidates.clear();
        }
        // Ko: suppose the opponent's last move captured a single stone at 4,4. Playing at 4,4 now
        // in a way that would capture exactly one stone is refused, and this is checked before
        // suicide.
        if (null != koPoint) {
            final int elements = capturedStones.size();
            if (koPoint.getX() == x && koPoint.getY() == y && elements == 1) {
                return 21;
            }
        }
        // capturedStones stays for play; only the walk lists are cleared.
        groupStones.clear();
        candidates.clear();
        // Suicide: no side gave a liberty and nothing is captured.
        if (aliveLeft && !capturedLeft && aliveRight && !capturedRight && aliveUp && !capturedUp && aliveDown && !capturedDown) {
            return 22;
        }
        return 20;
    }

    private boolean isEmptyAt(final int x, final int y) {
        // The point under trial counts as filled. While tryMove checks 3,3, a walk through a
        // neighbour at 3,4 does not see 3,3 as a liberty.
        return this.board[y][x] == 0 && (x != this.lastX || y != this.lastY);
    }

    private boolean isOnBoard(final int x, final int y) {
        return x >= 0 && x < this.board[0].length && y >= 0 && y < this.board.length;
    }

    /**
     * Walks the group containing x,y and collects its stones: stones of the
     * player to move go to groupStones, the other player's to candidates.
     *
     * @param x    The x position of the starting point.
     * @param y    The y position of the starting point.
     * @param type The color of the group we are looking at.
     * @return False as soon as an empty point touches the group,
     *         true otherwise.
     */
    private boolean isGroupAlive(final int x, final int y, final int type) {
        // Stops at the first empty neighbour, so the lists may hold only part of a group that has
        // a liberty. The final alive is true whenever all four sides pass without finding one.
        // Recursion depth grows with group size.
        boolean alive;
        if (this.board[y][x] == turnColor) {
            addGroupStone(x, y);
        } else if (this.board[y][x] == otherColor) {
            addCandidate(x, y);
        } else {
            return false;
        }
        if (isOnBoard(x - 1, y)) {
            if (isEmptyAt(x - 1, y)) {
                return false;
            } else if (this.board[y][x - 1] == type && !containsStone(x - 1, y, type)) {
                alive = isGroupAlive(x - 1, y, type);
                if (!alive) {
                    return false;
                }
            } else {
                alive = true;
            }
        } else {
            alive = true;
        }
        if (isOnBoard(x, y + 1)) {
            if (isEmptyAt(x, y + 1)) {
                return false;
            } else if (this.board[y + 1][x] == type && !containsStone(x, y + 1, type)) {
                alive = isGroupAlive(x, y + 1, type);
                if (!alive) {
                    return false;
                }
            } else {
                alive = true;
            }
        } else {
            alive = true;
        }
        if (isOnBoard(x + 1, y)) {
            if (isEmptyAt(x + 1, y)) {
                return false;
            } else if (this.board[y][x + 1] == type && !containsStone(x + 1, y, type)) {
                alive = isGroupAlive(x + 1, y, type);
                if (!alive) {
                    return false;
                }
            } else {
                alive = true;
            }
        } else {
            alive = true;
        }
        if (isOnBoard(x, y - 1)) {
            if (isEmptyAt(x, y - 1)) {
                return false;
            } else if (this.board[y - 1][x] == type && !containsStone(x, y - 1, type)) {
                alive = isGroupAlive(x, y - 1, type);
                if (!alive) {
                    return false;
                }
            } else {
                alive = true;
            }
        } else {
            alive = true;
        }

        return alive;
    }

    private void addGroupStone(final int x, final int y) {
        groupStones.add(new BoardPoint(x, y));
    }

    private void addCandidate(final int x, final int y) {
        final BoardPoint point = new BoardPoint(x, y);
        // BoardPoint.equals compares coordinates, so a point reached twice is stored once.
        if (!candidates.contains(point)) {
            candidates.add(point);
        }
    }

    private boolean containsStone(final int x, final int y, final int type) {
        // Chooses the list by comparing type with turnColor, the same split isGroupAlive uses when
        // adding, and then scans it linearly.
        final LinkedList stonesList = (type == turnColor) ? groupStones : candidates;
        for (int i = 0; i < stonesList.size(); i++) {
            if (((BoardPoint) stonesList.get(i)).matches(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Play a move on the board at x, y.
     *
     * @param x  The x location on the board, 0 is left.
     * @param y  The y location on the board, 0 is top.
     * @param go true to update the view after a legal move
     * @return the status computed by tryMove, 20 if the move was played.
     */
    public int play(final int x, final int y, final boolean go) {

        final int status = tryMove(x, y);
        if (20 == status) {
            // A legal move clears the ko point that was set.
            if (null != koPoint) {
                this.koPoint = null;
            }
            // Any legal move that captures exactly one stone sets a new ko point at that stone.
            if (capturedStones.size() == 1) {
                final int kx = ((BoardPoint) capturedStones.getFirst()).getX();
                final int ky = ((BoardPoint) capturedStones.getFirst()).getY();
                this.koPoint = new BoardPoint(kx, ky);
            }
            // The stone is placed before the captures are removed. updateCaptures runs before
            // swapTurn, so turnColor still names the capturer.
            this.board[y][x] = turnColor;
            removeStones(capturedStones);
            updateCaptures(capturedStones.size());
            swapTurn();
            if (go) {
                view.setPoints(this.blackPrisoners, (double) this.whitePrisoners);
                view.setStone(x, y);
            }
        }
        // Runs for every status, so the trial point never stays set between calls.
        this.lastX = this.boardSize;
        this.lastY = this.boardSize;
        this.moveNumber++;
        return status;
    }

    private void removeStones(final LinkedList captiveStones) {
        for (int i = 0; i < captiveStones.size(); i++) {
            final BoardPoint stone = (BoardPoint) captiveStones.get(i);
            this.board[stone.getY()][stone.getX()] = 0;
        }
    }

    /**
     * Rule 1 credits the captures to the mover. Rule 2 keeps both counts at 0 because area
     * counting counts stones instead. Any other value records nothing.
     */
    private void updateCaptures(final int captures) {
        switch (ruleSet) {
            case 1:
                if (turnColor == 2) {
                    this.blackPrisoners += captures;
                } else if (turnColor == 1) {
                    this.whitePrisoners += captures;
                }
                break;
            case 2:
                this.blackPrisoners = this.whitePrisoners = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Only swaps the turn; koPoint and the board are left as they are.
     */
    public void pass() {
        swapTurn();
    }

    public int getTurnColor() {
        return turnColor;
    }

    public int getOtherColor() {
        return otherColor;
    }

    private void swapTurn() {
        final int last = this.turnColor;
        this.turnColor = this.otherColor;
        this.otherColor = last;

    }

    public double getKomi() {
        return komi;
    }

    public void setKomi(final double komi) {
        this.komi = komi;
    }

    /**
     * @return black and white scores, komi added to white
     */
    public double[] computeScore() {
        // Board works on this.board itself, so afterwards empty points hold its marks 4, 5 or 6,
        // and dead stones are back as 7 and 8.
        scorer = new Board(board, ruleSet);
        final int[] tempScore = scorer.countTerritory();
        final int wcp = scorer.getCapturedWhite(); // captured
        final int bcp = scorer.getCapturedBlack(); // captured
        // Dead white stones count for black and dead black stones for white, on top of prisoners,
        // and komi goes to white only. For example, 20 black territory, 2 prisoners and 1 dead
        // white stone give 23; 15 white territory plus 6.5 komi gives 21.5.
        tempScore[0] += wcp + this.blackPrisoners;
        tempScore[1] += bcp + this.whitePrisoners;
        final double[] score = new double[2];
        score[0] = tempScore[0];
        score[1] = tempScore[1] + this.komi;
        view.setPoints((int) score[0], score[1]);
        view.refresh();
        return score;
    }

    public void printBoard() {
        for (int y = 0; y < this.board.length; y++) {
            for (int x = 0; x < this.board[y].length; x++) {
                System.out.print(this.board[y][x]);
            }
            System.out.println();
        }
    }

    /**
     * Recursive flood fill of connected cells equal to from. Each changed cell no longer matches
     * from, so from must differ from to, or the recursion never ends. Depth can reach the number
     * of connected cells.
     */
    private void recolorGroup(final int x, final int y, final int from, final int to) {
        if (!isOnBoard(x, y)) {
            return;
        }
        if (board[y][x] != from) {
            return;
        }
        board[y][x] = to;
        recolorGroup(
                x - 1, y, from, to);
        recolorGroup(
                x, y + 1, from, to);
        recolorGroup(
                x + 1, y, from, to);
        recolorGroup(
                x, y - 1, from, to);
    }

    /**
     * Flips the group at x, y between live and dead: 2 with 8, and 1 with 7. Any other value
     * returns without refreshing the view.
     */
    public void toggleGroup(final int x, final int y) {
        switch (board[y][x]) {
            case 2:
                recolorGroup(
                        x, y, 2, 8);
                break;
            case 1:
                recolorGroup(
                        x, y, 1, 7);
                break;
            case 8:
                recolorGroup(
                        x, y, 8, 2);
                break;
            case 7:
                recolorGroup(
                        x, y, 7, 1);
                break;
            default:
                return;
        }
        view.refresh();
    }

    public void toggleAllGroups() {
        // Revives every dead mark cell by cell, with no group walk.
        for (int i = 0; i < this.board.length; ++i) {
            for (int j = 0; j < this.board.length; ++j) {
                switch (board[i][j]) {
                    case 8:
                        board[i][j] = 2;
                        break;
                    case 7:
                        board[i][j] = 1;
                        break;
                    default:
                        break;
                }
            }
        }
        view.refresh();
    }

    public void setRuleSet(final int rules) {
        this.ruleSet = rules;
    }

    public void setBoardSize(final int size) {
        this.boardSize = size;
        this.lastX = size;
        this.lastY = size;
    }

    /**
     * Resets the game from the profile. boardSize is set before the new board and placeHandicap,
     * and the turn is reset to black first so that a handicap hands the move to white.
     */
    public void load(final Profile profile) {
        setKomi(profile.getKomi());
        setRuleSet(profile.getRuleSet());
        final int oldBoardSize = this.boardSize;
        setBoardSize(profile.getBoardSize());
        this.turnColor = 2;
        this.otherColor = 1;
        this.board = new int[this.boardSize][this.boardSize];
        view.setStones(this.board);
        this.handicap = profile.getHandicap();
        placeHandicap(this.handicap);
        this.groupStones.clear();
        this.candidates.clear();
        this.capturedStones.clear();
        this.koPoint = null;
        this.blackPrisoners = this.whitePrisoners = this.blackTerritory = this.whiteTerritory = 0;
        view.setPoints(0, 0.0);
        // The cursor is sized for the larger of the old and new boards.
        view.setCursor(oldBoardSize > this.boardSize ? oldBoardSize : this.boardSize);
        this.moveNumber = 1;
    }

    /**
     * The parameter shadows the field: 2 marks every white group dead and 1 every black group.
     * Each later recolorGroup call on an already marked group finds 7 or 8 and returns.
     */
    public void markDead(final int turnColor) {
        for (int y = 0; y < this.board.length; ++y) {
            for (int x = 0; x < this.board.length; ++x) {
                if (turnColor == 2) {
                    recolorGroup(
                            x, y, 1, 7);
                } else if (turnColor == 1) {
                    recolorGroup(
                            x, y, 2, 8);
                }
            }
        }
        // lastX and lastY hold the board size after construction, setBoardSize and every play, so
        // this call stops at the bounds check. It recolours only if they name an empty point.
        recolorGroup(this.lastX, this.lastY, 0, (this.turnColor == 2) ? 7 : 8);
        view.setStone(this.boardSize, this.boardSize);
    }

    /**
     * Returns "black" or "white", or a marker carrying the raw value for any other number.
     */
    private static final String colorName(final int who) {
        if (2 == who) {
            return "black";
        } else if (1 == who) {
            return "white";
        }
        return "! Unknown" + who;
    }

    /**
     * Builds "actor color position" from the color to move and Log.formatDimensions for the
     * coordinates.
     */
    private final String describe(final String actor, final int x, final int y) {
        final StringBuilder builder = new StringBuilder(128);
        builder.append(actor);
        builder.append(' ');
        builder.append(colorName(turnColor));
        builder.append(' ');
        builder.append(Log.formatDimensions(x, y, boardSize));
        return builder.toString();
    }
}
