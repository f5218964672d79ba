package qnext.external.services.swing.table;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Receives the steps of a rubber-band (window) selection drawn over a table or its viewport.
 */
public interface CellSelectionListener {

    void startWindowSelection(MouseEvent event);

    void updateWindowSelection(MouseEvent event, Component viewport, Rectangle window);

    /**
     * TablePlugin ends every window it starts with setSelection true.
     */
    void endWindowSelection(MouseEvent event, boolean setSelection);
}
