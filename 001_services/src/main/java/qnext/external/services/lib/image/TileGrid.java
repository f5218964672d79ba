/*
 * Stores Picture tiles in a DefaultTableModel of rows by columns, indexed as row then column (y
 * then x). The offsets map a tile's own x and y to a cell, so the grid can hold a window of a
 * larger tile space.
 */
package qnext.external.services.lib.image;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Represents a tile grid that acts as a holder for tile images
 * The TileGrid can be container for Picture tiles
 * 
 */
public class TileGrid {
  protected int rows            = 0;
  protected int columns         = 0;
  protected DefaultTableModel model  = null;
  protected int selectedRow     = -1;
  protected int selectedColumn  = -1;
  protected int offsetY         = 0;
  protected int offsetX         = 0;

  public TileGrid(int columns, int rows) {
    this.columns = columns;
    this.rows    = rows;
    model      = new DefaultTableModel(rows, columns);
  }

  public int getRows() {
    return rows;
  }

  public int getColumns() {
    return columns;
  }

  public Picture getTile(int row, int column) {
    Object value = model.getValueAt(row, column);

    if(value == null)
      return null;
    else
      return (Picture)value;
  }

  public void setTile(Picture info, int row, int column) {
    model.setValueAt(info, row, column);
  }

  public void placeTile(Picture info) {
    // Example: with offsetX 4 and offsetY 2, the tile at (5,3) goes to row 1, column 1; a position
    // outside the model makes DefaultTableModel throw.
    setTile(info, info.getY() - offsetY, info.getX() - offsetX);
  }

  /**
   * Returns an array representation of the tile array.
   */
  public static Picture[][] toTileArray(DefaultTableModel model) {
    // Copies the model's row vectors cell by cell; a non-Picture value fails the cast.
    Picture[][] pieceArray = new Picture[model.getRowCount()][model.getColumnCount()];
    Vector      vector     = model.getDataVector();

    for(int y=0; y<vector.size(); y++) {
      Vector line = (Vector)vector.get(y);

      for(int x=0; x<line.size(); x++) {
        pieceArray[y][x] = (Picture)line.get(x);
      }
    }
    return pieceArray;
  }

  public int getSelectedRow() {
    return selectedRow;
  }

  public void setSelectedRow(int selectedRow) {
    this.selectedRow = selectedRow;
  }

  public int getSelectedColumn() {
    return selectedColumn;
  }

  public void setSelectedColumn(int selectedColumn) {
    this.selectedColumn = selectedColumn;
  }

  public int getOffsetY() {
    return offsetY;
  }

  public void setOffsetY(int offsetY) {
    this.offsetY = offsetY;
  }

  public int getOffsetX() {
    return offsetX;
  }

  public void setOffsetX(int offsetX) {
    this.offsetX = offsetX;
  }
}
