package qnext.external.services.ui.list;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import qnext.external.services.logging.AppLogger;
import qnext.external.services.ui.model.NamedItem;
import qnext.external.services.ui.widget.IconLabel;
import qnext.external.services.ui.dialog.CellSizes;
import qnext.external.services.ui.renderer.CellLabelProvider;
import qnext.external.services.ui.renderer.CellStyleSource;

/**
 * Performs views and edits for one cell in JList or JTable.<br>
 * <br>
 * {@link #panel} is the view component, while {@link #textField} is the
 * edit component. Rendered items must be {@link NamedItem}'s.
 */
public class ListCellPanel {
    private final Dimension iconSize;
    private final int cellHeight;
    protected final CellLabelProvider formatter;
    protected final CellStyleSource theme;
    
    /**
     * Renderer component. Use it as view and edit component.
     */
    protected final JComponent panel;
    
    /**
     * Icon component.
     */
    protected final IconLabel iconLabel;
    
    /**
     * Name component. Use it as edit component, rather than <code>panel</code>.
     */
    protected final JTextField textField;
    
    /**
     * Stores temporary original value for further view or edit. Is
     * <code>null</code> before the render procedure is run.
     */
    private NamedItem value;
    
    /**
     * Constructs new image list renderer.
     * 
     * @param editable If <code>true</code> then text component is editable.
     *          Otherwise <code>false</code>.
     * @param cellHeight size of image returned by
     *          <code>formatter</code>.{@link
     *          qnext.external.services.ui.renderer.CellLabelProvider#getIcon(
     *          qnext.external.services.ui.model.NamedItem, int)}.
     */
    public ListCellPanel(boolean editable, int cellHeight,
            CellLabelProvider formatter, CellStyleSource theme) {
        super();
        this.formatter = formatter;
        this.theme = theme;
        this.cellHeight = cellHeight;
        // The icon height gets 4 extra pixels of room; if getIconSize returns a shared Dimension,
        // this change is shared too.
        this.iconSize = CellSizes.getIconSize(cellHeight);
        this.iconSize.height += 4;
        // Icon sits to the west and the name fills the center, with a 5 pixel horizontal gap.
        this.panel = new JPanel(new BorderLayout(5, 0));
        this.panel.setFocusable(true);
        this.iconLabel = new IconLabel(this.iconSize);
        this.iconLabel.setOpaque(false);
        this.iconLabel.setBorder(null);
        this.iconLabel.setPreferredSize(this.iconSize);
        this.panel.add(this.iconLabel, BorderLayout.WEST);
        this.textField = new JTextField();
        this.textField.setOpaque(false);
        this.textField.setEditable(editable);
        this.textField.setBorder(null);
        this.panel.add(this.textField, BorderLayout.CENTER);
    }

    public Component configureForList(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        return this.configure(list, value, isSelected, cellHasFocus, index);
    }
    
    public Component configureForTable(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        return this.configure(table, value, isSelected, hasFocus, row);
    }
    
