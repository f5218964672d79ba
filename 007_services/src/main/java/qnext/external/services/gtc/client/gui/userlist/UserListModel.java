/*
 * Holds the chat's users in a list model kept sorted by UserComparator. addElement puts each user
 * before the first existing user that does not sort before it, and the positional setters throw,
 * so order cannot be broken from outside. addUser, removeUser and replaceUser check first whether
 * the user is present, and they log and return false on a duplicate or an absent user. Only the
 * current user's row can be edited, and an edit that changes the key is sent to the listener as an
 * UPDATE without touching the model.
 */
package qnext.external.services.gtc.client.gui.userlist;

import java.util.Comparator;

import javax.swing.DefaultListModel;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.external.services.gtc.common.core.GtcItemList;
import qnext.external.services.ui.tree.CellValue;
import qnext.external.services.cell.EditableListModel;
import qnext.external.services.core.log.Log;

final class UserListModel extends DefaultListModel implements EditableListModel
{	 
	private final GtcItem currentUser; 
	private final UserListListener listener;
	private final Comparator comparator;
	
	public UserListModel(GtcItem currentUser, UserListListener listener)
	{
		this.currentUser = currentUser;
		this.listener = listener;
		this.comparator = new UserComparator();
	}
	
	/**
	 * A null user throws. With mustExist false it fails if the user is already listed, and with
	 * mustExist true it fails if the user is absent. Presence is found with indexOf, which uses
	 * equals.
	 */
	private boolean validateUser(GtcItem user, boolean mustExist)
	{
		if (user == null)
			throw new java.lang.NullPointerException("user");

		int index = indexOf(user);
		
		if (false == mustExist)
		{
			if (index >= 0)
			{
				GtcLog.logWarning(5, "User already exist: " + user, true);
				return false;
			}
		}
		else if (index < 0)
		{
			GtcLog.logWarning(5, "User does not exist: " + user, true);
			return false;
		}
		
		return true;
	}
	
	synchronized boolean addUser(GtcItem user)
	{
		if (false == validateUser(user, false))
			return false;
		
		addElement(user);
		return true;
	}

	synchronized boolean removeUser(GtcItem user)
	{
		if (false == validateUser(user, true))
			return false;
		
		removeElement(user);
		return true;
	}

	/**
	 * userNew is null-checked only after userOld is found. Removing and re-adding puts the new
	 * user at its sorted place rather than in the old slot.
	 */
	synchronized boolean replaceUser(GtcItem userOld, GtcItem userNew)
	{
		if (false == validateUser(userOld, true))
			return false;
		
		if (null == userNew)
			throw new java.lang.NullPointerException("userNew");
				
		removeElement(userOld);
		addElement(userNew);
		return true;
	}
	
	/**
	 * Only the row whose id matches the current user's id can be edited.
	 */
	public synchronized boolean isCellEditable(int index)
	{
		GtcItem user = (GtcItem)getElementAt(index);
		return this.currentUser.getId() == user.getId();
	}

	/**
	 * The edited value is turned into a new GtcItem. A changed key is reported as an UPDATE of
	 * that single user, and the model is left unchanged.
	 */
	public synchronized void setItem(Object value, int index)
	{
		if (value instanceof CellValue)
		{
			CellValue cv = (CellValue)value;
			GtcItem user = new GtcItem(cv);
			
			if (false == ((GtcItem)getElementAt(index)).equalsKey(user.getKey()))
			{
				GtcItemList users = new GtcItemList(user);
				this.listener.onUsersChanged(UserListListener.UPDATE, users);
			}
			else
			{
				GtcLog.log(5, "User is not changed:" + value);
			}
		}
		else
		{
			GtcLog.logWarning(5, "Invalid user object:" + value, true);
		}
	}

	/**
	 * Insertion sort in one pass. With Ann and Cy listed, adding Bob compares greater than Ann and
	 * not greater than Cy, so it goes in at index 1. A user that compares equal goes before the
	 * existing one.
	 */
	@Override
	synchronized public void addElement(Object obj) 
	{ 
		boolean hasInserted = false;
		GtcItem userNew;
		GtcItem user;

		for(int i = 0; i < super.getSize() && !hasInserted; i++)
		{
			userNew = (GtcItem)obj;
			user = (GtcItem)this.getElementAt(i);
			
			if(this.comparator.compare(userNew, user) <= 0)
			{
				// Calls the superclass version directly, because this class's insertElementAt
				// override throws.
				super.insertElementAt(obj, i);
				hasInserted = true;
			}
		}
		
		// Appends when the list is empty or the new user sorts after every listed user.
		if(!hasInserted)
			super.addElement(obj); 
	}
	
	
	/**
	 * Rejected because a caller-chosen position could break the sorted order.
	 */
	@Override
	public void insertElementAt(Object obj, int index)
	{
		// Warning.Rejected - Overriding insertElementAt is not permitted
		this.reject();
	}
	
	@Override
	public Object set(int index, Object obj)
	{
		// Warning.Rejected - Overriding set is not permitted
		this.reject();
		return null;
	}

	@Override
	public void setElementAt(Object obj, int index)
	{
		// Warning.Rejected - Overriding setElementAt is not permitted
		this.reject();
	}
	
	@Override
	public void add(int index, Object obj)
	{
		// Warning.Rejected - Overriding add is not permitted
		this.reject();
	}

	/**
	 * The reject method will reject all methods that call it by throwing an exception.
	 * This is to more firmly enforce the conventions set.
	 */
	private final void reject() throws IllegalStateException
	{
		throw new IllegalStateException("Model is semi sortable. Use add instead");
	}
	
	@Override
	synchronized public String toString()
	{
		// Lists the users after a "Users: " prefix.
		return Log.join("Users: ", super.elements(), 0);	 
	}
}
