/*
 * Adds to TileGrid a test of whether a pyramid tile should fill its grid cell: yes when the cell
 * is empty or holds a tile from a lower level.
 */
package qnext.external.services.lib.image;

public class PyramidTileGrid extends TileGrid {
  protected byte byteValue = -1;

  public PyramidTileGrid(int columns, int rows) {
    super(columns, rows);
  }

  public byte getByteValue() {
    return byteValue;
  }
  public boolean needsTile(Picture tile) {
    byte x = tile.getX();
    return needsTileAt(tile, tile.getY(), x);
  }

  public boolean needsTileAt(Picture tile, int row, int col) {
    int x = col - offsetX;
    int y = row - offsetY;

    // Needed when the position is empty or holds a tile of a lower level
    try {
      Picture currentTile = getTile(y, x);
      if (currentTile == null)
        return true;
      else if (tile.getLevel() > currentTile.getLevel())
        return true;
    }
    catch(Exception ex) {
      // A failed lookup, such as a position outside the grid, is printed and counts as not needed.
      ex.printStackTrace();
    }

    return false;
  }
}
