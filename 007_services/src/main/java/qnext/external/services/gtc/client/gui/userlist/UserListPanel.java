/*
 * Connects a skinned JList of chat users to a sorted UserListModel and reports user actions to a
 * UserListListener. The constructor installs the mouse handler, a selection model that keeps
 * inserted rows unselected, a renderer, a click editor when the list is editable, the scroll
 * policies and the model. Every selection change is reported as SELECTION, and whispers from a
 * double-click or the menu are reported as WHISPER. onEvent turns incoming user events into adds,
 * removes and replacements on the model. The popup menu is created on the first popup trigger, and
 * its items are enabled from the current selection before each showing.
 */
package qnext.external.services.gtc.client.gui.userlist;

import com.qnext.skin.InstanceQuery;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.gui.ChatEvent;
import qnext.external.services.gtc.client.gui.ClientContext;
import qnext.external.services.gtc.client.gui.GtcPanelListener;
import qnext.external.services.gtc.client.gui.UserEvent;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.external.services.gtc.common.core.GtcItemList;
import qnext.external.services.ui.skin.controls.SkinPopupMenu;
import qnext.external.services.cell.CellRenderer;
import qnext.external.services.cell.ClickCellEditor;
import qnext.external.services.cell.EditableList;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

public final class UserListPanel implements GtcPanelListener
{
	private static final boolean DEBUG = false;
	private static final String	MENU_PREFIX = "Gtc.MenuItem.UserList.";
	private static final String	WHISPER_COMMAND = MENU_PREFIX + "Whisper";
	private static final String	CHANGE_NICK_COMMAND = MENU_PREFIX + "ChangeNick";
	/**
	 * Bits of the menu enable mask built in getSingleSelectedUser.
	 */
	private static final int SELECTION_SINGLE = 1;
	private static final int SELECTION_MULTIPLE = 2;

	/**
	 * Order of menu items; UserMenu maps item index i to this entry.
	 */
	private static final String[] MENU_COMMANDS =
	{
		WHISPER_COMMAND,
		CHANGE_NICK_COMMAND
	};

	/**
	 * Set once by destroy, so a second call only logs.
	 */
	private final AtomicBoolean destroyed = new AtomicBoolean(false);
	private final ClientContext owner;
	private final JList list;
	private final GtcItem currentUser;
	private final UserListModel model;
	private final UserListMouseHandler mouseHandler; 
	private final CellRenderer renderer;
	private final UserListListener listener;
	/**
	 * Null until the first popup trigger creates it; getSingleSelectedUser updates its enable mask
	 * only once it exists.
	 */
	private SkinPopupMenu popupMenu;

	public UserListPanel(UserListListener listener, ClientContext owner, JList list, GtcItem currentUser)
	{
		this.owner = owner;
		this.listener = listener;
		this.list = list;
		this.currentUser = currentUser;

		this.mouseHandler = new UserListMouseHandler();
		this.list.addMouseListener(this.mouseHandler);

		ListSelectionModel temp = new javax.swing.DefaultListSelectionModel() 
		{
			// Indices are inserted in single selection mode, then multiple interval selection is restored
			@Override
			public void insertIndexInterval(int index0, int index1, boolean insert)
			{
				// In single selection mode the library's insertIndexInterval does not copy the
				// neighbour's selected state to new rows, so users inserted beside a selected user
				// start unselected.
				setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
				super.insertIndexInterval(index0, index1, insert);
				setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			}
		};
		temp.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); 
		this.list.setSelectionModel(temp);

		this.list.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.list.setFocusable(true);
		
		if (list instanceof InstanceQuery)
		{
			list.setToolTipText(""); // must be empty for internal tooltip
			((InstanceQuery)list).getFrameComponent().setToolTip(""); 
		}
		
		// Renderer
		renderer = new CellRenderer(0, owner);
		this.list.setCellRenderer(renderer);

		// Editor
		if (list instanceof EditableList)
		{
			final ClickCellEditor editor = new ClickCellEditor(0, owner);
			((EditableList)this.list).setRendererFactory(editor);
		}
		
		// Scroll
		final JScrollPane sp = (JScrollPane)this.list.getParent().getParent();
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		this.model = new UserListModel(currentUser, listener);
		this.list.setModel(model);
		

