/*
 * Hosts one group chat inside a skinned split panel. The constructor registers a ChatListener
 * keyed by the owner's skin name, lays out the split pane, and then builds a ChatPanel subclass
 * around a fresh ClientServices for the client API. Chat events and refreshes pass through to that
 * inner panel. The inner panel looks up components, sends key handling, property updates and
 * attribute changes back to this outer panel, and shows or hides one shared properties dialog
 * whose reference is guarded by a lock.
 */
package qnext.external.services.gtc.client.gui;

import com.qnext.common.dialog.base.AbstractShowable;
import com.qnext.common.dialog.base.IHideListener;
import com.qnext.skin.InstanceList;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.ClientActions;
import qnext.external.services.gtc.client.gui.properties.KGTCProperties;
import qnext.external.services.gtc.client.gui.properties.PropertiesDialog;
import qnext.external.services.gtc.client.gui.properties.PropertiesModel;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.external.services.gtc.common.protocol.ProtocolListener;
import qnext.external.services.gtc.common.panel.SplitPanel;
import qnext.external.services.cell.EditableList;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

public final class GroupChatDialog extends SplitPanel implements ProtocolListener
{
	/**
	 * Inner chat panel that receives every event and refresh this dialog gets.
	 */
	private final DialogBuilder dialogPanel;
	private final KGTCProperties properties;
	/**
	 * The open properties dialog, or null when none is showing; it is set and cleared under lock.
	 */
	private PropertiesDialog dialog = null;
	private final Object lock = new Object();
	
	public GroupChatDialog(SkinAPI api, ClientAPI capi, JPanel root, boolean resize, ClientActions actions, GtcItem user, KGTCProperties properties)
	{
		super(api, root, resize);
		this.properties = properties;
		
		// The owner's skin element name keys the chat listener.
		final String id = getOwner().getName();
		final ChatListener listener = new ChatListener(id);
		resources.register(listener);
		
		layoutSplitPane();

		final ClientServices services = new ClientServices(capi);
		this.dialogPanel = new DialogBuilder(root, services, properties, actions, user);
		this.dialogPanel.setListener(listener);
	}
	
	@Override
	public void refreshPanel()
	{
		// The log is flushed before the chat panel is rebuilt and the base panel refreshes.
		GtcLog.flush();
		this.dialogPanel.buildDialog();
		super.refreshPanel();
	}
	
	public void handleEvent(ChatEvent event)
	{
		this.dialogPanel.handleEvent(event);
	}
	
	public KGTCProperties getProperties()
	{
		return this.properties;
	}
	
	/**
	 * Inner class, so it can use the outer panel's components, key handler, frame, lock and
	 * properties.
	 */
	private final class DialogBuilder extends ChatPanel implements IHideListener, PropertyChangeListener
	{
		/**
		 * The user list wrapped as an editable list, created on first lookup and then reused.
		 */
		private InstanceList userList;
		
		public DialogBuilder(JPanel root, ClientContext owner, PropertiesModel properties, ClientActions listener, GtcItem user)
		{
			super(root, owner, properties, listener, user);
		}
		
		@Override
		protected KeyListener createKeyListener()
		{
			return new KeyAdapter()
			{
				@Override
				public void keyPressed(KeyEvent e)
				{
					GroupChatDialog.this.getKeyHandler().handleKey(e);
				}
			};
		}
		
		@Override
		protected synchronized JComponent lookupComponent(String name)
		{
			// Skin components are named after the outer panel's id, so an id of "Chat" and a name
			// of "List.Users" become "Chat.List.Users".
			String fullName = GroupChatDialog.this.getId() + '.' + name;
			JComponent comp = (JComponent)GroupChatDialog.this.findComponent(fullName);
			// Only the users list is wrapped, and only once, so later lookups return the same
			// editable wrapper instead of the raw skin list.
			if (name.equals("List.Users"))
			{
				if (null == this.userList)
				{
					InstanceList skin = (InstanceList)comp;
					this.userList = EditableList.wrap(GroupChatDialog.this.resources.getApi().getSkin(), skin);
				}
				comp = this.userList;
			}
			return comp;
		}
		
		@Override
		protected boolean updateProperty(String name, String value, boolean force)
		{
			return GroupChatDialog.this.setPropertyAndRefresh(name, value, force);
		}
		
		@Override
		protected boolean applyAttributes(AttributeSet newAttribs)
		{
			// Outer changes are applied only when the superclass reports that the attributes
			// changed.
			boolean changed = super.applyAttributes(newAttribs);
			if (changed)
				GroupChatDialog.this.applyChanges();
			return changed;
		}
		
		@Override
		protected void togglePropertiesDialog()
		{
			// Acts as a toggle. If a dialog is already open it is hidden, and hidden() then
			// disposes it and clears the reference. Otherwise a new dialog is made with this panel
			// as its hide listener.
			synchronized (GroupChatDialog.this.lock)
			{
				if (null != GroupChatDialog.this.dialog)
				{
					GroupChatDialog.this.dialog.hide();
					return;
				}
				else
				{
					GroupChatDialog.this.dialog = new PropertiesDialog(this.panel, GroupChatDialog.this.getFrame(), this);
				}
			}
			
			// Page 0 of the dialog is shown, with this panel and the chat's properties.
			GroupChatDialog.this.dialog.showDialog(0, this, GroupChatDialog.this.properties);
		}

		@Override
		public void propertyChange(PropertyChangeEvent e)
		{
			// A property is written only when its new value differs from the old one.
			if (false == e.getNewValue().equals(e.getOldValue()))
				GroupChatDialog.this.properties.setProperty(e.getPropertyName(), e.getNewValue());
		}

		@Override
		public void hidden(AbstractShowable dialog)
		{
			// Runs when the properties dialog is hidden. The dialog is disposed and its reference
			// cleared, so the next toggle builds a new one.
			GroupChatDialog.this.dialog.dispose();
			synchronized (GroupChatDialog.this.lock)
			{
				GroupChatDialog.this.dialog = null;
			}
		}
	}
}
