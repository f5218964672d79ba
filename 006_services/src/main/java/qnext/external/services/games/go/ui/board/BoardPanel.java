package qnext.external.services.games.go.ui.board;

import java.awt.BorderLayout;

import qnext.external.services.games.go.Log;
import qnext.external.services.games.go.board.layout.StarPoints;
import qnext.external.services.games.go.client.board.GoBoardPanel;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.ui.dialog.AbstractSkinViewer;

final public class BoardPanel {

    /**
     * Initializes the panel and determines the state of the data
     */
    public BoardPanel(GoBoardPanel panel, AbstractSkinViewer view, Profile profile) {
        
        _skinApi = view;
        _panel = panel;

        // The LABEL_NUMBERS panel goes on the left and LABEL_LETTERS on top; LabelPanel draws
        // letters for LABEL_NUMBERS, so the constants read swapped.
        _left = new LabelPanel(panel, LabelPanel.LABEL_NUMBERS);
        _top = new LabelPanel(panel, LabelPanel.LABEL_LETTERS);

        // Must precede the StonesPanel construction, which takes _size.
        setBoardSize(profile.getBoardSize());

        _panel.getPaintPanel().setLayout(new BorderLayout());
        _board = new StonesPanel(panel, _size);
        _panel.getPaintPanel().add(_board);

        if (null != panel.getHCoordinatesPanel()) {

            panel.getHCoordinatesPanel().setLayout(new BorderLayout());
            panel.getHCoordinatesPanel().add(_left);
        }

        if (null != panel.getVCoordinatesPanel()) {
            panel.getVCoordinatesPanel().setLayout(new BorderLayout());
            panel.getVCoordinatesPanel().add(_top);
        }

        // Runs after the labels are added, since it reads their parent font and colour, which are
        // null before.
        styleLabels();
        // Handicap marks are placed into the fresh stones grid at construction.
        showHandicap(profile.getHandicap());
    }

    /**
     * Initialize the board with colors and fonts.
     */
    private void styleLabels() {
        if (null != _left.getParent()) {
            // game window
            _left.setFont(_left.getParent().getFont());
            _left.setForeground(_left.getParent().getForeground());
        }

        if (null != _top.getParent()) {
            _top.setFont(_top.getParent().getFont());
            _top.setForeground(_top.getParent().getForeground());
        }

        _left.setOpaque(false);
        _top.setOpaque(false);

        // Repeats the two calls above.
        _left.setOpaque(false);
        _top.setOpaque(false);

        _board.reset();
    }

    /**
     * Resets the points and clears all marks on the board.
     */
    public void clearBoard () {

        // Both scores are reset to show "0".
        setPoints(0, 0);
        _board.clearMarks();
        refresh();
    }

    /**
     * Sets whether mouse input is enabled or disabled.
     */
    public void setMouseEnabled(boolean flag) {

        // The listener is removed before adding it, so it is registered at most once.
        if (flag == true) {
            _board.removeMouseListener(_mouseListener);
            _board.addMouseListener(_mouseListener);
        } else {
            _board.removeMouseListener(_mouseListener);
        }
    }

    /**
     * Sets the game points for the game.
     */
    public void setPoints(int black, double white) {
        
        Log.debug(Log.GUI, "Set points: Black="+black+" White="+white);
        
        _panel.setBlackPoints("" + black);
        /*
         * only show the fractional part if needed
         */
        if (white * 10 % 10 != 0 && white != 0) {
            _panel.setWhitePoints("" + white);
        } else {
            // Also covers white == 0, which shows "0".
            _panel.setWhitePoints("" + (int) (white));
        }
    }

    /**
     * Sets whether clicks on the board are enabled or disabled.
     */
    public void setClickEnabled(boolean flag) {
        if (null != _mouseListener) {
            _mouseListener.setClickEnabled(flag);
        }
    }

    public void setMouseHandler(BoardMouseHandler handler) {

        _mouseListener = handler;
        // The handler starts with clicks disabled until setClickEnabled(true).
        _mouseListener.setMenu(_skinApi.getSkinAPI().getUtility().getSkinMenu());
        _mouseListener.setBoardPanel(_panel);
        _mouseListener.setClickEnabled(false);
        _mouseListener.setStones(_board);
        _board.addMouseListener(handler);
    }

    /**
     * Sets the board handicap.
     */
    public void showHandicap(int value) {

        // Star points are looked up for every call, even when the value returns early.
        _starPoints = StarPoints.starPoints(_size);
        
        // A handicap of 1, negative or above 9 places no stones.
        if ((value < 0) || (value > 9) || (value == 1)) {
            return;
        }
        /*
         * Handle even and 7 stones
         */
        for (int i = 0; i < (value / 2) * 2; i++) {
            _board.placeMark(_starPoints[i][0], _starPoints[i][1], 2);
        }

        /*
         * Add the extra stone if needed
         */
        if (value == 3) {

            // Three stones use points 0, 1 and 2, not the last point.
            _board.placeMark(_starPoints[2][0], _starPoints[2][1], 2); // special case for the 3
        } else if (value % 2 == 1) {
            // For 5, 7 and 9 the odd stone goes on the last star point.
            _board.placeMark(_starPoints[_starPoints.length - 1][0], _starPoints[_starPoints.length - 1][1], 2);
        }

        _board.repaint();
    }

    private void setBoardSize(int size) {

        // Only a change updates the labels and the frame.
        if (_size != size) {

            _size = size;
            _panel.setBoardSize(size);
            _left.setCount(size);
            _top.setCount(size);
        }
    }

    /**
     * Sets the internal stones data.
     */
    public void setStones(int[][] grid) {
        // The grid must be square; its row count is taken as the board size.
        setBoardSize(grid.length);
        _board.setMarks(grid);
    }

    /**
     * Sets the last stone that was placed to a different icon.
     */
    public void setStone(int column, int row) {

        _board.setCursor(column, row);
    }

    /**
     * Repaints the board.
     */
    public void refresh() {
        _board.repaint();
    }  /* refresh */

    /**
     * Moves the last-stone cursor off the board.
     */
    public void setCursor(int flag) {
        /*
         * Reset the cursor to outside the board when reseting it.
         */
        _board.resetCursor(flag);
    }

    public void noOp() {
    }

    /*------------------------------------------------------------*
     * Members
     *------------------------------------------------------------*/

    static final private boolean ENABLED = true;

    /** The skin api. */
    private AbstractSkinViewer _skinApi;

    /** The go board panel. */
    private GoBoardPanel _panel;

    /*
     * The top numbering of the board.
     */
    private LabelPanel _top;

    /** The left numbering of the board. */
    private LabelPanel _left;

    /** The draw panel for the stones. */
    private StonesPanel _board;

    /* The size of the board. */
    private int _size;

    /** The mouse listener to the board. */
    private BoardMouseHandler _mouseListener;

    /** Contains the coordinates of the handicap stones. */
    private int[][]       _starPoints;
}  /* BoardPanel */
