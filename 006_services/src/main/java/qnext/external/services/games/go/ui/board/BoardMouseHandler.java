package qnext.external.services.games.go.ui.board;

import com.qnext.skin.InstanceMenuItem;
import com.qnext.skin.SkinMenu;
import com.qnext.skin.SkinPopupMenu;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import qnext.external.services.games.go.engine2.BaseGame;
import qnext.external.services.games.go.session.GameScreenListener;
import qnext.external.services.games.go.client.board.GoBoardPanel;
import qnext.external.services.games.go.client.board.GoClientKeys;

/** 
 * Provides mouse-related event handling for the go board.
 */
public class BoardMouseHandler extends MouseAdapter {

    /**
     * The game is taken here; the panel, menu and stones must be set before any popup or click.
     */
    public BoardMouseHandler(BaseGame game) {
        _game = game;
    }
      
    @Override
    public void mouseReleased(final MouseEvent e) {
        if (true == e.isPopupTrigger()) {
    
            showPopup(e, _stones);
        }
    }
    
    @Override
    public void mousePressed(final MouseEvent e) {
    
        if (true == e.isPopupTrigger()) {
    
            showPopup(e, _stones);
        }
    }

    /**
     * Handles mouse clicked actions by attempting the new game move.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        
        // Clicks are handled when enabled, or in placing mode regardless of the enabled flag.
        if (!_clickEnabled
                && !_placing) {
            return;
        }
        
        // Only the left button counts; popups go through the press and release handlers.
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
    
        // Convert mouse input to a board coordinate.
        Point p = toBoardPoint(e);
        if (p != null) {
            if(_placing){
                //we are in game over state. Here we mark territories
                _game.toggleGroup(p.x, p.y);
            }else{
                //this is the mode where we attempt to make a move by placing a stone
                setClickEnabled(false);  // prevent multiple handling
                _game.tryMove(p.x, p.y);
            }
        }
    }
    
    /**
     * Sets whether placing stones is enabled or disabled.  If disabled, hovering icons are not displayed.
     */
    public void setClickEnabled(boolean flag) {
        
        _clickEnabled = flag;
    }

    public void setPlacing(boolean flag){
        _placing = flag;
    }
    
    public void setStones(StonesPanel board) {

        _stones = board;
    }

    /**
     * Creates and displays the menu for the coordinate on the board.
     */
    private void showPopup(MouseEvent e, JComponent board) {
        SkinPopupMenu menu = new SkinPopupMenu();
    
        // Set the generic popup menu params.
        _menu.initializePopup(menu);
    
        // Build menu items.
        buildPopupMenu(menu, e);
    
        // Show the menu.
        menu.show(board, e.getX(), e.getY());
    }

