/*
 * Configuration dialog that shows sections as tabs instead of a tree. It supplies a
 * TabbedDialogPanel as controller and a TabbedDialogView as builder, and it listens for tab
 * changes with a ChangeListener. On each selection change the base handling runs first, then the
 * controller moves the detail panel into the newly selected tab. A "Close" action clears the
 * dialog content.
 */
package qnext.external.services.common.gui.configuration.tabbed;

import com.qnext.skin.InstanceQuery;
import com.qnext.skin.SkinDialog;

import java.awt.Dimension;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.gui.configuration.tree.ConfigController;
import qnext.external.services.common.gui.configuration.tree.ConfigDialog;
import qnext.external.services.common.gui.configuration.tree.dialog.ConfigurationDialogPanel;
import qnext.external.services.common.logging.AppLogger;
import qnext.services.api.SkinAPI;

public class TabbedConfigDialog extends ConfigDialog
{
	public TabbedConfigDialog(SkinAPI s, JFrame f, String d, Dimension size, Dimension min, Dimension max, boolean m)
	{
		super(s, f, d, size, min, max, m);
	}
       
	public TabbedConfigDialog(SkinAPI s, JFrame f, String d, Dimension size, boolean m, boolean c)
	{
		super(s, f, d, size, m, c);
	}
	
	public TabbedConfigDialog(SkinAPI s, JFrame f, String d)
	{
		super(s, f, d);
	}
	
	public TabbedConfigDialog(SkinAPI s, JFrame f, String d, boolean m, boolean c)
	{
		super(s, f, d, m, c);
	}
	
	public TabbedConfigDialog(SkinAPI s, JFrame f)
	{
		super(s, f);
	}

	@Override
	protected ConfigController newController(SkinDialog dlg)
	{
		return new TabbedDialogPanel(dlg);
	}
	
	@Override
	protected EventListener newSelectionListener()
	{
		// The listener has to be a ChangeListener, because the tabbed controller registers only
		// that type on the tab component and ignores any other.
		return new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				onSelectionChanged(e);
			}
		};
	}
	
	@Override
	protected void onSelectionChanged(EventObject o)
	{
		// The casts hold because the controller comes from newController and the event from the
		// ChangeListener above.
		super.onSelectionChanged(o);
		((TabbedDialogPanel)controller).onTabChanged((ChangeEvent)o);
	}	
	
	@Override
	protected ConfigurationDialogPanel newBuilder()
	{		
		return new TabbedDialogView();
	}
	
	@Override
	protected void handleAction(InstanceQuery q, Collection c)
	{
		// Only the first element of the action collection is checked. An empty collection throws
		// NoSuchElementException, which is logged and otherwise ignored.
		Iterator i = c.iterator();
		String s = "";
		try
		{
			if(true == i.next().equals("Close"))
				closeDialog();
		}
		catch(NoSuchElementException ex)
		{
			AppLogger.logException(ex);
		}
	}
	
	protected void closeDialog()
	{
		clearContent();
	}
	
	@Override
	protected String getActionName()
	{
		return TabbedDialogKeys.getInstance().getName();
	}
	
	protected void selectTab(String path)
	{
		((TabbedDialogPanel)controller).selectPath(path);
	}	
}
