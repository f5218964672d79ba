/*
 * Skinned selectable table whose header sorts on click. Construction gives the header a
 * HeaderRenderer that paints sort states and a HeaderMouseListener that changes them and sorts the
 * model. SortableView callers set a column's state through the same renderer, and dispose detaches
 * the listener before the base class cleans up.
 */
package qnext.external.services.common.gui.table.sorting;

import com.qnext.skin.ComponentTable;
import com.qnext.skin.FrameTable;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.SkinFrame;

import java.awt.Insets;

import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.external.services.common.gui.table.HeaderRenderer;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.external.services.lib.gui.table.sort.SortableView;
import qnext.services.api.SkinAPI;

public class SortableTable extends CellSelectionTable implements SortableView
{
	// Fields
	private SkinContainer skin;
	private HeaderMouseListener headerListener;
	private HeaderRenderer headerRenderer;

	// Destroy
	private int destroyState = 0;

	// Constructor and initialization
	public SortableTable(SkinFrame skinFrame, ComponentTable componentTable, FrameTable frameTable, Insets insets, SkinContainer skin)
	{
		super(skinFrame, componentTable, frameTable, insets);
		this.skin = skin;
		// skin must be assigned before this call, since the header renderer is built from it.
		initHeader();
	}

	public SortableTable(SkinAPI skinAPI, InstanceTable instanceTable, SkinContainer skin)
	{
		super(skinAPI, instanceTable);
		this.skin = skin;
		initHeader();
	}
	
	public void setSkin(SkinContainer skin)
	{
		// Only the field changes; the HeaderRenderer made in initHeader keeps the skin it was
		// given.
		this.skin = skin;
	}
	public SkinContainer getSkin()
	{
		return skin;
	}

	private void initHeader()
	{
		JTableHeader tableHeader = getTableHeader();
		headerRenderer = new HeaderRenderer(skin, tableHeader);
		headerListener = new HeaderMouseListener(tableHeader, headerRenderer);
		
		tableHeader.addMouseListener(headerListener);
		tableHeader.setDefaultRenderer(headerRenderer);
	}
	
	@Override
	public void setSortState(int columnView, int columnState) 
	{
		// Goes through the same renderer the mouse listener uses, so a state set here shows in the
		// header.
		headerRenderer.setSortState(columnView, columnState);
	}
	
	public HeaderMouseListener getHeaderListener()
	{
		return headerListener;
	}
	
	@Override
	public void dispose()
	{
		// The first call moves destroyState from 0 to 1 under the lock and carries on; a call that
		// finds it already 1 returns at once, so listener removal and the base dispose are not
		// repeated.
		if (0 == destroyState)
		{
			synchronized(this)
			{
				if (0 == destroyState)
				{
					destroyState = 1;
				}
			}
		}
		else 
			if (1 == destroyState)
		{
			return;
		}

		JTableHeader header = getTableHeader();
		header.removeMouseListener(headerListener);

		super.dispose();
	}
}
