/*
 * Lists the nine star points of a square board as {x, y} pairs: the four corners at indexes 0 to
 * 3, the four side points at 4 to 7 and the centre last.
 */
package qnext.external.services.games.go.board.layout;

public class StarPoints {

    public static int[][] starPoints(int boardSize) {
        // Points sit two lines in from the edge, or three above size 11. Size 19 gives 3, 9 and 15
        // on each axis; size 9 gives 2, 4 and 6.
        int closeness = 2;
        if (boardSize > 11) {
            closeness = 3;
        }

        return new int[][]{
            {(boardSize - 1) - closeness, closeness},
            {closeness, (boardSize - 1) - closeness},
            {(boardSize - 1) - closeness, (boardSize - 1) - closeness},
            {closeness, closeness},
            {closeness, (boardSize - 1) / 2},
            {(boardSize - 1) - closeness, (boardSize - 1) / 2},
            {(boardSize - 1) / 2, closeness},
            {(boardSize - 1) / 2, (boardSize - 1) - closeness},
            {(boardSize - 1) / 2, (boardSize - 1) / 2}
        };
    }
}
