package qnext.external.services.games.go.ui.board;

import com.qnext.skin.InstanceImage;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import qnext.external.services.games.go.client.board.GoBoardPanel;

//! Stones that are in play.
final class StonesPanel extends JPanel {

    /**
     * Initializes the panel and determines the state of the data
     */

    StonesPanel(GoBoardPanel panel, int size) {

        // Sets _size before the panel is stored; the images below need the panel.
        initBoard(size);
        setLayout(null);
        _panel = panel;
        
        // The black fields are loaded from the white images and the white fields from the black
        // ones; paintComponent draws mark 2 with _whiteStone.
        _blackStone = loadImage(_panel.getWhiteStoneImage());
        _whiteStone = loadImage(_panel.getBlackStoneImage());
        _blackHover = loadImage(_panel.getWhiteStoneDeadImage());
        _whiteHover = loadImage(_panel.getBlackStoneDeadImage());
        _blackLast = loadImage(_panel.getWhiteStoneLastImage());
        _whiteLast = loadImage(_panel.getBlackStoneLastImage());
        _blackTerritory = loadImage(_panel.getWhiteTerritoryImage());
        _whiteTerritory = loadImage(_panel.getBlackTerritoryImage());

    
    }/* StonesPanel */

    /**
     * Load an instance image into an awt image
     */
    static private final Image loadImage(InstanceImage source) { 
        // Assumes the icon is an ImageIcon; any other type throws ClassCastException.
        return ((ImageIcon)source.getIcon()).getImage();
    }
    
    /**
     * Resets the board to an initial state.  Does not clear the grid.
     */
    public void reset() {

        setOpaque(false);
        setLayout(null);
        
        //set cursor outside the board
        _cursorX = _size;
        _cursorY = _size;
    }  /* reset */


 
    /*------------------------------------------------------------*
     * JPanel
     *------------------------------------------------------------*/

    @Override
    public void paintComponent(Graphics g) {

        super.paintComponent(g);
        
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        int border = _panel.getCoordinateX(_size);
        int spacing = _panel.getHorizontalSpacing(_size);
        int bottom = _panel.getCoordinateY(_size);
        
        for(int i = 0; i < _size; i++) {

            for(int j = 0; j < _size; j++) {
                // The cursor point is skipped here and drawn once below with the last-stone image.
                if (_cursorX != j || _cursorY != i) {
                    Image image = null;
                    int offset = 0;
                    if(2 == _marks[i][j]) {
                        image = _whiteStone;
                    }
                    else if(1 == _marks[i][j]) {
                        image = _blackStone;
                    } 
                    else if(8 == _marks[i][j]){
                        image = _whiteHover;
                    }
                    else if(7 == _marks[i][j]){
                        image = _blackHover;
                    }
                    else if(5 == _marks[i][j]){
                        // territory marks are drawn smaller
                        image = _whiteTerritory;
                        // Territory marks are drawn at half the spacing, centred on the point.
                        offset = spacing/2;
                    }
                    else if(4 == _marks[i][j]){
                        image = _blackTerritory;
                        offset = spacing/2;
                    }
                    else {
                        image = null;
                    }
                    
                    if(image != null) {
                        // Centred on the intersection at border + spacing * column.
                        g.drawImage(image, border + spacing*j - (spacing-offset)/2, bottom + spacing*i - (spacing-offset)/2, spacing-offset, spacing-offset, null);
                    }
                }
            }
        }
        
        //if last valid move, mark last move with X
        if (_size <= _cursorX || _size <= _cursorY) {
            return;
        }

        Image image;
        if (2 == _marks[_cursorY][_cursorX]) {
            image = _whiteLast;
        } else if (1 == _marks[_cursorY][_cursorX]) {
            image = _blackLast;
        } else {
            // A cursor over an empty or marked point is not drawn.
            return;
        }

        g.drawImage(image, _cursorX*spacing + border - spacing/2, _cursorY*spacing + bottom - spacing/2, spacing, spacing, null);

    }  /* paintComponent */


    /*------------------------------------------------------------*
     * StonesPanel
     *------------------------------------------------------------*/

    /**
     * Adds a new stone to the board.  This is only used for drawing handicap data.
     * If the grid location already HAS a stone --then this method will fail.
     * @param column
     * @param row
     * @param state the mark to place
     * @return successful - true is stone added, else false if it failed
     *
     */
    public boolean placeMark(int column, int row, int state) {

        try {
            // An occupied point is not overwritten; out-of-range points return false through the
            // catch.
            if (0 != _marks[row][column]) {
                return false;
            }

            _marks[row][column] = state;
            return true;

        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }  /* placeMark */

    /**
     * Sets the blank grid size
     */
    private void initBoard(int size) {

        _size = size;

        // An existing grid is kept even if the size changes, so it can be smaller than _size.
        if(null == _marks) {
            _marks = new int[_size][_size];
        }
        
        _cursorX = _size;
        _cursorY = _size;    
        
    }  /* initBoard */

    /**
     * Repaints the board with the current cursor.
     */
    @Override
    public void repaint () {

        // Swing's repaint() is routed through setCursor, so every repaint keeps the current cursor
        // and redraws the whole panel.
        setCursor(_cursorX, _cursorY);
        
    }  /* repaint */


    
    public void resetCursor(int flag) {
        _cursorX = _size;
        _cursorY = _size;
    
        repaint(0,0,this.getWidth(),this.getHeight());    
    }
    
    /**
     * Marks the last placed stone and repaints the board.
     */
    public void setCursor(int column, int row) {
         
        _cursorX = column;
        _cursorY = row;

        repaint(0,0,this.getWidth(),this.getHeight());
        
    }  /* setCursor */


    public int getMark(int column, int row) {
        return _marks[row][column];
    }
    /**
     * Sets the internal mark data.
     */
    public void setMarks(int[][] grid) {

        // The caller's array is used directly and later writes to marks change it; a null grid
        // keeps the old size.
        _marks = grid;

        if(null != _marks) {
            initBoard(_marks.length);
        }
    }  /* setMarks */
    
    /**
     * resets all marks to zero
     */
    public void clearMarks() {

        // Clears in place, so a grid passed to setMarks is zeroed as well.
        for(int row = 0; row < _marks.length; row++) {
            for(int col = 0; col < _marks[row].length; col++) {
                _marks[row][col] = 0;
            }
        }
    }

    public void noOp() {
    }

    /*------------------------------------------------------------*
     * Accessors
     *------------------------------------------------------------*/
    
    public int getBoardSize() {
        return _size;
    }

    /*------------------------------------------------------------*
     * Members
     *------------------------------------------------------------*/

    /** The parent go-board panel. */
    private GoBoardPanel _panel;
    
    /** Internal data for where marks are placed. */
    private int[][] _marks;

    /** The size of the board. */
    private int _size;

    /** The position of the last placed stone. */
    private int _cursorX;
    private int _cursorY;


    private Image _blackStone;
    private Image _whiteStone;
    private Image _blackHover;
    private Image _whiteHover;
    private Image _blackLast;
    private Image _whiteLast;
    private Image _blackTerritory;
    private Image _whiteTerritory;

}  /* StonesPanel */