    /**
     * Creates all the necessary menu items for the points on the board where you are clicking.
     */
    private void buildPopupMenu(JComponent comp, final MouseEvent mouse) {
        
        // Set to 1 when the point under the mouse is empty, which disables the click item.
        int placing = 0;
        
        GoClientKeys keys = (GoClientKeys)_boardPanel.getKeys();
    
        // Handle the action for any of the menu items.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Object   source = event.getSource();
    
                if (source == _clickItem) {
                    //placing a stone
                    MouseEvent mouseEvent = new MouseEvent(mouse.getComponent(), mouse.getID(), mouse.getWhen(), MouseEvent.BUTTON1_MASK, mouse.getX(), mouse.getY(), mouse.getClickCount(), false, MouseEvent.BUTTON1);
                    mouseClicked(mouseEvent);
                } else if (source == _passItem) {
                    ((GameScreenListener) _boardPanel.getScreenListener()).onPass();
                } else if (source == _giveUpItem) {
                    ((GameScreenListener) _boardPanel.getScreenListener()).onResign();
                } else if (source == _newGameItem) {
                    ((GameScreenListener) _boardPanel.getScreenListener()).onPlay();
                } else if (source == _finishGameItem) {
                    ((GameScreenListener) _boardPanel.getScreenListener()).onFinishGame();
                } else if (source == _soundToggleItem) {
                    ((GameScreenListener) _boardPanel.getScreenListener()).onToggleSound();
                }
            }
        };
    
        // Outside placing mode the click item always places a stone.
        if(!_placing){
            _clickItem = _menu.constructMenuItem(keys.placeStoneAction, null, listener, comp,  0);
        } else {
            Point p = toBoardPoint(mouse);
    
            if (null != p) {
    
                // Marks 1 and 2 are stones and 7 and 8 are stones already marked; 0 is empty.
                int mark = _stones.getMark(p.x, p.y);
    
                switch(mark) {
                case 0: {
                    // an empty point cannot be marked
                    placing = 1;
                    _clickItem = _menu.constructMenuItem(keys.markDeadAction, null, listener, comp,  0);
                    break;
                }
                case 1: {
                    _clickItem = _menu.constructMenuItem(keys.markDeadAction, null, listener, comp,  0);
                    break;
                }
                case 2: {
                    _clickItem = _menu.constructMenuItem(keys.markDeadAction, null, listener, comp,  0);
                    break;
                }
                case 7: {
                    _clickItem = _menu.constructMenuItem(keys.markAliveAction, null, listener, comp,  0);
                    break;
                }
                case 8: {
                    _clickItem = _menu.constructMenuItem(keys.markAliveAction, null, listener, comp,  0);
                    break;
                }
                // Other marks build no new click item, so the previous one is reused; it is null
                // if no menu was ever built.
                default: {
                    break;
                }
                }
            }
        }
        
        // Rebuilt each time the menu opens, replacing the fields used by the listener.
        _passItem = _menu.constructMenuItem(keys.passAction, null, listener, comp,  0);
        _giveUpItem = _menu.constructMenuItem(keys.giveUpAction, null, listener, comp,  0);
        _menu.addSeparator(comp);
        _newGameItem = _menu.constructMenuItem(keys.startNewGameAction, null, listener, comp,  0);
        _finishGameItem = _menu.constructMenuItem(keys.finishGameAction, null, listener, comp,  0);
        
        _menu.addSeparator(comp);
        
        _soundToggleItem = _menu.constructMenuItem(keys.soundToggleAction, null, listener, comp,  0);
        
        if(!_placing){
            // Placing is offered only when clicks are enabled and the mouse is near an
            // intersection.
            _clickItem.setEnabled(_clickEnabled && isNearIntersection(mouse));
        }else{
            _clickItem.setEnabled(placing == 0);
        }
        
        /*
         * Set whatever is enabled at any give time
         */
        _passItem.setEnabled(_boardPanel.isPassEnabled());
        _giveUpItem.setEnabled(_boardPanel.isResignEnabled());
        _newGameItem.setEnabled(_boardPanel.isPlayEnabled());
        _finishGameItem.setEnabled(_boardPanel.isFinishEnabled());
        // The toggle shows checked when the game reports the sound toggle as not selected.
        _soundToggleItem.setState(!_boardPanel.isSoundToggleSelected());
    }
    
    /**
     * Determines if this point on the board, is currently selected for placing a stone.
     */
    private boolean isNearIntersection(MouseEvent e) {
    
        boolean nearIcon = false;
        int     size = _game.getProfile().getBoardSize();
        int     horizontalSpacing = _boardPanel.getHorizontalSpacing(size);
        // The board is square, so vertical spacing equals horizontal.
        int     verticalSpacing = horizontalSpacing;
        int     boardStartX = _boardPanel.getCoordinateX(size);
        int     boardStartY = _boardPanel.getCoordinateY(size);
    
        // Determine if the user is actually close enough to the board intersection to 
        // have the mouse handler respond.
        int     deltaX = (e.getX() + horizontalSpacing - (boardStartX + horizontalSpacing/2)) % horizontalSpacing;
        int     deltaY = (e.getY() + verticalSpacing   - (boardStartY   + verticalSpacing/2)   ) % verticalSpacing;
    
        if (true == _placing) {
            // In placing mode any position counts, so marking does not depend on the distance.
            nearIcon = true;
    
        } else if ((deltaX > horizontalSpacing/5) && (deltaX < 4*horizontalSpacing/5) && (deltaY > verticalSpacing/5) && (deltaY < 4*verticalSpacing/5)){
            nearIcon = true;
        }
    
        return nearIcon;
    }
    
    /** 
     * Converts the mouse press event within this go component into a local coordinate
     * for the go board.
     * 
     * @param e The mouse pressed/clicked/released event.
     * @return The point relative to the top-left of the go board. 
     */
    private Point toBoardPoint(final MouseEvent e) {
        if (!isNearIntersection(e)) {
            return null;
        }

        Component paintPanel = e.getComponent();
        double panelDim = paintPanel.getWidth();
        // The cell maths assumes a square board panel.
        if (panelDim != paintPanel.getHeight()) {
            throw new IllegalStateException(
                    "Width and height of the board are not the same!");
        }
        
        // Determine the location of the mouse press relative to the size of the go board.
        int mouseX = e.getX();
        int mouseY = e.getY();

        double boardSize = _game.getProfile().getBoardSize();
        // A 380-pixel panel on a 19 board gives 20 pixels a cell, so x 245 falls in column 12.
        double pixelsPerCell = panelDim / boardSize;

        Point point = new Point(
                (int)(mouseX / pixelsPerCell),
                (int)(mouseY / pixelsPerCell));

        return point;
    }
    
    /**
     * Sets the board panel the menu refers to.
     */
    public void setBoardPanel(GoBoardPanel boardPanel) {
        _boardPanel = boardPanel;
    }
    
    public void setMenu(SkinMenu menu) {
        _menu = menu;
    }
    
    /*------------------------------------------------------------*
     * Members
     *------------------------------------------------------------*/

    /** The game that takes the board's clicks. */
    private BaseGame      _game;
    private GoBoardPanel  _boardPanel;
    
    /** The flag representing whether placing stones is enabled. */
    private boolean       _clickEnabled = false;

    private boolean       _placing = false;
    
    /** The panel used to update to placed stone icon. */
    private StonesPanel   _stones;
    
    /** The menu items on the intersection on the board. */
    private InstanceMenuItem   _clickItem;
    
    private InstanceMenuItem   _passItem;
    private InstanceMenuItem   _giveUpItem;
    private InstanceMenuItem   _finishGameItem;
    private InstanceMenuItem   _soundToggleItem;
    private InstanceMenuItem   _newGameItem;
    /** The popup menu instance. */
    private SkinMenu           _menu;
}
