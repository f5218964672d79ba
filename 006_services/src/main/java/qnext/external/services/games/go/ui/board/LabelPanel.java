package qnext.external.services.games.go.ui.board;

import com.qnext.skin.Skin;

import java.awt.Graphics;

import javax.swing.JPanel;

import qnext.external.services.games.go.client.board.GoBoardPanel;

//! Draws the Top and Left Numbering of the go board
class LabelPanel extends JPanel {

    /** Type of the label. */
    public static final int LABEL_LETTERS = 1;
    
    /** Type of the label. */
    public static final int LABEL_NUMBERS = 2;

    /** Number of labels in the panel. */
    private int _count;
    
    /** Type of the label. */
    private final int _type;
    
    /** The board panel. */
    private GoBoardPanel _view;
    
    /**
     * _count stays 0 until setCount is called, so nothing is drawn before then.
     */
    public LabelPanel(GoBoardPanel view, int type) { 

        _view = view;
        _type = type;
    }

    /*------------------------------------------------------------*
     * JPanel
     *------------------------------------------------------------*/
    /** 
     * Draw this side of the labels.
     */
    @Override
    public void paintComponent(Graphics g) {

        Skin.prepareGraphics(g);
        
        // The LABEL_NUMBERS panel draws letters across and the LABEL_LETTERS panel draws numbers
        // down.
        if (LABEL_NUMBERS == _type) {

            int border = _view.getCoordinateX(_count);
            int spacing = _view.getHorizontalSpacing(_count);
        
            /* 
             * Draw the column letters
             */
            for (int i = 0; i < _count; i++) {
                
                // Index 0 gives "A"; letters are not skipped, so 9 gives "J".
                String text = "" + (char)((int)'A' + i);
                // Each label is centred horizontally on its column line and vertically in the
                // panel.
                g.drawString(text, i * spacing + border - (g.getFontMetrics(getFont()).stringWidth(text)/2), (getHeight()+getFont().getSize())/2);
            }
        } else if (LABEL_LETTERS == _type) {


            int border = _view.getCoordinateY(_count);
            int spacing = _view.getVerticalSpacing(_count);
        
            /* 
             * Draw the row numbers
             */
            for (int i = 0; i < _count; i++) {
                // Numbers count down from the top: on a 19 board the first row shows 19.
                String text = "" + (_count - i);
                // Centred across the width; half the font size is added to centre the text on the
                // row line.
                g.drawString(text,(getWidth() - g.getFontMetrics(getFont()).stringWidth(text))/2, i * spacing + border + getFont().getSize() / 2);
            }
        }

    }  /* paintComponent */

    /*------------------------------------------------------------*
     * LabelPanel
     *------------------------------------------------------------*/

    /**
     * Set the number of labels in the panel.
     */
    public void setCount(int count) {
        
        _count = count;
        // Repaint so the new count takes effect at once.
        repaint();
    }  /* setCount */

} /* LabelPanel */
