/*
 * Panel definition whose skin is the SharedAppsKeys singleton. After the base component setup it
 * keeps the table found under tableKey for SharedAppsSection.
 */
package qnext.external.services.qnextmypc.dialogs.sharedapps;

import com.qnext.skin.InstanceTable;

import qnext.external.services.common.gui.configuration.panel.AbstractConfigPanel;
import qnext.external.services.common.gui.menu.MenuItemBase;

class SharedAppsPanel extends AbstractConfigPanel
{
  private InstanceTable table;

	@Override
	protected MenuItemBase createSkin()
	{
		return SharedAppsKeys.getInstance();
	}
	
	@Override
	protected void initComponents()
	{
		super.initComponents();

    final SharedAppsKeys keys = (SharedAppsKeys)this.config;
   
    this.table = (InstanceTable)this.findComponent(keys.tableKey);
	}

  /**
   * Returns null until initComponents has run.
   */
  InstanceTable getTable()
  {
    return this.table;
  }

  
}
