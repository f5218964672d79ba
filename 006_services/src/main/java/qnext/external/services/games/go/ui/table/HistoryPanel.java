package qnext.external.services.games.go.ui.table;

import com.qnext.skin.InstanceScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ScrollPaneConstants;

import qnext.external.services.games.go.Log;
import qnext.external.services.games.go.client.board.GoBoardPanel;
import qnext.external.services.games.go.common.history.MoveEvent;
import qnext.external.services.games.go.common.messages.GoMessages;
import qnext.external.services.ui.dialog.PopupMenuHandler;
import qnext.external.services.table.model.ColumnTypeException;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.services.api.SkinAPI;

/*
 * Displays the move history of a go game.
 */
public class HistoryPanel {

    /*------------------------------------------------------------*
     * Constructors
     *------------------------------------------------------------*/

    /** Constructs the HistoryPanel. */
    public HistoryPanel(GoBoardPanel frame) {

        // The table wraps components supplied by the frame; the frame must already hold the
        // history container and table.
        _table = CellSelectionTable.create(frame.getHistoryContainer(), frame.getMoveHistoryTable());
        _model = new MoveTableModel();
        _skin = frame.getContext();
        _columnWidth = frame.getMoveNumColumnWidth();

        // Runs last, since it needs the model and column width set above.
        configureTable();
    }

    /*------------------------------------------------------------*
     * Methods
     *------------------------------------------------------------*/

    /**
     * Appends a move, formatted from its position and the current row index.
     */
    public void addMove(int executedXPosition, int executedYPosition, int stone) {

        // The board size is passed to the formatter, so setBoardSize must be called before moves for
        // the numbering to be current; it stays 0 otherwise.
        String format = MoveEvent.formatPosition(executedXPosition, executedYPosition, _boardSize);

        addRow(format);
    }
    
    /**
     * Appends the resign message to the history.
     */
    public void addResign(int side) {
        
        // The side argument is ignored; any call appends the resign text.
        addRow(translate(GoMessages.resignId));
    }

    /**
     * Appends the pass message to the history.
     */
    public void addPass(int side) {
        
        // The side argument is ignored; any call appends the pass text.
        addRow(translate(GoMessages.passId));
    }

    public void clearRows() {
        _model.clearRows();
    }

    private String translate(Integer textId) {
        return GoMessages.getString(_skin, textId);
    }
    /**
     * Close the history panel
     */
    public void close() {
        
        // Rows are cleared before the table is closed.
        clearRows();
        _table.close();
    }

    public void setBoardSize(int boardSize) {
        this._boardSize = boardSize;
        
    }

    public void addRow(String command) {
        try {
            _model.appendRow(command);
        } catch (ColumnTypeException ex) {
            // A type error is only logged; the scroll below still runs.
            Log.logThrowable(Log.GUI, ex);
        }

        /*
         * Keep the last move visible.
         */
        CellSelectionTable.scrollToLastRow(_table);
    }

    /** Exports the move history; does nothing. */
    private void exportHistory() {
    }

    private void configureTable() {

        _table.setModel(_model);
        // Assumes the table sits in a viewport inside an InstanceScrollPane; any other parent
        // chain throws ClassCastException, and a null grandparent throws before the null check is
        // reached.
        InstanceScrollPane p = (InstanceScrollPane)_table.getParent().getParent();
        if(null != p) {
            p.setBorder(null);
            p.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }
        
        // The move-number column is fixed to the frame's width so the text column takes the
        // remaining space.
        _table.getColumn(_table.getColumnName(0)).setPreferredWidth(_columnWidth);
        _table.getColumn(_table.getColumnName(0)).setMaxWidth(_columnWidth);
        
        // Hides the header's container, which holds the two empty column titles.
        _table.getTableHeader().getParent().setVisible(false);

        // Renderers are installed after setModel so they apply to the model's columns.
        _model.installRenderers(_table);
    }
    
    /**
     * Converts an index to a letter, starting with A.
     */
    public static String indexToLetter(int index) {
        //assume index starts from 0
        char c = (char)((int)'A' + index);
        // Index 0 gives "A", 2 gives "C"; no range check, so 26 gives the character after "Z".
        return  ""+ c ;
    }
    
    /*------------------------------------------------------------*
     * Members
     *------------------------------------------------------------*/

    private final SkinAPI             _skin;
    private final MoveTableModel      _model;
    private final CellSelectionTable    _table;
    private int                 _boardSize = 0;
    private final int                 _columnWidth;
    
    // popup menu
    private static final String MENU_PREFIX    = "Go.MenuItem.";
    private static final String[] MENU_ITEMS     = {  MENU_PREFIX + "HistoryExport" };
    private static final int DEFAULT_FLAG = 0;
    private MouseListener  _popupListener;    
    
    private static final boolean DEBUG = false;

    
    
    /*------------------------------------------------------------*
     * Class PopupListener
     *------------------------------------------------------------*/

    private class PopupListener extends MouseAdapter {


        /*------------------------------------------------------------*
         * MouseAdapter
         *------------------------------------------------------------*/

        @Override
        public void mousePressed(MouseEvent e) {
            handlePopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            handlePopup(e);
        }

        private boolean handlePopup(MouseEvent e) {
            boolean popup_displayed = false;

            // A disabled table shows no menu.
            if (false == _table.isEnabled()) {
                // do nothing
            } else if ((false != e.isPopupTrigger())&& !e.isConsumed())  {
                // right mouse button or control left click was pressed
                if (false == _table.hasFocus()) {
                    _table.requestFocusInWindow();
                }

                // The menu is rebuilt on each trigger, since this local is always null here.
                MenuCommands popup = null;

                if (null == popup) {

                    // first time
                    popup = new MenuCommands(_skin);
                }

                // Set before show so the menu is built for this type.
                popup.setPopupType(1);

                popup.show(_table, e.getX(), e.getY());

                // we handled the mouse event
                e.consume();

                popup_displayed = true;
            }

            return popup_displayed;
        }
    } /* PopupListener */

    /*------------------------------------------------------------*
     * Class MenuCommands
     *------------------------------------------------------------*/

    /** Handles the history popup menu commands. */
    private class MenuCommands extends PopupMenuHandler implements ActionListener {

        public MenuCommands(SkinAPI skin) {

            super(skin, true);
        }

        /**
         * Returns the number of menu items.
         *
         * @return The number of menu items.
         */
        @Override
        protected int getCount() {
            return MENU_ITEMS.length;
        }

        /** Gets the menu item key at the specified index. */
        @Override
        protected String getItemKey(int index) {
            return MENU_ITEMS[index];
        }

        /**
         * Returns the listener for the specified item.
         *
         * @param index The item key index.
         *
         * @return Returns the listener for the specified item.
         */
        @Override
        protected ActionListener getItemListener(int index) {
            return this;
        }

        /*------------------------------------------------------------*
         * ActionListener
         *------------------------------------------------------------*/

        public void actionPerformed(ActionEvent e) {

            String command = e.getActionCommand();

            // Only the first item has an action; any other command is logged.
            if (true == command.equals(getItemKey(0))) {

                // export the move history
                exportHistory();
            }
            else {
                // Log level 8 matches the other logging calls here.
                Log.log(Log.GUI, "Unknown menu command: " + command);
            }
        }
    } /* MenuCommands */
    
} /* HistoryPanel */
