package qnext.external.services.file.common.gui.render;

import com.qnext.skin.SkinUtility;

import qnext.external.services.common.gui.table.renderer.LabelCellRenderer;

/**
 * Default cell renderer of the transfer queue table: skinned label cells with the queue's
 * alignment. Columns whose value class brings its own renderer are drawn by that one.
 */
public class TransferCellRenderer extends LabelCellRenderer {

    /**
     * Adds nothing to LabelCellRenderer; the alignment is passed on unchanged.
     */
    public TransferCellRenderer(SkinUtility skin, int horizontalAlignment) {
        super(skin, horizontalAlignment);
    }
}
