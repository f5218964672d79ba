/*
 * Skinned container panel that wraps configuration content under a header with a title label and
 * an info label. init binds the wrapper panel and both labels by their PanelContainerKeys names.
 * After that, the container methods fill the wrapper and the header methods set label text or push
 * visibility flags to the skin. Every public method needs those components, so it must not be
 * called before init, or it throws NullPointerException.
 */
package qnext.external.services.common.gui.configuration.panel;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import qnext.external.services.common.gui.menu.AbstractSkinWindow;
import qnext.external.services.common.gui.menu.MenuItemBase;
import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.logging.AppLogger.LogLevel;

public class ConfigPanel extends AbstractSkinWindow
{	
	protected InstancePanel wrapperPanel;
	
	private InstanceLabel titleLabel, infoLabel;
  
	/**
	 * Property ids the header setters pass to the skin. Only the two Text* ids change label text;
	 * the rest go through updateProperty.
	 */
	private static final String showInContainerProperty = "ShowInContainer";
	private static final String iconVisibleProperty =  "IconVisible";
	private static final String subTitleVisibleProperty =  "SubTitleVisible";
	private static final String separatorVisibleProperty =  "SeparatorVisible";
	private static final String descriptionVisibleProperty =  "DescriptionVisible";
	private static final String textSubTitleProperty =  "TextSubTitle";
	private static final String textDescriptionProperty =  "TextDescription";
	private static final String showOffsetedProperty =  "ShowOffseted";		
	
	@Override
	protected MenuItemBase createSkin()
	{
		return PanelContainerKeys.getInstance(); 
	}
	
	@Override
	protected void init()
	{
		super.init();
		// Components are looked up only after the base init has run, so the skin's components are
		// available to findComponent.
		bindComponents();
	}
	
	protected void bindComponents()
	{
		PanelContainerKeys tabLayout = (PanelContainerKeys)skin;
		wrapperPanel = (InstancePanel)findComponent(tabLayout.wrapperKey);
		
		titleLabel = (InstanceLabel)findComponent(tabLayout.titleLabelKey);
		infoLabel = (InstanceLabel)findComponent(tabLayout.infoLabelKey);
	}
	
	@Override
	public void onActivate()
	{
		super.onActivate();
	}

	/*
	 * Container API
	 */	
	public void setLayout(BorderLayout mgr)
	{
		wrapperPanel.setLayout(mgr);
	}
	
	public void clearContent()
	{
		wrapperPanel.removeAll();
	}
	
	public void addContent(JComponent c)
	{
		wrapperPanel.add(c);
	}
	
	/**
	 * Asks the skin frame to resize its components before repainting the wrapper, so newly added
	 * content gets its size.
	 */
	public void refreshLayout()
	{
		getSkinFrame().resizeComponents();
		wrapperPanel.repaint();
	}
	/*
	 * End Container API
	 */
	
	/*
	 * Header Informer API
	 */
	private void setHeaderProperty(String p, String v)
	{
		// A null value becomes an empty string, so passing null clears the label instead of
		// failing.
		if(null == v)
			v = "";
	
		if(textSubTitleProperty.equals(p))
			titleLabel.setText(v);
		else if(textDescriptionProperty.equals(p))
			infoLabel.setText(v);
		else
			AppLogger.log("Uknown property id: " + p, LogLevel.INFO, true);
	}
	
	public void setDescription(String v)
	{
		setHeaderProperty(textDescriptionProperty, v);
	}
	
	public void setSubTitle(String v)
	{
		setHeaderProperty(textSubTitleProperty, v);
	}
	
	public void setShowOffseted(boolean f)
	{
		applyStateProperty(showOffsetedProperty, String.valueOf(f));
	}
	
	public void setShowInContainer(boolean f)
	{
		applyStateProperty(showInContainerProperty, String.valueOf(f));
	}
		
	public void setSubTitleVisible(boolean f)
	{
		applyStateProperty(subTitleVisibleProperty, String.valueOf(f));
	}
	
	public void setSeparatorVisible(boolean f)
	{
		applyStateProperty(separatorVisibleProperty, String.valueOf(f));
	}
	
	public void setDescriptionVisible(boolean f)
	{
		applyStateProperty(descriptionVisibleProperty, String.valueOf(f));
	}
	
	public void setIconVisible(boolean f)
	{
		applyStateProperty(iconVisibleProperty, String.valueOf(f));
	}
	
	private void applyStateProperty(String p, String v)
	{
		// The skin is refreshed only when updateProperty returns true, so repeated calls that it
		// reports as false cause no redraw.
		if(true == updateProperty(p, v))
			refreshSkin();
	}
	
	/*
	 * End Header Informer API
	 */
}
