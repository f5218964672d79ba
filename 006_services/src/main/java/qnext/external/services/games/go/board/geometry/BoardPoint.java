/*
 * Immutable x, y pair for a board position. equals and hashCode use only the two coordinates, so
 * two equal points can stand in for each other in list lookups such as contains. toString prints a
 * point as 3x4.
 */
package qnext.external.services.games.go.board.geometry;

public class BoardPoint {

    private final int x;
    private final int y;

    public BoardPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    @Override
    public String toString() {
        return this.x + "x" + this.y;
    }

    public boolean matches(int x, int y) {
        return this.x == x && this.y == y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals a BoardPoint.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BoardPoint point = (BoardPoint) o;

        return matches(point.x, point.y);
    }

    @Override
    public int hashCode() {
        // Computes 31 * x + y, so point 3x4 hashes to 97.
        int result = x;
        result = 31 * result + y;
        return result;
    }
}
