package qnext.external.services.common.gui.skin;

import qnext.external.services.common.gui.GuiService;
import qnext.services.api.SkinAPI;

/**
 * SkinHost provides the most basic functionality required from a service host.
 *  
 */
public interface SkinHost extends GuiService{

	public SkinAPI getSkinAPI();
	
	public SkinContext getSkinLayout();
	
	public String getLocalizedString(Integer key); 
	
	public GuiConfiguration getConfiguration();
	
	public void setConfiguration(GuiConfiguration configuration);	

	// SkinWindowContext public API
	
	public SkinWindowContext getSkinContext();

}