    /**
     * Renders one cell into the shared components and returns the panel. The value must be a
     * NamedItem, or toCellValue throws ClassCastException.
     */
    protected Component configure(JComponent container, Object value,
            boolean isSelected, boolean hasFocus, int row) {
        this.iconLabel.setHostComponent(container);
        this.value = this.toCellValue(value);
        
        Color fgCellColor;
        Color bgCellColor;
        if (true == isSelected) {
            if (container instanceof JList) {
                bgCellColor = ((JList)container).getSelectionBackground();
                fgCellColor = ((JList)container).getSelectionForeground();
            } else if (container instanceof JTable) {
                bgCellColor = ((JTable)container).getSelectionBackground();
                fgCellColor = ((JTable)container).getSelectionForeground();
            } else {
                // Shouldn't happen
                AppLogger.log(
                        "Unknown component type: " + container.getClass(),
                        AppLogger.LogLevel.WARNING, false);
                bgCellColor = container.getBackground();
                fgCellColor = container.getForeground();
            }
        } else if (0 != (row & 1)) {
            bgCellColor = this.theme.getColor("Service.Color.List.Alternate");
            fgCellColor = container.getForeground();
        } else {
            // Default component colors
            bgCellColor = container.getBackground();
            fgCellColor = container.getForeground();
        }
        
        final Icon icon = this.formatter.getIcon(this.value, this.cellHeight);
        final String toolTipText = this.formatter.getToolTip(this.value);
        final String text = this.formatter.getItemName(this.value);
                
        // An editable field leaves the panel background null so it inherits from its parent while
        // editing.
        applyStyle(this.panel, container.isEnabled(),
                fgCellColor, this.textField.isEditable() ? null
                        : bgCellColor, toolTipText);
        panel.setBorder(this.theme.getBorder(hasFocus ? "Border.Cell.Focus"
                : "Border.Cell.NoFocus"));
        
        applyStyle(this.textField, container.isEnabled(),
                fgCellColor, bgCellColor, toolTipText);
        // Respect list\table font
        Font cellFont = container.getFont();
        // Already bold fonts are kept as they are; otherwise owner items are shown bold.
        if (this.value.isOwner() && false == cellFont.isBold()) {
            // Owner items are shown in bold
            cellFont = cellFont.deriveFont(Font.BOLD);
        }
        this.textField.setFont(cellFont);
        this.textField.setText(text);
        
        iconLabel.showIcon(icon);
        Dimension iconSize = this.iconLabel.getPreferredSize();
        // The icon label widens up to the icon's own width, but never past the reserved width and
        // height; with no icon or a narrower one, it resets to the reserved size so earlier cells
        // leave no trace.
        if (null != icon && iconSize.width < icon.getIconWidth()) {
            // Readjust icon size. Make sure that it does not exceed
            // reserved sizes
            iconSize.width = icon.getIconWidth();
            if (iconSize.width > this.iconSize.width) {
                iconSize.width = this.iconSize.width;
            }
            if (iconSize.height > this.iconSize.height) {
                iconSize.height = this.iconSize.height;
            }
            this.iconLabel.setPreferredSize(iconSize);
        } else {
            this.iconLabel.setPreferredSize(this.iconSize);
        }
        
        applyStyle(this.iconLabel, container.isEnabled(),
                fgCellColor, bgCellColor, toolTipText);
        
        return this.panel;
    }
    
    /**
     * Converts TableModel or ListModel value to the cell value.
     */
    protected NamedItem toCellValue(Object value) {
        // Subclasses may override to unwrap other model values; this default only casts.
        return (NamedItem)value;
    }
    
    private static void applyStyle(JComponent component,
            boolean enabled, Color fgColor, Color bgColor, String toolTipText) {
        component.setEnabled(enabled);
        component.setForeground(fgColor);
        component.setBackground(bgColor);
        component.setToolTipText(toolTipText);
    }
    
    /**
     * Puts focus in the text component and selects entire entered name. Must
     * be called immediately after the render procedure (before publication).<br>
     * <br>
     * Could be initialized from cell editor to eliminate extra table
     * actions.
     * 
     * @throws IllegalStateException if component is not editable.
     */
    protected void beginEdit() {
        if (false == this.textField.isEditable()) {
            throw new IllegalStateException("Component is not editable");
        }
        this.textField.requestFocusInWindow();
        this.textField.selectAll();
    }
    
    /**
     * Returns entered value. Must be called before operation is canceled or
     * performed and after the render procedure (before publication).
     * 
     * @return New instance with the trimmed entered name, or the original
     *          value if no text is available. In both cases owner flag
     *          remains unchanged.
     */
    protected NamedItem getEditedValue() {
        // value is set only in configure, so an edit before any render throws here.
        if (null == this.value) {
            throw new IllegalStateException("Render is not executed yet");
        }
        NamedItem result = this.value;
        final String text = this.textField.getText();
        if (null != text) {
            final String trimmed = text.trim();
            if (trimmed.length() > 0) {
                result = new NamedItem(result, trimmed);
            }
        }
        return result;
    }
    
    /**
     * Register the action listener for intercepting <code>Enter</code>
     * keypress event. This could be used for stopping cell edit.
     * 
     * @param listener Listener to add.
     * 
     * @throws IllegalStateException if component is not editable.
     */
    protected void addEditListener(ActionListener listener) {
        if (false == this.textField.isEditable()) {
            throw new IllegalStateException("Component is not editable");
        }
        this.textField.addActionListener(listener);
    }
    
    public int getPreferredHeight() {
        // Reflects the panel after the last configure call.
        return this.panel.getPreferredSize().height;
    }
}