		// Fires on every selection change; when nothing is selected the listener gets a null list.
		this.list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				GtcItemList users = getSelectedUsers();
				UserListPanel.this.listener.onUsersChanged(UserListListener.SELECTION,
					users);
			}
		});
	}

	public void destroy()
	{
		// Fatal.Flow - Destroying twice is probably a problem
		if (true == this.destroyed.getAndSet(true))
		{
			GtcLog.log(5, "User list is already destroyed!", true);
			return;
		}
		
		this.list.removeMouseListener(this.mouseHandler);
		
		// Reset renderer
		this.list.setCellRenderer(null);
	}

	public void onEvent(ChatEvent evt)
	{
		// We handle only user events
		if (evt instanceof UserEvent)
		{
			int action;
			GtcItem old = null;
			GtcItem added = null;
			UserEvent uev = (UserEvent)evt;
						
			action = uev.getType();
			old = uev.getOldUser();
			added = uev.getNewUser();
						
			// Sanity
			if ((null == added) && ((1 == action) || (3 == action)))
			{
				GtcLog.log(5, "Invalid user on event: " + uev, true);
				return;
			}

			// Sanity
			if ((null == old) && ((2 == action) || (3 == action)))
			{
				GtcLog.log(5, "Invalid user on event: " + uev, true);
				return;
			}
						
			if (1 == action)
			{
				this.model.addUser(added);
			}
			else if (2 == action)
			{
				this.model.removeUser(old);
			}
			else if (3 == action)
			{
				// The replacing user is selected and scrolled into view only if the old user was
				// found.
				boolean updated = this.model.replaceUser(old, added);
				
				// Auto select edited user
				if (updated)
					this.list.setSelectedValue(added, true);
			} 
			else 
			{
				GtcLog.logWarning(5, "Unknown event type: " + action, true);
			}
		}
	}
	
	/**
	 * Builds the menu enable mask from the selection and returns the single selected user, or
	 * null. For example, two selected rows give mask 1; one row that is the current user in an
	 * editable list gives mask 3 (both bits).
	 */
	private GtcItem getSingleSelectedUser()
	{
		GtcItem single = null;
		
		if (null != this.popupMenu)
		{
			int mask = 0;
			int selected = countSelected();
			
			if (selected >= 1)
				mask |= SELECTION_SINGLE;
				
			if (1 == selected)
			{
				GtcItem user = (GtcItem)this.list.getSelectedValue();
				
				if ((this.currentUser.getId() == user.getId()) && (this.list instanceof EditableList))
					mask |= SELECTION_MULTIPLE;
				
				// A user marked invalid still counts toward the mask but is not returned, so the
				// menu is shown at the mouse position instead.
				if (false == user.isInvalid())
					single = user;
			}
			
			this.popupMenu.setEnabledMask(mask);
		}
		
		return single;
	}
	
	/**
	 * Selects the current user's row and starts editing it when the list is editable.
	 */
	public void selectAndEditOwner()
	{
		this.list.setSelectedValue(this.currentUser, true);
		changeNickSelected();
	}

	private void whisperSelected()
	{
		GtcItemList users = getSelectedUsers();
		
		if (null != users)
		{
			this.listener.onUsersChanged(UserListListener.WHISPER, users);
		}
	}
	
	private void changeNickSelected()
	{
		// Lists that are not editable are ignored, and only the current user's own row may be
		// edited.
		if (this.list instanceof EditableList)
		{
			GtcItem user = (GtcItem)this.list.getSelectedValue();
		
			if ((null != user) && (this.currentUser.getId() == user.getId()))
			{
				((EditableList)this.list).startEditingAt(this.list.getSelectedIndex(), null);
			}
			else
			{
				GtcLog.log(5, "Invalid selected user: " + user, true);
			}
		}
	}

	/**
	 * Scans from the lowest to the highest selected index and collects the rows that are selected.
	 * For example, rows 1 and 3 selected gives a scan of 1..3 and two users. Returns null when
	 * nothing is selected.
	 */
	public GtcItemList getSelectedUsers()
	{
		ArrayList users = null; 
		GtcItemList list = null;
		GtcItem temp;
		ListSelectionModel selectionModel = this.list.getSelectionModel();
		int iMin = selectionModel.getMinSelectionIndex();
		int iMax = selectionModel.getMaxSelectionIndex();

		if ((iMin < 0) || (iMax < 0))
		{
			return null;
		}

		users = new ArrayList(1 + (iMax - iMin));

		for(int i = iMin; i <= iMax; ++i) 
		{
			if(true == selectionModel.isSelectedIndex(i)) 
			{
				temp = (GtcItem)this.model.getElementAt(i);
				users.add(temp);
			}
		}

		// An instance of GtcItemList maybe created only if there is a valid selection 
		if ((null != users) && (users.size() > 0))
		{
			list = new GtcItemList(users);
		}

		return list;
	}

	public final int getUserCount()
	{
		return this.model.getSize();
	}

	/**
	 * Counts selected rows by the same min-to-max scan as getSelectedUsers; returns 0 when nothing
	 * is selected.
	 */
	public int countSelected()
	{
		int res = 0;
		ListSelectionModel selectionModel = this.list.getSelectionModel();
		int iMin = selectionModel.getMinSelectionIndex();
		int iMax = selectionModel.getMaxSelectionIndex();
	
		if ((iMin < 0) || (iMax < 0))
			return 0;	

		for(int i = iMin; i <= iMax; ++i) 
		{
			if(true == selectionModel.isSelectedIndex(i)) 
			{
				res++;
			}
		}
		
		return res;
	}

	/**
	 * Popup menu for the user list; this one instance handles every item's action.
	 */
	private final class UserMenu extends SkinPopupMenu implements ActionListener
	{
		public UserMenu(SkinAPI s)
		{
			super(s, true);
		}
				
		@Override
		protected int getCommandCount()
		{
			return MENU_COMMANDS.length;
		}

		@Override
		protected String getCommand(int i)
		{
			return MENU_COMMANDS[i];
		}

		@Override
		protected ActionListener getCommandListener(int i)
		{
			return this;
		}

		public void actionPerformed(ActionEvent evt)
		{
			String cmd = evt.getActionCommand();
		
			if (true == cmd.equals(WHISPER_COMMAND))
				whisperSelected();
			else if (true == cmd.equals(CHANGE_NICK_COMMAND))
				changeNickSelected();
			else
				GtcLog.log(5, "Unknown command: " + cmd, true);
		}
	}
	
	private class UserListMouseHandler extends MouseAdapter 
	{
		@Override
		public void mouseClicked(MouseEvent evt)
		{
			if (false == UserListPanel.this.list.isEnabled())
				return;

			// A double left-click whispers to the whole current selection.
			if ((evt.getClickCount() == 2) && (evt.getButton() == MouseEvent.BUTTON1))
			{
				whisperSelected();
				evt.consume(); // Handled
			}
		}

		@Override
		public void mousePressed(MouseEvent e) 
		{
			if (false == UserListPanel.this.list.isEnabled())
				return;

			// The row under the cursor is selected before the popup check, so a menu shown on the
			// press acts on the row pressed.
			selectUnderCursor(e);
			showPopupIfTriggered(e); 
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			if (false == UserListPanel.this.list.isEnabled())
				return;

			// Checked again on release because the platform decides whether the popup trigger
			// comes on press or on release.
			showPopupIfTriggered(e);
		}

		/**
		 * Skips events another handler already consumed.
		 */
		private void selectUnderCursor(MouseEvent e)
		{
			if (e.isConsumed())
				return;

			int index;
			boolean bButtonOne;
			Point p = e.getPoint();
			index = UserListPanel.this.list.locationToIndex(p);
			Rectangle rc = UserListPanel.this.list.getCellBounds(index, index);
			
			// Obey list size
			if ((rc == null) || (false == rc.contains(p)))
			{
				UserListPanel.this.list.clearSelection();
				return;
			}

			if (index >= 0) 
			{
				if (SwingUtilities.isRightMouseButton(e))
				{
					// The selection is marked as adjusting while the right button is held down.
					bButtonOne = (e.getID() == MouseEvent.MOUSE_PRESSED);
					
					UserListPanel.this.list.setValueIsAdjusting(bButtonOne);
					
					// A right-press on a row already selected keeps the rest of the
					// multi-selection, and a right-press on any other row selects only that row.
					if (UserListPanel.this.list.isSelectedIndex(index))
							UserListPanel.this.list.addSelectionInterval(index, index);
					else
							UserListPanel.this.list.setSelectionInterval(index, index);
				} 
			}
		}

		private boolean showPopupIfTriggered(MouseEvent e)
		{
			boolean res = false;
			ClientAPI capi = UserListPanel.this.owner.getClientApi();
			
			// java.awt.event.MouseEvent.isPopupTrigger:
			// "Returns whether or not this mouse event is the popup menu trigger event for the platform." 
			if ((false != e.isPopupTrigger()) && (null != capi) && (false == e.isConsumed()))
			{
				res = true;
				
				if (false == UserListPanel.this.list.hasFocus())
					UserListPanel.this.list.requestFocusInWindow();
					
				if (null == UserListPanel.this.popupMenu)
				{
					UserListPanel.this.popupMenu = new UserMenu(capi.skin);
				}
				
				// Also refreshes the menu enable mask before the menu is shown.
				GtcItem user = getSingleSelectedUser();
				
				if (null != user)
				{
					// A single valid user gets the user-specific menu keyed by its sort key; any
					// other selection shows the plain menu at the mouse point.
					UserListPanel.this.popupMenu.showForUser(capi, user.getSortKey(), e);
				}
				else
				{
					UserListPanel.this.popupMenu.showAt(UserListPanel.this.list, e.getX(), e.getY());
				}
				
				// Consumed so later handlers skip this event.
				e.consume();
			}
			
			return res;
		}
	}
}
