package qnext.external.services.common.gui.list;

import javax.swing.DefaultListCellRenderer;

/**
 * Renderer of the cells of an item list.
 */
public class ListRenderer extends DefaultListCellRenderer
{
}
