/*
 * Scores a finished position in place on the caller's grid. countTerritory can lift dead stones,
 * flood-fills each empty region through evaluateRegion and fillRegion, counts the territory marks
 * and then puts the dead stones back. evaluateRegion marks the cells it reaches with 9, and
 * fillRegion turns every 9 on the grid into the region's mark, so the two run as a pair, one
 * region at a time. The grid array is held, not copied, so after countTerritory the former empty
 * cells keep their marks 4, 5 or 6.
 */
package qnext.external.services.games.go.engine;

/**
 * Counts territory on a board grid. Cell values: 0 empty, 1 white, 2 black,
 * 4 white territory, 5 black territory, 6 neutral, 7 dead white,
 * 8 dead black, 9 visited while filling a region.
 */
class Board {
    private static final int DEFAULT_SIZE = 9;

    /**
     * Indexed grid[y][x]. The loops take grid.length for both axes, so they cover a square grid.
     */
    private int[][] grid;
    /**
     * capturedBlack and capturedWhite count the dead stones (8 and 7) lifted by countTerritory.
     * They are not reset when a call starts, so repeated calls on one instance add up unless rule
     * type 2 zeroes them.
     */
    private int capturedBlack;
    private int capturedWhite;
    /**
     * Holds the rule type from the constructor or setTurn; countTerritory acts only on the values
     * 1 and 2.
     */
    private int turn;
    private static final boolean DEBUG = false;

    public Board(int[][] board, int ruleType) {
        this.grid = board;
        this.turn = ruleType;
    }

