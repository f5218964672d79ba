/*
 * Selection, editing, visibility and release operations that every zone view offers to its
 * controller.
 */
package qnext.external.services.file.configurator.share.view;

// Interface part of ZoneViewBase
public interface SelectableView {

	int[] getSelectedIndices2();
	
	void clearSelection2();

	boolean isEditable();

	void editRow(int row);
	
	void release();

	void setVisibility(boolean bVisible);
}
