package qnext.external.services.common.gui;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * The divider of a skinned split pane.
 */
public class SkinSplitPaneDivider extends BasicSplitPaneDivider
{
	/**
	 * Behaves as the basic divider of the given UI.
	 */
	public SkinSplitPaneDivider(BasicSplitPaneUI ui)
	{
		super(ui);
	}
}
