/*
 * Joins the label and style lookups into one renderer contract.
 */
package qnext.external.services.ui.renderer;

public interface CellRenderer extends CellLabelProvider, CellStyleSource {}
