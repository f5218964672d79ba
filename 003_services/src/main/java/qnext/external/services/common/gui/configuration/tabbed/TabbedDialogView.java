/*
 * Builds the tabbed dialog's skin view by finding the tab component, the status label, the status
 * text pane and the config panel container by their TabbedDialogKeys names. It then hands them to
 * a TabbedDialogPanel controller in the order that controller needs.
 */
package qnext.external.services.common.gui.configuration.tabbed;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceTab;
import com.qnext.skin.InstanceTextPane;

import qnext.external.services.common.gui.configuration.tree.ConfigController;
import qnext.external.services.common.gui.configuration.tree.dialog.ConfigurationDialogPanel;
import qnext.external.services.common.gui.menu.MenuItemBase;

class TabbedDialogView extends ConfigurationDialogPanel
{
	private InstanceTab tabPanel;
	
	/*
	 * custom status bar
	 */
	private InstanceLabel statusLabel2;
	
	private InstancePanel containerPanel2;
	
	private InstanceTextPane statusTextPane;
	/*
	 * end custom status bar
	 */
 
	public TabbedDialogView()
	{ 
	}

	@Override
	protected MenuItemBase createSkin()
	{
		return TabbedDialogKeys.getInstance();
	}
	
	@Override
	protected void init()
	{
		TabbedDialogKeys dlgLayout = (TabbedDialogKeys)skin;
		tabPanel = (InstanceTab)findComponent(dlgLayout.tabKey);

		statusTextPane = (InstanceTextPane)findComponent(dlgLayout.textPaneKey);
		
		statusLabel2 = (InstanceLabel)findComponent(dlgLayout.statusKey);
		containerPanel2 = (InstancePanel)findComponent(dlgLayout.containerKey);
	}
	
	@Override
	public void accept(ConfigController ctl)
	{
		((TabbedDialogPanel)ctl).setTabs(tabPanel);
		((TabbedDialogPanel)ctl).setTextPane(statusTextPane); 

		ctl.setStatusLabel(statusLabel2);
		ctl.setDetailPanel(containerPanel2);
		
		ctl.initStatus();
	}
}