    /**
     * Returns {black, white}. Black counts cells marked 5 and white counts cells marked 4; under
     * rule type 2 each side also gets every live stone of its color. For example, 12 black
     * territory cells and 20 black stones give 32.
     */
    public int[] countTerritory() {
        int[] score = new int[2];
        // Copy of the lifted dead stones, used to restore them after the fill; it stays all zero
        // unless the rule type is 1 or 2.
        int[][] deadStones = new int[grid.length][grid.length];

        // Rule types 1 and 2 lift dead stones off the grid for the fill. Under rule type 1 they
        // count as captures: a dead white stone adds to capturedWhite, which the caller gives to black.
        if (turn == 1 || turn == 2) {
            for (int y = 0; y < grid.length; ++y) {
                for (int i = 0; i < grid.length; ++i) {
                    switch (grid[y][i]) { // Remove dead stones
                        case 7:
                            ++capturedWhite;
                            deadStones[y][i] = grid[y][i];
                            grid[y][i] = 0;
                            break;
                        case 8:
                            ++capturedBlack;
                            deadStones[y][i] = grid[y][i];
                            grid[y][i] = 0;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Only cells still at 0 start a fill, because cells reached by an earlier region already
        // hold a mark; so each region is evaluated once.
        for (int y = 0; y < grid.length; ++y) {
            for (int x = 0; x < grid.length; ++x) {
                if (grid[y][x] == 0) {
                    fillRegion(evaluateRegion(x, y));
                }
            }
        }
        for (int y = 0; y < grid.length; ++y) {
            for (int i = 0; i < grid.length; ++i) {
                if (grid[y][i] == 5) {
                    ++score[0];
                }
                if (grid[y][i] == 4) {
                    ++score[1];
                }
            }
        }
        // Area counting: captures are zeroed so the caller adds nothing for dead stones, and live
        // stones count as points instead.
        if (2 == turn) {
            capturedWhite = 0;
            capturedBlack = 0;
            for (int y = 0; y < grid.length; ++y) {
                for (int i = 0; i < grid.length; ++i) {
                    if (grid[y][i] == 2) {
                        ++score[0];
                    }
                    if (grid[y][i] == 1) {
                        ++score[1];
                    }
                }
            }
        }
        // Puts the dead stones back as 7 and 8 so the grid still shows them. Their points were
        // filled while empty, so they were counted as territory.
        if (1 == turn || 2 == turn) {
            for (int y = 0; y < grid.length; ++y) {
                for (int x = 0; x < grid.length; ++x) {
                    if (deadStones[y][x] == 8 || deadStones[y][x] == 7) {
                        grid[y][x] = deadStones[y][x];
                    }
                }
            }
        }
        return score;
    }

    /**
     * Breadth-first fill from x, y over connected empty cells, using visitQ as an array queue of y
     * * size + x indexes. With size 9, cell 3,2 is stored as 21 and read back as 21 % 9 = 3 and 21
     * / 9 = 2. Each empty cell is marked 9 when queued, so it is queued once and the queue never
     * exceeds size * size. Returns 5 if every bordering stone is black, 4 if every one is white,
     * and 6 if both colors touch it or no stone borders it. It returns -1 if the borders share one
     * other value, such as dead stones left on the grid.
     */
    private int evaluateRegion(int x, int y) {
        int[] visitQ = new int[grid.length * grid.length];
        int color = -1;
        boolean contested = false;
        int head = 0;
        int tail = 1;
        // breakQ marks the end of the current distance level. The inner loop drains one level and
        // then breakQ moves to tail.
        int breakQ = 1;
        visitQ[head] = y * grid.length + x;
        if (isEmptyCell(grid[y][x])) {
            // mark as visited
            grid[y][x] = 9;
        }
        while (head < tail) {
            for (int open = head; open < breakQ; open++) {
                ++head;

                int chX = visitQ[open] % grid.length;
                int chY = visitQ[open] / grid.length;

                // check west

                if (inBounds(chX - 1, chY)) {
                    if (9 != grid[chY][chX - 1]) {
                        if (isEmptyCell(grid[chY][chX - 1])) {
                            visitQ[tail++] = chY * grid.length + chX - 1;
                            // mark as visited
                            grid[chY][chX - 1] = 9;
                        } else {
                            // The first border value met sets color; any later border value that
                            // differs marks the region contested.
                            if (-1 != color) {
                                if (color != grid[chY][chX - 1]) {
                                    contested = true;
                                }
                            } else {
                                // mark empty region as theirs for now
                                color = grid[chY][chX - 1];
                            }
                        }
                    }
                }
                // check south
                if (inBounds(chX, chY + 1)) {
                    if (9 != grid[chY + 1][chX]) {
                        if (isEmptyCell(grid[chY + 1][chX])) {
                            visitQ[tail++] = (chY + 1) * grid.length + chX;
                            // mark as visited
                            grid[chY + 1][chX] = 9;
                        } else {
                            if (-1 != color) {
                                if (color != grid[chY + 1][chX]) {
                                    contested = true;
                                }
                            } else {
                                // mark empty region as theirs for now
                                color = grid[chY + 1][chX];
                            }
                        }
                    }
                }
                // check east
                if (inBounds(chX + 1, chY)) {
                    if (9 != grid[chY][chX + 1]) {
                        if (isEmptyCell(grid[chY][chX + 1])) {
                            visitQ[tail++] = chY * grid.length + chX + 1;
                            // mark as visited
                            grid[chY][chX + 1] = 9;
                        } else {
                            if (-1 != color) {
                                if (color != grid[chY][chX + 1]) {
                                    contested = true;
                                }
                            } else {
                                // mark empty region as theirs for now
                                color = grid[chY][chX + 1];
                            }
                        }
                    }
                }
                // check north
                if (inBounds(chX, chY - 1)) {
                    if (9 != grid[chY - 1][chX]) {
                        if (isEmptyCell(grid[chY - 1][chX])) {
                            visitQ[tail++] = (chY - 1) * grid.length + chX;
                            if (isEmptyCell(grid[chY - 1][chX])) {
                                // mark as visited
                                grid[chY - 1][chX] = 9;
                            }
                        } else {
                            if (-1 != color) {
                                if (color != grid[chY - 1][chX]) {
                                    contested = true;
                                }
                            } else {
                                // mark empty region as theirs for now
                                color = grid[chY - 1][chX];
                            }
                        }
                    }
                }
            }
            breakQ = tail;
        }
        // bordered by both colors: neutral
        if (contested) {
            return 6;
        }
        if (2 == color) {
            return 5;
        }
        if (1 == color) {
            return 4;
        }
        if (-1 == color) {
            return 6;
        }
        return -1;
    }

    /**
     * Rewrites every 9 on the grid, so it must follow evaluateRegion before the next region
     * starts. On -1 it returns and the cells stay at 9; a later fill, if there is one, rewrites
     * them with its own mark.
     */
    private void fillRegion(int color) {
        if (-1 == color) {
            return;
        }
        for (int y = 0; y < grid.length; ++y) {
            for (int x = 0; x < grid.length; ++x) {
                if (grid[y][x] == 9) {
                    grid[y][x] = color;
                }
            }

        }
    }

    private boolean isEmptyCell(int cell) {
        return cell == 0;
    }

    /**
     * Replaces the grid reference; every size check reads the new grid.length.
     */
    public void setGrid(int[][] grid) {
        this.grid = grid;
    }

    /**
     * x is checked against the length of the first row and y against the number of rows.
     */
    private boolean inBounds(int x, int y) {
        return x >= 0 && x < grid[0].length && y >= 0 && y < grid.length;
    }

    public int getCapturedBlack() {
        return capturedBlack;
    }

    public int getCapturedWhite() {
        return capturedWhite;
    }

    public void setTurn(int newTurn) {
        this.turn = newTurn;
    }

    public void printGrid() {
        for (int y = 0; y < grid.length; y++) {
            for (int x = 0; x < grid[y].length; x++) {
                System.out.print(grid[y][x]);
            }
            System.out.println();
        }
        System.out.println("");
    }
}
