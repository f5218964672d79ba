/*
 * Holds one table row: cell values in column order, a numeric id and an attached user object;
 * getValue and setValue throw on an index outside the values already added.
 */
package qnext.external.services.common.gui.table.model;

import java.util.Vector;

public class TableRow 
{
	private Vector values;
	/**
	 * Stays 0 until setId is called.
	 */
	private long id;
	private Object userData;

	public TableRow (Object data)
	{
		values = new Vector();
		userData = data;
	}
	
	/**
	 * The new row gets its own value list holding the same value objects, keeps the copied id and
	 * takes the given user data instead of the copied one.
	 */
	public TableRow(TableRow rowToCopy, Object data)
	{
		values = new Vector(rowToCopy.values);
		id = rowToCopy.id;
		userData = data;
	}
	
	public boolean addValue (Object value)
	{
		return values.add(value);
	}
	
	public Object getValue (int index)
	{
		return values.get(index);
	}
	
	public Object setValue (int index, Object value)
	{
		return values.set(index, value);
	}
	
	public int size()
	{
		return values.size();
	}
	
	public long getId()
	{
		return id;
	}
	
	public void setId (long rowId)
	{
		id = rowId;
	}
	
	public Object getUserData()
	{
		return userData;
	}
	
	public void setUserData(Object userData)
	{
		this.userData = userData;
	}
	
}
