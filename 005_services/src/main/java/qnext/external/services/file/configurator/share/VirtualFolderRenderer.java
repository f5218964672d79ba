/*
 * Renders virtual folder table cells as skin labels, and draws the text of any row whose folder is
 * reported missing in the skin's error colour.
 */
package qnext.external.services.file.configurator.share;

import com.qnext.skin.Skin;
import com.qnext.skin.SkinUtility;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableModel;

import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.external.services.common.gui.table.renderer.LabelCellRenderer;
import qnext.external.services.file.configurator.table.VirtualFolderRow;
import qnext.external.services.file.configurator.table.VirtualFolderTableModel;

public class VirtualFolderRenderer extends LabelCellRenderer
{
    
    
    /**
     * Read once from the skin when the renderer is built.
     */
    private Color errorColor;
    
    

    public VirtualFolderRenderer(SkinUtility util, int horzAlign) {
        
        super(util, horzAlign);
        this.loadColors(util.getSkin());
        
    }
    
    

    public VirtualFolderRenderer(SkinUtility util, int horzAlign, Border border) {
        
        super(util, horzAlign, border);
        this.loadColors(util.getSkin());
        
    }
    
    
    

    private void loadColors(Skin skin) {
        
        this.errorColor = SkinTableUtil.getColor(skin,
                "Status.Error.Color");
    }
    
    

    /**
     * super.applyColors runs first so that the error colour replaces the normal foreground. The
     * check applies only when the table model is a VirtualFolderTableModel, and the method is
     * final so subclasses cannot skip it.
     */
    @Override
    protected final void applyColors(JTable table, JComponent component, boolean isSelected, int row, int col) {

        super.applyColors(table, component, isSelected, row, col); 

        // Rows whose folder does not exist get the error color
        TableModel model = table.getModel();
        if (model instanceof VirtualFolderTableModel) {
            VirtualFolderRow localRow = (VirtualFolderRow) ((VirtualFolderTableModel)model).getRowRecord(row);
            if (false == localRow.getSystemExists()) {
                component.setForeground(this.errorColor);
            }
        }

    }

}
