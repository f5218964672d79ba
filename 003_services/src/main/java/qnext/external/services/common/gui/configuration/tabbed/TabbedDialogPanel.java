/*
 * Controller for the tabbed configuration dialog that maps each configuration section to a tab and
 * moves one shared detail panel into whichever tab is selected. The view must call setTabs and
 * setTextPane before setStatusLabel, because the status label's form depends on whether a text
 * pane is set. Tab selection, whether made by the user or through selectPath, reaches onTabChanged
 * through the dialog's ChangeListener. That method detaches the detail panel and re-adds it to the
 * selected tab's content.
 */
package qnext.external.services.common.gui.configuration.tabbed;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.FrameLabel;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceTab;
import com.qnext.skin.InstanceTextPane;
import com.qnext.skin.InstanceTree;
import com.qnext.skin.SkinDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.EventListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.gui.HtmlLabel;
import qnext.external.services.common.gui.configuration.ConfigurationSection;
import qnext.external.services.common.gui.configuration.tree.ConfigController;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.logging.AppLogger;

class TabbedDialogPanel extends ConfigController
{
	private InstanceTab tabs;
	
	private InstanceTextPane textPane;
	
	/**
	 * One tab's content panel, which remembers the section id it stands for so that selection can
	 * be mapped back to a section.
	 */
	private class TabContent extends JPanel
	{
		private final Object	key;
 
		public TabContent(Object key)
		{
			super(new BorderLayout());
			
			this.key = key;
			setOpaque(false);
		}
		
		public Object getKey()
		{
			return key;
		}
	}
	
	protected TabbedDialogPanel(SkinDialog d)
	{
		super(d);
	}
	
	@Override
	public void bind(InstancePanel panel, InstanceTree tree)
	{
		// DO NOTHING
	}
	
	public void setTabs(InstanceTab t)
	{
		tabs = t;
	}
	
	public void setTextPane(InstanceTextPane t)
	{
		textPane = t;
	}
	
	@Override
	public void setStatusLabel(InstanceLabel l)
	{
		if(null == textPane)
			super.setStatusLabel(l);
		else // Perform hack to use HtmlText as Status text
		{
			// getRGB packs alpha in the top byte, so dropping the first two hex digits keeps only
			// the colour: opaque red 0xFFFF0000 gives "ffff0000", then "ff0000".
			String s = Integer.toHexString(l.getForeground().getRGB());
			s = s.substring(2);
			Font f = l.getFont();
			FrameLabel sl = new FrameLabel();
			HtmlLabel hl = new HtmlLabel(dialog.getSkin(), l.getComponentTemplate(), sl, l.getInsets(), textPane);
			hl.setLabelFont(f);
			hl.setTextColor(s);
			
			statusLabel = hl;
		}
	}
	
	/**
	 * Creates a tab for every section of the model, up to the last one
	 * @param 	treeModel - Tree model
	 */
	@Override
	protected void setModel(ConfigTreeModel treeModel)
	{
		ConfigurationSection lastPanel = treeModel.getLastPanel();
		ConfigurationSection section = null;
		String id = null;
		// Walks the sections with nextPanel, starting from a null id and passing each section's id
		// to get the next one. It stops once the returned section is the same object as
		// getLastPanel. The do-while always adds at least one tab. If nextPanel yields A, B and
		// then C as the last panel, three tabs keyed "A", "B" and "C" are added.
		do
		{
			section = treeModel.nextPanel(id);
			id = section.getId();
			TabContent cnt = new TabContent(id);
			tabs.addTab(section.getHeaderText(), cnt);			
		} while(lastPanel != section);
	}
	
	@Override
	protected void addSelectionListener(EventListener l)
	{		
		if(false == l instanceof ChangeListener)
			AppLogger.warn("Set wrong selection listener!");
		else
			tabs.addChangeListener((ChangeListener)l);
	}
	
	@Override
	protected void removeSelectionListener(EventListener l)
	{
		if(false == l instanceof ChangeListener)
			AppLogger.warn("Set wrong selection listener!");
		else
			tabs.removeChangeListener((ChangeListener)l);
	}
	
	@Override
	protected String getSelectedName()
	{
		// The selected tab's key is its section id. A tab that is not a TabContent would fail this
		// cast.
		return (String)((TabContent)tabs.getSelectedComponent()).getKey();
	}
	
	@Override
	protected void addChild(String path, ApplicationCallback call)
	{
		super.addChild(path, call);
	}
	
	@Override
	protected void selectPath(String path)
	{
		// The detail panel is detached first, so every path out of this method relies on
		// onTabChanged to put it back.
		detailPanel.getParent().remove(detailPanel);
		
		int count = tabs.getComponentCount();
		for(int i = 0; i < count; ++i)
		{
			Component c = tabs.getComponent(i);
			if((false == c instanceof TabContent) || false == ((TabContent)c).getKey().equals(path))
				continue;
			
			// Selecting the tab that is already selected fires no change event. In that case the
			// listeners are called directly, so the detached detail panel is still re-added.
			Component last = tabs.getSelectedComponent();
			tabs.setSelectedComponent(c);
			if(c == last)
			{
				ChangeListener[] l = tabs.getChangeListeners();
				for(int j = 0; j < l.length; ++j)
					l[j].stateChanged(new ChangeEvent(tabs));
			}
			break;
		}
	}
	
	@Override
	protected void setPanelWidth(int width)
	{
		// DO NOTHING
	}
	
	public void onTabChanged(ChangeEvent e)
	{
		// A component can have only one parent, so the shared detail panel is removed from its old
		// tab before it is added to the new one.
		Container c = detailPanel.getParent();
		if(null != c)
			c.remove(detailPanel); 
		
		if(false == detailPanel.isVisible())
			detailPanel.setVisible(true);  
		TabContent cont = (TabContent)((InstanceTab)e.getSource()).getSelectedComponent();
		// With no tab selected, the detail panel stays detached but visible.
		if(null == cont)
			return;  
		
		cont.add(detailPanel); 
	}	
	
	@Override
	protected void showTimedStatus(String text)
	{ 
		super.showTimedStatus(text);
	}
	
	@Override
	protected void showStatus(String text)
	{
		// Empty text is ignored, so an empty message leaves the current status showing.
		if(0 == text.length())
			return;
		
		super.showStatus(text);	
	}
}
